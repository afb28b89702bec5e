/*
 * Component base that builds its Adapter, bound to itself, on the first read of adapter and then
 * reuses it.
 */
package app.core

open class LazyDelegateBase(layoutId: Int) : ComponentBase(layoutId) {

    constructor() : this(0)

    val adapter: Adapter
        get() {
            return holder.value
        }

    private val holder = lazy {
        Adapter(this)
    }
}
