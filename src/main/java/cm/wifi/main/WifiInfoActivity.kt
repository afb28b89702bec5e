/*
 * Detail screen for one Wi-Fi network. It shows either the connected network or the scan result
 * held by ConnectModel. initView picks mode 1 or 2 and fills the same views for either. Mode 1
 * shows name, signal, security, speed and IP, with a forget button. Mode 2 hides the IP and speed
 * rows and turns that button into connect. A FinishBroadcast registered in initView lets
 * WifiForgetDialog close this screen.
 */
package cm.wifi.main

import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.ScanResult
import android.text.TextUtils
import android.view.View
import app.core.BaseActivity
import app.core.Callbacks
import app.core.CMWifiFactory
import app.core.ConnectModel
import app.core.KeyboardUtils
import app.core.PermissionUtils
import app.core.Router
import app.core.RouteService
import app.core.SpUtils
import app.core.StatisticsAgent
import app.core.ViewClickAgent
import app.core.WifiHelper
import app.core.WifiInfoBinding
import app.core.setGone
import app.core.setVisible
import com.alvaza.wifi.pal.R

class WifiInfoActivity : BaseActivity() {

    /**
     * View 绑定
     */
    val binding: WifiInfoBinding by lazy {
        WifiInfoBinding.inflate(layoutInflater)
    }

    /**
     * Registered in initView and unregistered in onPause only when finishing or being recreated,
     * so it stays registered while the screen is paused in the background.
     */
    val finishReceiver = FinishBroadcast()

    override fun onPause() {
        super.onPause()
        if (isFinishing || isChangingConfigurations) {
            unregisterReceiver(finishReceiver)
        }
    }

    /**
     * The values are read from WifiHelper once, when called, and do not update while the screen is
     * open.
     */
    @SuppressLint("SetTextI18n")
    fun showConnectedInfo() {
        binding.tvName.text = WifiHelper.getConnectedSsid()
        binding.tvLevel.text = WifiHelper.getSignalStrength().toString() + "%"
        binding.tvPassType.text = getSecurityType()
        binding.tvSpeed.text = WifiHelper.getLinkSpeed().toString() + "Mbps"
        binding.tvIp.text = WifiHelper.getIpAddressString()
        setVisible(binding.linIp)
        setVisible(binding.linSpeed)
        // Mode 1 and mode 2 share this button, so each mode replaces both its text and its click
        // listener.
        binding.wifiInfoTvForget.text = getString(R.string.forget_password_btn)
        binding.wifiInfoTvForget.setOnClickListener {
            ViewClickAgent.onClick(it)
            StatisticsAgent.logEvent("forget")
            WifiForgetDialog.start(this@WifiInfoActivity)
        }
    }

    /**
     * Looks up a saved password by SSID. With none, it opens the password dialog. Otherwise it
     * opens the router whatever connectWifi returns.
     */
    private class ConnectClickListener(val result: ScanResult?, val connectModel: ConnectModel) :
        View.OnClickListener {
        override fun onClick(v: View) {
            ViewClickAgent.onClick(v)
            StatisticsAgent.logEvent("connect")
            val savePw = SpUtils.getString(result?.SSID, "")
            // With no saved password and a null result or SSID, the click does nothing beyond the
            // logging.
            if (TextUtils.isEmpty(savePw)) {
                result?.SSID?.let {
                    WifiEditPassWordDialog.start(v.context, it)
                    KeyboardUtils.showKeyboard(v)
                }
            } else {
                connectModel.connectWifi(savePw)
                val routeService = CMWifiFactory.getInstance().get(RouteService::class.java)
                routeService.requestRouter(object : Callbacks.Callback<Router> {
                    override fun onCallback(param: Router) {
                        param.open(
                            v.context,
                            12,
                            "wifi_info"
                        )
                    }
                })
            }
        }
    }

    @SuppressLint("SetTextI18n")
    fun showScanResult(result: ScanResult?, connectModel: ConnectModel) {
        // A null result leaves the name, level and security texts as laid out, but still hides the
        // rows and installs the connect listener.
        if (result != null) {
            binding.tvName.text = result.SSID
            // The scan's raw level goes through WifiHelper.rssiToLevel before the % suffix is
            // added.
            binding.tvLevel.text = WifiHelper.rssiToLevel(result.level).toString() + "%"
            binding.tvPassType.text = WifiHelper.getScanResultSecurity(result)
        }
        setGone(binding.linIp)
        setGone(binding.linSpeed)
        binding.wifiInfoTvForget.text = getString(R.string.wifi_connect_btn)
        binding.wifiInfoTvForget.setOnClickListener(ConnectClickListener(result, connectModel))
    }

    fun getSecurityType(): String {
        // Security is read only with location permission; without it the row shows an empty
        // string.
        val permission = PermissionUtils.checkLocationPermission(this)
        if (permission) {
            return WifiHelper.getConnectedSecurityType()
        }
        return ""
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        setContentView(binding.root)
        StatisticsAgent.logPageShow()
        val connectModel = CMWifiFactory.getInstance().get(ConnectModel::class.java)
        val result = connectModel.getScanResult()
        val intent = intent
        // Example: started with 2 for a scan result whose SSID equals the connected SSID, the type
        // becomes 1 and the connected view is shown. A type other than 1 or 2 fills nothing and
        // sets no listener on the button.
        var type = intent?.getIntExtra("info_type", 1)
        if (result != null) {
            if (WifiHelper.getConnectedSsid() == result.SSID) {
                type = 1
            }
        }
        if (type == 1) {
            showConnectedInfo()
        } else if (type == 2) {
            showScanResult(result, connectModel)
        }
        binding.closeView.setOnClickCloseListener {
            ViewClickAgent.onClick(it)
            this@WifiInfoActivity.finish()
        }

        val filter = IntentFilter()
        filter.addAction("finish_wifi_info_activity")
        // Paired with the unregister in onPause, which runs only when finishing or being
        // recreated.
        registerReceiver(finishReceiver, filter)
    }

    inner class FinishBroadcast : BroadcastReceiver() {

        /**
         * Closes this screen on any intent that the filter lets through.
         */
        override fun onReceive(context: Context, intent: Intent?) {
            this@WifiInfoActivity.finish()
        }
    }

    companion object {
        fun start(context: Context, infoType: Int) {
            val intent = Intent(context, WifiInfoActivity::class.java)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            // Read in initView with 1 as the default when the extra is absent.
            intent.putExtra("info_type", infoType)
            context.startActivity(intent)
        }
    }
}
