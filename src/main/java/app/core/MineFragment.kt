/*
 * Shows the user's gold balance and its cash value, a grid of withdrawal options and a
 * daily-withdraw card, and sends taps to settings, withdrawal history, two game entries and a web
 * page. onViewCreated sets up the views and click handlers and registers listeners on the gold,
 * withdraw, ad and daily-withdraw managers, each with this fragment as owner; those listeners
 * update the views as results arrive. onResume refreshes the balance, shows the main ad slot,
 * clears the adapter selection and requests daily coin data. The ad listener reads the resumed and
 * adShowing flags so that a loaded ad is not shown while paused or shown twice, and goldBalance
 * holds the last shown balance so the next change can be animated from it.
 */
package app.core

import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alvaza.wifi.pal.R
import com.alvaza.chargebao.bean.DailyCoinBean
import com.alvaza.chargebao.bean.DailyWithdrawBean
import com.alvaza.chargebao.bean.MineWithdrawBean
import com.alvaza.chargebao.bean.WithdrawRecordBean
import com.alvaza.chargebao.main.alert.DailyWithdrawAlert
import com.alvaza.chargebao.main.alert.DailyWithdrawShortAlert
import com.alvaza.chargebao.main.alert.DailyWithdrawSuccessAlert
import com.alvaza.chargebao.main.alert.WithdrawFailAlert
import com.alvaza.chargebao.main.alert.WithdrawShortAlert
import com.alvaza.chargebao.main.setting.SettingActivity
import com.alvaza.chargebao.main.webview.WebViewActivity
import com.alvaza.chargebao.main.withdraw.WithdrawRecordActivity
import com.alvaza.chargebao.main.withdraw.WithdrawSuccessActivity
import com.alvaza.chargebao.view.DailyWithdrawProgressView
import com.alvaza.chargebao.view.MineAddGoldLayout
import com.alvaza.chargebao.view.MineGoldTextView

class MineFragment : BaseFragment(com.alvaza.wifi.pal.R.layout.fragment_mine) {

    companion object {
        /**
         * Creates the fragment through FragmentUtils with the tag "MineFragment" and the
         * application object.
         */
        fun newInstance(): Fragment {
            return FragmentUtils.createFragment(MyFactory.getApplication(), "MineFragment", MineFragment::class.java)
        }
    }

    /**
     * True from onResume until onPause; the ad listener shows the main ad only while it is set.
     */
    private var resumed = false
    /**
     * Set once the main ad view has been shown, so later load callbacks in the same resumed period
     * return early; onResume clears it.
     */
    private var adShowing = false

    private val adManager =
        MediationFactory.getInstance().createInstance(AdManager::class.java)
    private val goldManager = MyFactory.getInstance().createInstance(GoldManager::class.java)
    private val withdrawManager = MyFactory.getInstance().createInstance(WithdrawManager::class.java)
    private val dailyWithdrawManager = MyFactory.getInstance().createInstance(DailyCoinView::class.java)
    private val gameLauncher = MyFactory.getInstance().createInstance(GameLauncher::class.java)
    private val urlManager = MyFactory.getInstance().createInstance(UrlManager::class.java)
    /**
     * Last balance written to the views. It is nullable, so every numeric read falls back to 0,
     * and the gold listener compares each new balance against it to choose the animation.
     */
    private var goldBalance: Long? = 0L
    /**
     * Created on first use in onViewCreated and shared by the withdraw listener and
     * refreshAdapter.
     */
    private val adapter by lazy { MineAdapter() }

    override fun onPause() {
        super.onPause()
        resumed = false
    }

