/*
 * Base fragment whose retry hook does nothing unless a subclass overrides it.
 */
package app.core

open class MyBaseFragment(layoutRes: Int = 0) : BaseFragment(layoutRes) {

    open fun onRetry() {}
}
