/*
 * Answers whether the sign-in prompt should be shown.
 */
package app.core

interface SignInModel {
    fun shouldShowSignIn(): Boolean
}
