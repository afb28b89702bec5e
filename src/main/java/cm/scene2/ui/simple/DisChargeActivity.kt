/*
 * Screen that shows the current battery percentage from the sticky ACTION_BATTERY_CHANGED
 * broadcast. It switches its title to the done text when started with done = true. start() sets
 * that extra and any caller extras.
 */
package cm.scene2.ui.simple

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.alvaza.wifi.pal.R

class DisChargeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dis_charge)
        if (intent.getBooleanExtra(EXTRA_DONE, false)) {
            findViewById<TextView>(R.id.tv_dis_charge_title).setText(R.string.dis_charge_done)
        }
        // A null receiver only returns the last sticky battery intent. Nothing is registered, so
        // nothing needs unregistering.
        val battery = registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        val level = battery?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
        val scale = battery?.getIntExtra(BatteryManager.EXTRA_SCALE, 100) ?: 100
        // A missing level gives -1 and leaves the laid-out text. For example, level 45 of scale
        // 100 shows 45, and level 90 of scale 200 also shows 45.
        if (level >= 0 && scale > 0) {
            findViewById<TextView>(R.id.tv_dis_charge_battery).text =
                getString(R.string.dis_charge_battery, level * 100 / scale)
        }
        findViewById<TextView>(R.id.tv_dis_charge_close).setOnClickListener { finish() }
    }

    companion object {
        private const val EXTRA_DONE = "extra_done"

        @JvmStatic
        fun start(context: Context, done: Boolean, extras: Bundle?) {
            val intent = Intent(context, DisChargeActivity::class.java)
            // A non-Activity context such as the application needs NEW_TASK, or startActivity
            // throws.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            intent.putExtra(EXTRA_DONE, done)
            // Caller extras go in after EXTRA_DONE, so a key of the same name in them replaces it.
            extras?.let { intent.putExtras(it) }
            context.startActivity(intent)
        }
    }
}