    override fun onResume() {
        super.onResume()
        // Balance changes are shown by the gold listener registered in onViewCreated.
        goldManager.refreshBalance()
        resumed = true
        // Cleared before the ad call so that, after each resume, the ad listener may again show a
        // newly loaded ad.
        adShowing = false
        // Uses the same "view_ad_main" key that the ad listener checks, and renders into fl_ad.
        ExposureReporter.showAd(adManager, requireView().findViewById<FrameLayout>(R.id.fl_ad), "view_ad_main", "impression", AdConstants.impressionExtra(), 0)
        refreshAdapter()
        // Daily coin data is drawn when onDailyCoin fires, through bindDailyCoin.
        dailyWithdrawManager.requestDailyCoin()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Three columns per row for the withdrawal options.
        requireView().findViewById<RecyclerView>(R.id.recycle_view).layoutManager =
            GridLayoutManager(context, 3)
        requireView().findViewById<RecyclerView>(R.id.recycle_view).adapter = adapter
        // 获取配置管理器实例
        val configManager = MyFactory.getInstance().createInstance(ConfigManager::class.java)

        // 直接根据 isGameEnabled() 方法的结果决定视图显隐
        if (!configManager.isGameEnabled()) { // isGameEnabled() 为 true，表示需要显示，反之则隐藏
            // All game entry views are hidden when games are disabled. The ll_cy and ll_dzp rows
            // are not in this list and keep their click handlers.
            requireView().findViewById<ConstraintLayout>(R.id.cl_game).hide()
            requireView().findViewById<ImageView>(R.id.iv_cy).hide()
            requireView().findViewById<ImageView>(R.id.iv_dzp).hide()
            requireView().findViewById<TextView>(R.id.tv_sign_in_tips).hide()
            requireView().findViewById<TextView>(R.id.tv_cash_red_package).hide()
        }

        // The balance is read once here, so both views show a value before any change event
        // arrives.
        goldBalance = goldManager.getBalance()
        requireView().findViewById<TextView>(R.id.tv_cash).text = String.format(getString(com.alvaza.wifi.pal.R.string.mine_cash_text), MoneyFormatter.format(goldBalance ?: 0))
        requireView().findViewById<MineGoldTextView>(R.id.tv_balance).text = goldBalance.toString()
        requireView().findViewById<ImageView>(R.id.iv_setting).setOnClickListener {
            EventTracker.logClick("settings")
            try {
                // Any exception from startActivity is caught and dropped, so the tap then has no
                // visible effect.
                startActivity(Intent(activity, SettingActivity::class.java))
            } catch (e: Exception) {
            }
        }
        requireView().findViewById<TextView>(R.id.tv_withdraw_record).setOnClickListener {
            EventTracker.logClick("history")
            try {
                startActivity(Intent(activity, WithdrawRecordActivity::class.java))
            } catch (e: Exception) {
            }
        }
        // The row and the icon of each game open the same entry.
        requireView().findViewById<LinearLayout>(R.id.ll_cy).setOnClickListener { openIdiomGame() }
        requireView().findViewById<ImageView>(R.id.iv_cy).setOnClickListener { openIdiomGame() }
        requireView().findViewById<LinearLayout>(R.id.ll_dzp).setOnClickListener { openLuckyWheel() }
        requireView().findViewById<ImageView>(R.id.iv_dzp).setOnClickListener { openLuckyWheel() }

        requireView().findViewById<TextView>(R.id.tv_withdraw_title).setOnClickListener {
            // Opens the txgz address from the URL bean with the title "提现协议", or an empty address
            // when the bean or the field is missing.
            WebViewActivity.start(context, MyFactory.getInstance().createInstance(UrlManager::class.java).getUrlBean()?.txgz?: "","提现协议")
        }

        // 金币或者余额变动监听
        goldManager.addListener(this, object : GoldListener {
            // Worked example with goldBalance 100: a newBalance of 150 resets tv_balance to "100",
            // then plays the add-gold overlay from 100 to 150. A newBalance of 80 or 100 instead
            // animates tv_balance straight from 100 to that value, with no overlay.
            override fun onBalanceChanged(newBalance: Long, money: String) {
                requireView().findViewById<TextView>(R.id.tv_cash).text = String.format(getString(com.alvaza.wifi.pal.R.string.mine_cash_text), MoneyFormatter.format(newBalance))
                // 更新自定义 View 的余额
                if (newBalance > (goldBalance ?: 0)) {
                    requireView().findViewById<MineGoldTextView>(R.id.tv_balance).text = goldBalance.toString()
                    showGoldAddAnimation(goldBalance ?: 0, newBalance)
                } else {
                    requireView().findViewById<MineGoldTextView>(R.id.tv_balance).animateNumber((goldBalance ?: 0).toInt(), newBalance.toInt())
                }
                // Stored only after the animation has started, so the next comparison uses the
                // value just shown.
                goldBalance = newBalance
            }
        })

        // 提现结果监听
        withdrawManager.addListener(this, object : WithdrawListener {
            override fun onWithdrawRecords(list: List<WithdrawRecordBean>?, hasMore: Boolean) {
                super.onWithdrawRecords(list, hasMore)
            }

            override fun onWithdrawList(list: ArrayList<MineWithdrawBean>?) {
                super.onWithdrawList(list)
                // The list, which may be null, goes straight to the adapter.
                adapter.setData(list)
            }

            override fun onWithdrawResult(success: Boolean, money: String, detail: String?, kind: Int, isShort: Boolean) {
                super.onWithdrawResult(success, money, detail, kind, isShort)
                // Only withdraw kinds 0 and 1 belong to this screen. Any other kind returns before
                // a toast or alert is shown.
                if (kind != 1 && kind != 0) {
                    return // 如果 kind 不是 1 或 0，则不执行后续代码
                }
                // On success it shows a toast, clears the adapter selection and opens the success
                // screen with money and detail, but only while a context is attached.
                if (success) {
                    showToast("提现成功")
                    refreshAdapter()
                    context?.let { WithdrawSuccessActivity.start(it, money, detail) }
                } else {
                    // isShort selects the short-balance alert over the general failure alert.
                    if (isShort) {
                        try {
                            startActivity(Intent(activity, WithdrawShortAlert::class.java))
                        } catch (e: Exception) {
                        }
                    } else {
                        try {
                            startActivity(Intent(activity, WithdrawFailAlert::class.java))
                        } catch (e: Exception) {
                        }
                    }
                }

            }
        })

        adManager.addListener(this, object : AdCallbackAdapter() {
            override fun onAdLoaded(config: AdConfig, ad: Any?) {
                super.onAdLoaded(config, ad)
                // Reacts only to the main ad key and only while the fragment is resumed.
                if (TextUtils.equals(config.getAdKey(), "view_ad_main") && resumed) {
                    if (adShowing) return
                    // adShowing takes the value returned by showAdView, so a false result leaves
                    // later load callbacks free to try again.
                    adShowing = adManager.showAdView(config.getAdKey(), requireView().findViewById(R.id.fl_ad))
                    // The impression is reported after every attempt, whatever showAdView
                    // returned.
                    adManager.reportAdEvent(config.getAdKey(), "impression", AdConstants.impressionExtra(), 0)
                }
            }
        })

        // 按配置显示每日提现入口
        requireView().findViewById<View>(R.id.layout_daily_withdraw).setVisible(MyFactory.getInstance().createInstance(ConfigManager::class.java).isDailyWithdrawEnabled())
        // The request is tagged "mine", and onDailyWithdraw below handles only results carrying
        // that tag.
        requireView().findViewById<TextView>(R.id.tv_take_cash).setOnClickListener {
            EventTracker.logClick("cash_out")
            dailyWithdrawManager.requestWithdraw("mine")
        }
        // 每日提现信息监听
        dailyWithdrawManager.addListener(this, object : DailyWithdrawListener {
            override fun onDailyCoin(dailyCoinBean: DailyCoinBean) {
                bindDailyCoin(dailyCoinBean)
            }

            override fun onDailyWithdraw(dailyWithdrawBean: DailyWithdrawBean, from: String) {
                if (TextUtils.equals(from, "mine")) {
                    // Status 0 opens the short alert with the threshold and current coins, 1 the
                    // withdraw alert with the money, and 2 the success alert. Any other status
                    // shows nothing, and missing numbers default to 0.
                    when (dailyWithdrawBean.status) {
                        // Falls back to the application context when the fragment is detached.
                        0 -> DailyWithdrawShortAlert.start(
                            context ?: MyFactory.getApplication(),
                            dailyWithdrawBean.threshold_coin ?: 0,
                            dailyWithdrawBean.daily_coin ?: 0
                        )
                        1 -> DailyWithdrawAlert.start(
                            context ?: MyFactory.getApplication(),
                            dailyWithdrawBean.money ?: 0f,
                            dailyWithdrawBean.threshold_coin ?: 0,
                            from
                        )
                        2 -> DailyWithdrawSuccessAlert.start(
                            context ?: MyFactory.getApplication(),
                            dailyWithdrawBean.threshold_coin ?: 0
                        )
                    }
                }
            }
        })
    }

