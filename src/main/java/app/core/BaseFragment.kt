/*
 * Fragment base whose view comes from getLayoutId, which may return a ready View or a layout id,
 * and whose presenter is built in onCreate. onViewCreated(view) is the hook for subclasses.
 * onResume calls onLazyInit on the first resume and onBackgroundRefresh on every later one.
 */
package app.core

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

open class BaseFragment(private val layoutRes: Int = 0) : Fragment() {

    @JvmField
    protected var presenter: Any? = null

    /**
     * Not kept in saved state, so a recreated fragment runs onLazyInit again.
     */
    private var lazyInitDone = false
    private var stateView: StateView? = null

    open fun getLayoutId(): Any? = layoutRes

    open fun createPresenter(): Any? = null

    open fun onViewCreated(view: View) {}

    open fun onLazyInit() {}

    open fun onBackgroundRefresh() {}

    open fun onAdsLoaded(ads: List<*>?) {}

    fun findViewById(id: Int): View? = view?.findViewById(id)

    fun getHostContext(): Context? = context

    fun getSupportFragmentManager(): FragmentManager? = activity?.supportFragmentManager

    fun pageState(): StateView {
        // Built on the first call and reused afterwards; requireContext throws while the fragment
        // is not attached.
        return stateView ?: StateView(requireContext()).also { stateView = it }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = createPresenter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A layout of 0, or any value that is neither a View nor an Int, gives no view.
        return when (val layout = getLayoutId()) {
            is View -> layout
            is Int -> if (layout != 0) inflater.inflate(layout, container, false) else null
            else -> null
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onViewCreated(view)
    }

    override fun onResume() {
        super.onResume()
        if (!lazyInitDone) {
            lazyInitDone = true
            onLazyInit()
        } else {
            onBackgroundRefresh()
        }
    }
}
