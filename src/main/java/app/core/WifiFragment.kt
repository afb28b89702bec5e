/*
 * Shows a refreshable list of wifi networks under a header row, driven by a connection model's
 * state callbacks. onViewCreated sets up pull-to-refresh, then a fresh adapter, then two default
 * rows, then registers the listener and starts the wifi flow, and last hooks ad loading.
 * loadDefaults must follow initRecycler, because that step replaces the adapter. Scans need a host
 * activity and permission, and each result replaces the list. The model is torn down in
 * onDestroyView.
 */
package app.core

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import cm.lib.core.im.CMObserver
import com.alvaza.wifi.pal.R
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.scwang.smartrefresh.layout.header.ClassicsHeader

/**
 * Wifi fragment
 *
 */
class WifiFragment : BaseFragment(R.layout.wifi_fragment) {

    companion object {
        /**
         * Each read builds a new fragment rather than returning a shared one.
         */
        val instance: WifiFragment
            get() = WifiFragment()
    }

    /**
     * Binds the current view on each access, so a recreated view is the one set up and updated.
     */
    private val binding: WifiBinding get() = WifiBinding.bind(view!!)

    /**
     * Replaced in initRecycler each time a view is created; the callbacks read this property, so
     * they always reach the current adapter.
     */
    private var adapter: WifiAdapter = WifiAdapter()
    private var viewModel: ConnectModel =
        CMWifiFactory.getInstance().createInstance(ConnectModel::class.java)

    /**
     * Built on first use and registered with the model in initData against the view lifecycle
     * owner.
     */
    private val listener: WifiStateListener by lazy {
        object : WifiStateListener() {
            override fun onStart() {
                super.onStart()
            }

            override fun onNetworkChanged() {
                super.onNetworkChanged()
                // With wifi on, a new scan rebuilds the list through onScanResult; with it off,
                // the list is emptied and only a header built from WifiBean(1) remains.
                if (WifiHelper.isWifiEnabled()) {
                    requestScan()
                } else {
                    adapter.clearItems()
                    adapter.setHeader(WifiBean(1))
                }
                adapter.notifyDataSetChanged()
                WifiEventLogger.logEvent("move")
            }

            override fun onWifiInfoChanged() {
                super.onWifiInfoChanged()
                // Refreshes row 0, the header, only when the list has more than one row, passing 0
                // as the change payload.
                if (adapter.getItemCount() > 1) {
                    adapter.notifyItemChanged(0, 0)
                }
            }


            override fun onConnected() {
                super.onConnected()
                requestScan()
                WifiEventLogger.logEvent("connect")
            }

            override fun onWifiDisabled() {
                super.onWifiDisabled()
                // The delayed clear is posted on the list view; binding needs the fragment's view,
                // so this callback must arrive while the view exists.
                binding.recycleView.postDelayed(object : Runnable {
                    override fun run() {
                        adapter.clearItems()
                        adapter.notifyDataSetChanged()
                        adapter.setHeader(WifiHelper.createWifiBean(0))
                    }
                }, 1000)
                WifiEventLogger.logEvent("off")
            }

            override fun onDisconnected() {
                super.onDisconnected()
                requestScan()
                WifiEventLogger.logEvent("not_connected")
            }

            override fun onScanResult(list: List<WifiBean>, connected: Boolean) {
                super.onScanResult(list, connected)
                // Stops the spinner whether the scan came from a pull or from a state change.
                binding.refreshLayout.finishRefresh()
                adapter.clearItems()
                // If connected and the scan found networks, the header shows the view model's pending
                // (connected) wifi; with none pending, getPendingBean gives a new empty bean.
                if (connected && list.size > 0) {
                    val wifi = viewModel.getPendingBean()
                    wifi.setType(1)
                    adapter.setHeader(wifi)
                } else {
                    adapter.setHeader(WifiHelper.getCurrentWifiBean())
                }
                // With wifi off, only the header is kept and the scanned rows are dropped.
                if (!WifiHelper.isWifiEnabled()) {
                    return
                }
                adapter.addItems(list)
            }
        }
    }

    /**
     * Shows the adapter's ad once the ad keyed view_ad_main finishes loading; ads with other keys
     * are ignored.
     */
    private val mediationCallback: MediationListener = object : SimpleMediationListener() {

        override fun onAdLoaded(config: IMediationConfig, ad: Any?) {
            super.onAdLoaded(config, ad)
            if (config.getAdKey() == "view_ad_main") {
                adapter.showAd()
            }
        }
    }


    private fun initMediation() {
        CMMediationFactory.getInstance().createInstance(AdManager::class.java).addListener(
            this.viewLifecycleOwner,
            mediationCallback
        )
        val adManager: AdManager =
            CMMediationFactory.getInstance().createInstance(AdManager::class.java)
        // Covers an ad that finished loading before the listener was added.
        if (adManager.isAdLoaded("view_ad_main")) {
            adapter.showAd()
        }
    }

    private fun initData() {
        // The listener is registered before the flow and the state refresh start, so callbacks
        // they cause find it in place.
        viewModel.addListener(viewLifecycleOwner, listener)
        viewModel.startWifiFlow()
        WifiStateManager.getInstance().refresh()
    }

    private fun initRecycler() {
        // Each view gets a new list, so the default rows are not added twice.
        adapter = WifiAdapter()
        adapter.setCallback(object : WifiAdapter.Callback {

            override fun hasPermission(): Boolean {
                // Checked at each call, so permission granted after setup is seen.
                return PermissionHelper.hasPermission(this@WifiFragment)
            }

            override fun onSetUpClick() {
                WifiEventLogger.logClick("set_up")
                // Notifies the wifi model's observers with a callback that shows each given dialog
                // in this fragment's context.
                CMWifiFactory.getInstance().createInstance(WifiModel::class.java).notifyListeners(object :
                    CMObserver.Callback<WifiDialog> {
                    override fun onNotify(dialog: WifiDialog) {
                        dialog.show(this@WifiFragment.context)
                    }
                })
            }

            override fun permissionClick() {
                WifiEventLogger.logClick("authority")
            }
        })
        val context = activity
        // Without a host activity, no layout manager is set, but the adapter is still attached.
        if (context != null) {
            binding.recycleView.layoutManager = LinearLayoutManager(context)
        }
        binding.recycleView.adapter = adapter
    }

    private fun initRefresh() {
        binding.refreshLayout.setRefreshHeader(ClassicsHeader(activity))
        binding.refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Wifi off: a toast asks the user to turn it on and the spinner stops after one
                // second, with no scan.
                if (!WifiHelper.isWifiEnabled()) {
                    ToastUtil.show(getString(R.string.plase_open_connect_wifi))
                    binding.refreshLayout.finishRefresh(1000)
                    return
                }
                requestScan()
            }
        })
        binding.refreshLayout.setEnableLoadMore(false)
    }

    /**
     * Seeds the list with the current wifi row and a WifiBean(2) row; the first scan result clears
     * them.
     */
    private fun loadDefaults() {
        val currentWifi = WifiHelper.getCurrentWifiBean()
        val cleanRow = WifiBean(2)
        adapter.addItem(currentWifi)
        adapter.addItem(cleanRow)
    }

    private fun requestScan() {
        val context = activity
        // Without an activity or permission, the request is dropped silently, and a spinner
        // started by a pull is not stopped here.
        if (context != null && PermissionHelper.hasPermission(this)) {
            viewModel.startScan(context)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The model belongs to the fragment and is not recreated, so a later view restarts it
        // through initData.
        viewModel.onDestroy()
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRefresh()
        initRecycler()
        loadDefaults()
        initData()
        initMediation()
    }
}
