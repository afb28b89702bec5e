/*
 * Each property looks up its view by id in the activity's current layout on every read, with no
 * caching. Because the property types are non-null, an id missing from the layout fails at the
 * read.
 */
package kotlinx.android.synthetic.main.alert_daily_withdraw

import android.app.Activity
import android.widget.RelativeLayout
import android.widget.TextView
import com.alvaza.chargebao.view.TakeCashView
import com.alvaza.wifi.pal.R

// Views of layout alert_daily_withdraw.
val Activity.rl_ad: RelativeLayout get() = findViewById(R.id.rl_ad)
val Activity.tv_withdraw_zfb: TextView get() = findViewById(R.id.tv_withdraw_zfb)
val Activity.tv_withdraw_wx: TextView get() = findViewById(R.id.tv_withdraw_wx)
val Activity.tv_tips: TextView get() = findViewById(R.id.tv_tips)
val Activity.tv_subtitle: TextView get() = findViewById(R.id.tv_subtitle)
/**
 * TakeCashView is the app's own text view that grows into view.
 */
val Activity.take_cash_view: TakeCashView get() = findViewById(R.id.take_cash_view)
