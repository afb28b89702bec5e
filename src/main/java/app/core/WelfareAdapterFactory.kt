/*
 * Supplies a new WelfareAdapter on each call, so it can serve as a lazy initializer.
 */
package app.core

internal object WelfareAdapterFactory : () -> WelfareAdapter {

    override operator fun invoke(): WelfareAdapter {
        return WelfareAdapter()
    }
}
