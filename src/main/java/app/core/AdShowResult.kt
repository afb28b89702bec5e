/*
 * Outcome of tryShowAd: ad shown, or still loading.
 */
package app.core

enum class AdShowResult { SHOWN, LOADING }
