/*
 * Activity view lookups for the charge-end alert, resolved by findViewById on every read.
 */
package kotlinx.android.synthetic.main.alert_simulation_charge_end

import android.app.Activity
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.alvaza.wifi.pal.R

// Views of layout alert_simulation_charge_end.
val Activity.fl_ad: RelativeLayout get() = findViewById(R.id.fl_ad)
/**
 * The same id, fl_ad, is read as a plain ViewGroup by CommonAlert, while here it is typed
 * RelativeLayout.
 */
val Activity.tv_amount: TextView get() = findViewById(R.id.tv_amount)
val Activity.iv_close: ImageView get() = findViewById(R.id.iv_close)
val Activity.tv_take: TextView get() = findViewById(R.id.tv_take)
