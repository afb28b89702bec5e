/*
 * Password entry screen for one Wi-Fi network, run as an activity. initView takes the network name
 * from the wifi_name extra that start puts in, wires the back, confirm and eye buttons, and keeps
 * the confirm button's colours in step with the typed text. onStart raises the keyboard on the
 * password field each time the screen becomes visible. Confirming sends the password to
 * ConnectModel.connectWifi. Only when that returns true does it request a Router from
 * RouteService, open it with 12 and "wifi_info", and finish.
 */
package cm.wifi.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import app.core.BaseActivity
import app.core.Callbacks
import app.core.CMWifiFactory
import app.core.ConnectModel
import app.core.KeyboardUtils
import app.core.Router
import app.core.RouteService
import app.core.ToastUtils
import app.core.ViewClickAgent
import app.core.WifiEditPassWordBinding
import com.alvaza.wifi.pal.R

class WifiEditPassWordDialog : BaseActivity() {

    /**
     * View 绑定
     */
    val binding: WifiEditPassWordBinding by lazy {
        WifiEditPassWordBinding.inflate(layoutInflater)
    }

    private var wifiName: String = ""

    /**
     * False means the field is masked. Only the eye button flips it.
     */
    var passwordVisible: Boolean = false

    override fun onStart() {
        super.onStart()
        // Called on every onStart, so the keyboard comes back when the user returns to this
        // screen.
        KeyboardUtils.showKeyboard(binding.etPw)
    }

    override fun initView() {
        setContentView(binding.root)
        wifiName = intent?.getStringExtra("wifi_name").toString()
        binding.etPw.requestFocus()
        binding.tvName.text = wifiName
        binding.btnBack.setOnClickListener {
            ViewClickAgent.onClick(it)
            finish()
        }

        binding.btnSure.setOnClickListener {
            ViewClickAgent.onClick(it)
            val connectModel = CMWifiFactory.getInstance().get(ConnectModel::class.java)

            // A null text becomes "", which the empty check below rejects.
            val wifiPwd = binding.etPw.text?.toString() ?: ""

            // Empty input stops here with a toast, before connectWifi is called.
            if (TextUtils.isEmpty(wifiPwd)) {
                ToastUtils.showToast("请输入WiFi密码")
                return@setOnClickListener
            }

            // A false result hides the keyboard, shows a toast and keeps the screen open, so the
            // user can edit the password and retry.
            val checkPwd = connectModel.connectWifi(wifiPwd)
            if (!checkPwd) {
                KeyboardUtils.hideKeyboard(binding.etPw)
                ToastUtils.showToast("密码错误，请重新输入")
                return@setOnClickListener
            }
            val routeService = CMWifiFactory.getInstance().get(RouteService::class.java)
            // finish is called once requestRouter returns, whether or not onCallback has run by
            // then.
            routeService.requestRouter(object : Callbacks.Callback<Router> {
                override fun onCallback(param: Router) {
                    param.open(
                        this@WifiEditPassWordDialog,
                        12,
                        "wifi_info"
                    )
                }
            })
            finish()
        }

        binding.ivEye.setOnClickListener {
            ViewClickAgent.onClick(it)
            // Reads the old flag to pick the new input type and icon, then flips it. Visible
            // switches to masked with the no_see icon, and masked switches to visible with the see
            // icon.
            if (passwordVisible) {
                binding.etPw.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                binding.ivEye.setBackgroundResource(R.drawable.icon_no_see)
            } else {
                binding.etPw.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                binding.ivEye.setBackgroundResource(R.drawable.icon_see)
            }
            passwordVisible = !passwordVisible
            // Puts the cursor back at the end of the text after the input type changes.
            binding.etPw.setSelection(binding.etPw.text.length)
        }

        binding.etPw.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Non-empty text gives white text on the main background. Clearing the field sets
                // the text to grey and leaves the background as it was.
                if (!TextUtils.isEmpty(s) && s.isNotEmpty()) {
                    binding.btnSure.setTextColor(ToastUtils.getColor(R.color.white))
                    binding.btnSure.setBackgroundResource(R.drawable.bt_bg_main)
                } else
                    binding.btnSure.setTextColor(ToastUtils.getColor(R.color.color_black_999))
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
    }

    companion object {
        fun start(context: Context, name: String) {
            val intent = Intent(context, WifiEditPassWordDialog::class.java)
            // Starting an activity from a context that is not an Activity needs
            // FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            intent.putExtra("wifi_name", name)
            context.startActivity(intent)
        }

    }
}
