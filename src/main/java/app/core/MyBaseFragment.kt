package app.core

/**
 * A BaseFragment page with a retry hook for its page state (getPageStateHelper).
 */
open class MyBaseFragment(layoutRes: Int = 0) : BaseFragment(layoutRes) {

    open fun onRetry() {}
}