    private fun openIdiomGame() {
        EventTracker.logClick("idiom")
        if (activity is FragmentActivity) {
            // Passes the cy address from UrlManager, or an empty string when it is missing.
            gameLauncher.openGame(context as FragmentActivity, urlManager.getUrlBean()?.cy ?: "")
        }
    }

    private fun openLuckyWheel() {
        EventTracker.logClick("lucky_wheel")
        if (activity is FragmentActivity) {
            // Takes a fixed scheme link here, not a value from UrlManager.
            val schemeLink = "sslocal://microgame?version=v2&app_id=YOUR_APP_ID&scene=131001&version_type=current&query=%7B%22activity_id%22%3A%22100164%22%7D&bdp_log=%7B%22launch_from%22%3A%22pangrowth%22%2C%22location%22%3A%22%22%7D&bdpsum=bfeaca3"
            gameLauncher.openGame(context as FragmentActivity, schemeLink)
        }
    }

    /**
     * Fills the daily-withdraw card. The subtitle is the threshold sentence followed by the
     * take-cash text, and both the "<threshold>金币" part and the take-cash part are highlighted in
     * the same colour; for a threshold of 3000 the highlighted match is "3000金币". The card then
     * gets its title, status line and progress.
     */
    private fun bindDailyCoin(bean: DailyCoinBean) {
        // 设置副标题和主标题
        val takeCashString = getString(com.alvaza.wifi.pal.R.string.daily_withdraw_cash)

        // 构建完整的副标题
        val subtitleText = getString(com.alvaza.wifi.pal.R.string.daily_withdraw_subtitle_b, bean.threshold_coin) +
                takeCashString

        // 创建带格式的 Spannable
        val spannable = SpannableString(subtitleText).apply {
            // 金额高亮
            SpannableUtils.highlight(
                this,
                "${bean.threshold_coin}金币",  // 包含单位的匹配
                colorOf(com.alvaza.wifi.pal.R.color.daily_withdraw_amount_text_color)
            )

            // 提现文案高亮（与金额相同颜色）
            SpannableUtils.highlight(
                this,
                takeCashString,
                colorOf(com.alvaza.wifi.pal.R.color.daily_withdraw_amount_text_color)
            )
        }
        requireView().findViewById<TextView>(R.id.tv_withdraw_subtitle).text = spannable

        requireView().findViewById<TextView>(R.id.tv_daily_withdraw_title).text = getString(com.alvaza.wifi.pal.R.string.daily_withdraw_title_b)
        // A daily_cashout_status of 2 shows the withdrawn text in place of the current coin count;
        // null counts as 0.
        if ((bean.daily_cashout_status ?: 0) == 2) {
            requireView().findViewById<TextView>(R.id.tv_current_gold).text = getString(com.alvaza.wifi.pal.R.string.daily_withdrawn_text)
        } else {
            requireView().findViewById<TextView>(R.id.tv_current_gold).text = getString(com.alvaza.wifi.pal.R.string.daily_withdraw_current_gold, bean.daily_coin)
        }
        // 设置进度
        val threshold = bean.threshold_coin ?: 0
        val currentGold = bean.daily_coin ?: 0
        // Progress is daily_coin measured against threshold_coin, each 0 when missing.
        requireView().findViewById<DailyWithdrawProgressView>(R.id.progress_view).updateProgress(currentGold, threshold)
    }

    private fun showGoldAddAnimation(from: Long, to: Long) {
        // Makes the overlay visible, then plays it from the old balance to the new one over
        // tv_balance.
        requireView().findViewById<MineAddGoldLayout>(R.id.mine_add_gold_layout).setVisible(true)
        requireView().findViewById<MineAddGoldLayout>(R.id.mine_add_gold_layout).playAddGold(requireView().findViewById(R.id.tv_balance), from.toInt(), to.toInt())
        // A new listener is set on every call; each onGoldChanged step animates the number shown
        // in tv_balance.
        requireView().findViewById<MineAddGoldLayout>(R.id.mine_add_gold_layout).setMineAddGoldListener(object : MineAddGoldLayout.MineAddGoldListener {
            override fun onGoldChanged(from: Int, to: Int) {
                requireView().findViewById<MineGoldTextView>(R.id.tv_balance).animateNumber(from, to)
            }
        })
    }

    fun refreshAdapter() {
        // Resets the adapter's selected position to -1; it is called on resume and after a
        // successful withdrawal.
        adapter.setSelectedPosition(-1)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Does nothing on a background refresh; onResume does the reloading.
     */
    override fun onBackgroundRefresh() {
    }
}
