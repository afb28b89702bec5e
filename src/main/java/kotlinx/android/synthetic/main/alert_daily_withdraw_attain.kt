/*
 * Each property finds its view on every read. rl_ad and tv_tips also exist in the
 * alert_daily_withdraw package with the same ids, so the import only decides which name set is
 * visible.
 */
package kotlinx.android.synthetic.main.alert_daily_withdraw_attain

import android.app.Activity
import android.widget.RelativeLayout
import android.widget.TextView
import com.alvaza.wifi.pal.R

// Views of layout alert_daily_withdraw_attain.
val Activity.rl_ad: RelativeLayout get() = findViewById(R.id.rl_ad)
val Activity.tv_tips: TextView get() = findViewById(R.id.tv_tips)
val Activity.tv_make_gold: TextView get() = findViewById(R.id.tv_make_gold)
