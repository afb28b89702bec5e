/*
 * Drives a rewards page: a header showing network type, unreceived coins, a speed timer, four
 * bubbles and a daily-withdraw panel, above a RecyclerView of grouped tasks. onViewCreated
 * registers listeners on coinModel, welfareModel, withdrawModel and adManager, then calls
 * refreshAll; those listeners bind views and queue alerts. Alerts either show at once when the
 * lifecycle is RESUMED or are queued in dialogHelper under a number. The click handler, the ad
 * listener and the coin callback share currentBubble and bubbleView, so a bubble clicked while its
 * ad is still loading is handled once the ad loads.
 */
package app.core

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager

import cm.logic.update.UpdateAppDialog

import com.alvaza.wifi.pal.R
import com.alvaza.chargebao.bean.BubbleBean
import com.alvaza.chargebao.bean.DailyCoinBean
import com.alvaza.chargebao.bean.DailyWithdrawBean
import com.alvaza.chargebao.bean.InspireVideo
import com.alvaza.chargebao.bean.TaskBean
import com.alvaza.chargebao.main.alert.DailyWithdrawAlert
import com.alvaza.chargebao.main.alert.DailyWithdrawAttainAlert
import com.alvaza.chargebao.main.alert.DailyWithdrawShortAlert
import com.alvaza.chargebao.main.alert.DailyWithdrawSuccessAlert
import com.alvaza.chargebao.main.alert.LuckyGoldAlert
import com.alvaza.chargebao.main.alert.NewUserAlert
import com.alvaza.chargebao.main.alert.RedPackageDetailAlert
import com.alvaza.chargebao.main.alert.SignInAlert
import com.alvaza.chargebao.main.alert.TakeGoldAlert
import com.alvaza.chargebao.main.webview.BigWheelActivity
import com.alvaza.chargebao.view.BubbleView
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

import kotlinx.android.synthetic.main.fragment_walfare.*
import kotlin.math.abs

class WelfareFragment : BaseFragment(R.layout.fragment_walfare) {

    /**
     * Models and managers come from factory singletons when the fragment is constructed, before
     * any view exists.
     */
    private val welfareModel = MyFactory.getInstance().createInstance(WelfareModel::class.java)
        private val withdrawModel = MyFactory.getInstance().createInstance(WithdrawModel::class.java)

    private val adManager = MediationFactory.getInstance().createInstance(AdManager::class.java)

    private val coinModel = MyFactory.getInstance().createInstance(CoinModel::class.java)

    /**
     * Built on first access through the factory object, which supplies the lazy initializer.
     */
    private val adapter: WelfareAdapter by lazy(WelfareAdapterFactory)

    /**
     * Inflated lazily with recycle_view as the layout parent but not attached; onViewCreated adds
     * it as the adapter header. It must therefore be first touched only after the view exists.
     */
    private val headView by lazy { LayoutInflater.from(requireContext()).inflate(
            R.layout.view_welfare_head, recycle_view, false) }

    /**
     * These three bindings wrap the same header view, so they all see one inflated hierarchy.
     */
    private val headBinding by lazy { HeadBinding.bind(headView) }

    private val bubbleBinding by lazy { BubbleBinding.bind(headView) }
    private val withdrawBinding by lazy { WithdrawBinding.bind(headView) }

    private val chargeModel = MyFactory.getInstance().createInstance(ChargeModel::class.java)

    /**
     * A var because updateSpeedTimer stops and replaces it on every restart; onDestroy stops
     * whichever instance is current.
     */
    private var countdownTimer: CountdownTimer = CMLibFactory.getInstance().createInstance(CountdownTimer::class.java)
    private val secondaryTimer: CountdownTimer = CMLibFactory.getInstance().createInstance(CountdownTimer::class.java)

    /**
     * Floats tvAnim up from 0 to -y (20 dp, in px) and fades it out with alpha = (y - |curY|) / y.
     * Halfway, curY = -y / 2, gives alpha 0.5 and the end gives 0.
     */
    private val animator by lazy {
        val y = 20.dp.toFloat()
        ValueAnimator.ofFloat(0F, -y).apply {
            duration = 1000
            this.addUpdateListener { it ->
                (it.animatedValue as Float).let { curY ->
                    headBinding.tvAnim.alpha = (y - abs(curY)) / y; headBinding.tvAnim.translationY = curY
                }
            }

            this.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {

                }

                // ValueAnimator calls onAnimationEnd after onAnimationCancel too, so a cancel in
                // updateSpeedTimer also hides tvAnim.
                override fun onAnimationEnd(animation: Animator) {
                    headBinding.tvAnim.hide()
                }

                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationStart(animation: Animator) {
                    headBinding.tvAnim.show()
                }

            })
        }
    }

    private val dialogHelper = MyFactory.getInstance().createInstance(DialogHelper::class.java)

    private var currentBubble: BubbleBean? = null

    /**
     * Claims or opens the reward for a clicked bubble and then clears currentBubble, so a later ad
     * load does not handle the same bubble twice. Types 1 and 3 claim coins directly; a type
     * outside 1–3 only clears the field.
     */
    private fun handleBubble(bubble: BubbleBean) {
        when (bubble.type) {
            1 -> {
                WelfareStat.log("small_bubble")
                welfareModel.receiveCoin(CoinType.BUBBLE_TYPE, bubble.type, bubble.coin ?: 0, bubble.id
                                         ?: 1)
            }
            2 -> {
                WelfareStat.log("big_bubble")
                // A RESUMED page shows the lucky-gold dialog now; otherwise it is queued under 11
                // for dialogHelper to show later.
                if (lifecycle.getCurrentState() == Lifecycle.State.RESUMED) {
                    context?.let { LuckyGoldAlert.show(it, bubble.coin ?: 0, bubble.id ?: 0) }
                } else {
                    dialogHelper.addDialog(this@WelfareFragment, 11) {
                        context?.let { context ->
                            LuckyGoldAlert.show(context, bubble.coin ?: 0, bubble.id ?: 0)
                        }
                    }
                }
                // This load uses the "page_ad_bubble" key, so onAdLoaded fires again, but it
                // returns early because currentBubble is already null.
                adManager.loadAd("page_ad_bubble", "page_ad_bigbubble")
            }
            3 -> {
                WelfareStat.log("small_bubble")
                welfareModel.receiveCoin(CoinType.BUBBLE_TYPE, bubble.type, bubble.coin ?: 0, bubble.id
                                         ?: 1)
            }
        }
        currentBubble = null
    }

    /**
     * Registers the update listener before calling checkUpdate, so the result is not missed.
     */
    private fun checkAppUpdate() {

        val logicManager = CMLogicFactory.getInstance().createInstance(LogicManager::class.java)

        logicManager.addListener(this, object : UpdateListener {
            override fun onResult(updateInfo: UpdateInfo?, code: Int) {

                if (code == 1 && updateInfo != null) {

                    // The return inside the inline let leaves onResult itself. Any update type
                    // other than 1 or 2 shows nothing.
                    updateInfo.updateType().let {
                        if (it != 1 && it != 2) return
                    }

                    // Type 2 also needs isUpdateEnabled.
                    if (updateInfo.updateType() == 2 && !logicManager.isUpdateEnabled()) return

                    // The update is marked as shown before the host activity is checked and before
                    // the dialog is queued.
                    logicManager.markUpdateShown()

                    val hostActivity = activity as AppCompatActivity? ?: return
                    MyFactory.getInstance().createInstance(DialogHelper::class.java).addDialog(this@WelfareFragment, 100) {
                        val dialog = UpdateAppDialog(hostActivity, updateInfo)
                        dialog.show()
                        // Dismissing the dialog calls onResume directly, which resumes
                        // dialogHelper and refreshes the withdraw data again.
                        dialog.setOnDismissListener {
                            onResume()
                        }
                    }
                }
            }
        })

        logicManager.checkUpdate(1)
    }

    /**
     * Each non-empty task group is preceded by a title TaskBean with id 0, a string-resource title
     * and 99 as its seventh argument. For example, two main tasks and no extra tasks give [title1,
     * main1, main2]; when both groups are null or empty, the list is empty.
     */
    private fun buildTaskList(): List<TaskBean> {

        val list = arrayListOf<TaskBean>()

        welfareModel.getMainTasks().let {
            if (!it.isNullOrEmpty()) {
                    list.add(TaskBean(0L, getString(R.string.text_main_task_title1), null, null, null, null, 99, null))
                    list.addAll(it)

            }
        }

        welfareModel.getExtraTasks().let {
            if (!it.isNullOrEmpty()) {
                    list.add(TaskBean(0L, getString(R.string.text_main_task_title2), null, null, null, null, 99, null))
                    list.addAll(it)

            }
        }

        return list
    }

    private fun showPendingAlerts() {
        // The flag is cleared before the dialog is queued, so later wifi-info loads do not queue
        // it again.
        if (welfareModel.shouldShowNewUserAlert()) {
            welfareModel.setShowNewUserAlert(false)

            dialogHelper.addDialog(this@WelfareFragment, 98) {
                try {
                    // Fragment.startActivity throws IllegalStateException when the fragment is not
                    // attached; the catch lets the queued callback return normally either way.
                    startActivity(Intent(activity, NewUserAlert::class.java))
                } catch (e: Exception) {
                }
            }
        }

        val signInModel = MyFactory.getInstance().createInstance(SignInModel::class.java)

        if (signInModel.shouldShowSignIn()) {
            dialogHelper.addDialog(this@WelfareFragment, 12) {
                try {
                    startActivity(Intent(activity, SignInAlert::class.java))
                } catch (e: Exception) {
                }
            }
        }

        // Called on each wifi-info load, so pending alerts are rechecked on every refresh.
        showDailyWithdrawAlert()
    }

    private fun bindCashOutClick() {
        withdrawBinding.btnCashOut.setOnClickListener {
            ClickTracker.trackClick(it)
            WelfareStat.log("cash_out")
            withdrawModel.requestWithdraw("home")
        }
    }

    /**
     * Reloads page data, tasks and daily coins. Results arrive through the listeners registered in
     * onViewCreated.
     */
    private fun refreshAll() {

        welfareModel.setNeedRefresh(true)
        welfareModel.loadData()
        welfareModel.loadTasks()

        withdrawModel.requestDailyCoin()
    }

    private fun refreshWithdraw() {
        withdrawModel.requestDailyCoin()
    }

    /**
     * Every bubble view is reset first, then bubbles fill the views by index. For example, 6
     * bubbles show only the first 4, and 2 bubbles leave bubble3 and bubble4 hidden.
     */
    private fun refreshBubbles() {
        val bubbleViews = arrayOf(
                bubbleBinding.bubble1,
        bubbleBinding.bubble2,
        bubbleBinding.bubble3,
        bubbleBinding.bubble4
        )

        val list: MutableList<BubbleView> = bubbleViews.toMutableList()

        list.forEach {
            it.cancelAnim()
            it.hide()
        }

        welfareModel.getBubbles().forEachIndexed { index, bubbleBean ->
            if (index < list.size) {
                bindBubble(list[index], bubbleBean)
            }
        }
    }

    /**
     * Missing type defaults to 1 and missing coin to 0.
     */
    private fun bindBubble(view: BubbleView, bubble: BubbleBean) {
        view.show()
        view.setData(bubble.type ?: 1, bubble.coin ?: 0)
        view.startAnim()
        view.onClick {
            // The view is kept so showTakeGoldAlert can hide it after the coins are credited. The
            // bean is kept so onAdLoaded can finish the claim when the ad loads.
            bubbleView = it
            currentBubble = bubble
            activity?.let { act ->
                if (
                        adManager.tryShowAd(
                                act,
                                "page_ad_bubble",
                                "bubble_click",
                                CommonUtil.getBubbleShowScene(bubble.type ?: 1),
                                true
                        ) != AdShowResult.LOADING
                ) {
                    // Any result other than LOADING handles the bubble now. LOADING shows a toast
                    // and leaves currentBubble set for onAdLoaded. With no activity, nothing
                    // happens.
                    handleBubble(bubble)
                } else {
                    "广告正在请求中，请稍候".showToast()
                }
            }
        }
    }

    /**
     * Binds the daily-withdraw panel. The subtitle is the formatted threshold text plus the cash
     * text, with "<threshold>金币" and the cash text highlighted.
     */
    private fun bindDailyCoin(bean: DailyCoinBean) {
        val cashText: String = getString(R.string.daily_withdraw_cash)
        withdrawBinding.tvWithdrawSubtitle.apply {
            val s: String = getString(R.string.daily_withdraw_subtitle, bean.threshold_coin) + cashText
            val spannableString = SpannableString(s)
            SpannableUtils.highlight(spannableString, "${bean.threshold_coin}" + "金币", colorOf(R.color.daily_withdraw_amount_text_color))
            SpannableUtils.highlight(spannableString, cashText, colorOf(R.color.daily_withdraw_amount_text_color))
            text = spannableString
        }

        val status = bean.daily_cashout_status
        withdrawBinding.tvCurrentGold.apply {
            // A null status counts as 0; only status 2 shows the withdrawn text instead of the
            // current-gold count.
            if ((status ?: 0) == 2) {
                text = getString(R.string.daily_withdrawn_text)
            } else {
                text = getString(R.string.daily_withdraw_current_gold, bean.daily_coin)
            }
        }

        var threshold = 0

        bean.threshold_coin?.let {
            threshold = it
        }
        var dailyCoin = 0
        bean.daily_coin
            ?.let {
                dailyCoin = it
            }
        // Null amounts become 0. For example, daily_coin 300 and threshold_coin 1000 pass (300,
        // 1000).
        withdrawBinding.progressWithdraw.updateProgress(dailyCoin, threshold)

        updateWithdrawWarning(bean)
    }

    /**
     * Shows or hides the warning row and picks its text and click action.
     */
    private fun updateWithdrawWarning(bean: DailyCoinBean) {

        if (!MyFactory.getInstance().createInstance(WithdrawConfig::class.java).isWarnEnabled()) {
            rl_warn_withdraw.hide()
            return
        }

        rl_warn_withdraw.show()
        val dailyCoin = bean.daily_coin ?: 0
        val threshold = bean.threshold_coin ?: 0

        val status = bean.daily_cashout_status

        // Branches are checked in order, so status 2 hides the row even when the coins reach the
        // threshold. For example, 300 of 1000 coins shows "再赚700金币". A null threshold becomes 0,
        // which sends any coin count to the cash-out branch.
        when {
            (status ?: 0) == 2 -> {
                // 已提现
                rl_warn_withdraw.hide()
            }
            dailyCoin < threshold -> {
                // 未超过提现阈值
                val text = "当前已赚$dailyCoin" + "金币，再赚${(threshold - dailyCoin)}金币就可以领现金"
                tv_warn_withdraw.text = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY)
                rl_warn_withdraw.setOnClickListener(UnenoughClickListener)
            }
            else -> {
                tv_warn_withdraw.text =
                        HtmlCompat.fromHtml(
                                "当前可领最高5元现金 <font color='#FFE46C'><u>去提现</u></font>"
                                , HtmlCompat.FROM_HTML_MODE_LEGACY
                        )
                // Uses the "home" source, which is the only source that onDailyWithdraw reacts to.
                rl_warn_withdraw.setOnClickListener {
                    ClickTracker.trackClick(it)
                    WithdrawStat.log("cashout")
                    withdrawModel.requestWithdraw("home")
                }
            }
        }
    }

    /**
     * Runs after a bubble's coins are credited: it hides the clicked bubble and drops the
     * reference. For type 2 nothing else happens. Other types preload the bubble ad and show
     * TakeGoldAlert, falling back to the application context when the fragment has none.
     */
    private fun showTakeGoldAlert(type: Int, coin: Int, id: Int) {
        bubbleView?.let { it.hide() }
        bubbleView = null

        if (type != 2) {
            adManager.loadAd("page_ad_bubble", "alert_show")
            TakeGoldAlert.show(context ?: MyFactory.getApplication(), coin, true, CoinType.DOUBLE_TYPE, type, id, CoinType.BUBBLE_TYPE)
        }
    }

    private var bubbleView: View? = null

    /**
     * Queued under 97. The bean is read when the dialog runs, not when it is queued. A null bean
     * shows nothing and leaves the last alert time unchanged.
     */
    private fun showDailyWithdrawAlert() {
        if (withdrawModel.canShowDailyWithdrawAlert()) {
            LogUtil.log("DailyWithdrawMgrImpl", "canShowDailyWithdrawAlert")
            dialogHelper.addDialog(this@WelfareFragment, 97) {
                LogUtil.log(
                        "DailyWithdrawMgrImpl",
                        "showDailyWithdrawAlert show"
                )
                val bean = withdrawModel.getDailyCoin()
                if (bean != null) {
                    val threshold = bean.threshold_coin ?: 0
                    val dailyCoin = bean.daily_coin ?: 0
                    // Reaching the threshold exactly counts as attained; for example, 1000 of 1000
                    // opens the attain alert.
                    if (dailyCoin >= threshold) {
                        DailyWithdrawAttainAlert.start(context ?: MyFactory.getApplication(), threshold, dailyCoin)
                    } else {

                        DailyWithdrawShortAlert.start(context ?: MyFactory.getApplication(), threshold, dailyCoin)
                    }
                    withdrawModel.setLastAlertTime(System.currentTimeMillis())
                }
            }
        }
    }

    /**
     * Works only when the host is an AppCompatActivity. A successful ad receive claims the charge
     * income through receiveCoin.
     */
    private fun requestChargeIncome() {

        if (activity is AppCompatActivity) {
            chargeModel.receiveWithAd(
                    activity as AppCompatActivity,
                    "page_ad_charge_receive", "receive_click", "main"
            ) {
                if (it) {
                    // let runs even when the wifi info or single_receive_coin is null; in that
                    // case the claim falls back to 100 coins.
                    welfareModel.getWifiInfo()?.single_receive_coin.let { coin ->
                        welfareModel.receiveCoin(
                                CoinType.CHARGE_INCOME_TYPE, 1, coin ?: 100
                        )
                    }
                }
            }
        }
    }


    /**
     * Does nothing at all, not even the coin text update, until wifi info has loaded. When
     * starting, the old timer is stopped and a new one takes its place. Each callback adds a coin
     * and replays the float-up animation. speed_time defaults to 1000.
     */
    private fun updateSpeedTimer(start: Boolean) {

        welfareModel.getWifiInfo()?.let { info ->

            if (start) {
                val speedTime: Long = info.speed_time ?: 1000
                countdownTimer.stop()
                countdownTimer = CMLibFactory.getInstance().createInstance(CountdownTimer::class.java)
                countdownTimer.start(0, speedTime) {
                    coinModel.increaseCoin()
                    animator.start()
                }
            } else {
                countdownTimer.stop()
                animator.cancel()
            }

            headBinding.tvUnreceiveCoin.text = coinModel.getUnreceivedCoin().toString()
        }
    }

    /**
     * Stops both timers and the animator, and clears queued dialogs and model state.
     */
    override fun onDestroy() {
        super.onDestroy()
        countdownTimer.stop()
        secondaryTimer.stop()
        AnimatorUtil.cancel(animator)
        dialogHelper.clear()
        welfareModel.clear()
    }

    /**
     * Resumes dialogs queued while the page was not resumed, then refreshes the daily-coin data.
     */
    override fun onResume() {
        super.onResume()
        dialogHelper.resume()
        welfareModel.onPageResume(context)
        refreshWithdraw()
    }

    companion object {

        var pendingBubbleIndex = 0
    }

    override fun onLazyInit() {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The page-state retry action calls refreshAll. The page stays in the loading state until
        // wifi info loads or an error arrives.
        pageState().attach(view as ViewGroup) {
            refreshAll()
        }
        pageState().setState(StateView.State.STATE_LOADING)

        // These listeners are bound to viewLifecycleOwner, and they are registered before
        // refreshAll so its results reach them.
        coinModel.addListener(this@WelfareFragment.viewLifecycleOwner, object : CoinListener {
            override fun onNetStatusChange(status: Int) {
                super.onNetStatusChange(status)
                // Statuses 2 and 3 switch the page to the error state. Status 5 picks the mobile
                // icon and label; any other status picks the WiFi ones.
                if (status == 2 || status == 3) {
                    pageState().setState(StateView.State.STATE_ERROR)
                    return
                }

                context?.let { context ->

                    val drawableLeft = ContextCompat
                            .getDrawable(
                                    context, if (status == 5) {
                                R.drawable.ic_mobile
                            } else {
                                R.drawable.ic_wifi
                            }
                            )

                    headBinding.tvNetworkType.apply {
                        text = if (status == 5) {
                            "移动网络"
                        } else {
                            "WiFi网络"
                        }
                        setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null)
                    }
                }
            }

            // At the upper limit the tip is shown and the speed timer stops; below it the tip
            // hides and the timer restarts.
            override fun onHandleTimerEvent(isUpperLimit: Boolean) {

                if (isUpperLimit) {
                    headBinding.tvMaxGoldTips.show()
                } else {
                    headBinding.tvMaxGoldTips.hide()
                }

                updateSpeedTimer(!isUpperLimit)
            }

            override fun onCoinChanged(coin: Int) {
                super.onCoinChanged(coin)
                headBinding.tvUnreceiveCoin.text = coinModel.getUnreceivedCoin().toString()
            }

            override fun onRefreshRequested() {
                super.onRefreshRequested()

                // The synthetic view lookup can be null once the view is gone. A reload runs only
                // while a pull-to-refresh is in progress, so other refresh requests do nothing
                // here.
                if (refresh_layout == null) {
                    return
                } else {
                    if (refresh_layout.getState() == RefreshState.Refreshing) {
                        refreshAll()
                    }
                }
            }

        })

        coinModel.register(this@WelfareFragment)

        refreshAll()

        refresh_layout.setEnableLoadMore(false)

        // The pull only asks coinModel to refresh. The page reload is done in onRefreshRequested.
        refresh_layout.setOnRefreshListener(OnRefreshListener {
            coinModel.refresh()
        })


        recycle_view.let {
            it.layoutManager = LinearLayoutManager(it.context)
            it.adapter = adapter
            it.itemAnimator = WelfareItemAnimator()
            // The header is added before the first data is set, so it stays above the task rows.
            adapter.addHeaderView(headView)
            adapter.setNewData(buildTaskList())
        }


        // Charge income is requested only when coinModel reports enough coins; otherwise a toast
        // is shown.
        headBinding.btnReceive.setOnClickListener {
            ClickTracker.trackClick(it)

            if (!(coinModel.hasEnoughCoin())) {
                "金币不足，请稍后重试".showToast()
                return@setOnClickListener
            }

            requestChargeIncome()
        }

        welfareModel.addListener(this@WelfareFragment.viewLifecycleOwner, object : WelfareListener {
            override fun onBubblesChanged() {
                refreshBubbles()
            }

            override fun onTasksChanged() {
                adapter.setNewData(buildTaskList())
            }

            // Wifi info ends both loading and pull-to-refresh. It seeds coinModel with the
            // unreceived coins and upper limit, and binds the lucky-wheel click.
            override fun onWifiInfoLoaded() {
                pageState().setState(StateView.State.STATE_DATA)
                refresh_layout.finishRefresh()

                val unreceiveCoin = welfareModel.getWifiInfo()?.unreceive_coin ?: 0

                coinModel.setUnreceivedCoin(unreceiveCoin)

                welfareModel.getWifiInfo()?.upper_limit.let { upperLimit ->

                    val isUpperLimit = upperLimit != null && upperLimit == 1

                    coinModel.setUpperLimit(isUpperLimit)

                    headBinding.btnLuckyWheel.setOnClickListener {
                        ClickTracker.trackClick(it)
                        WelfareStat.logWithValue("lucky_wheel", 1.toString())
                        // Opens the wheel with the dzp URL, or an empty string when the URL bean
                        // or field is missing.
                        BigWheelActivity.start(it.context, welfareModel.getUrlBean()?.dzp
                                                                 ?: "")
                    }

                    showPendingAlerts()

                    updateSpeedTimer(!isUpperLimit)
                }
            }

            override fun onReceiveCoin(
                    success: Boolean,
                    type: CoinType,
                    subtype: Int,
                    coin: Int,
                    id: Int
            ) {
                // Failed claims are ignored.
                if (!success) return

                when (type) {

                    CoinType.CHARGE_INCOME_TYPE -> {
                        // Charge income resets coinModel's count before showing the gained coins.
                        coinModel.resetCoin()
                        TakeGoldAlert.show(context ?: MyFactory.getApplication(), coin)
                        GoldStat.log("gold_get", "charge_end")
                    }
                    CoinType.BUBBLE_TYPE -> {
                        // Bubble rewards use the same show-now-or-queue-under-11 rule as big
                        // bubbles in handleBubble.
                        if (lifecycle.getCurrentState() == Lifecycle.State.RESUMED) {
                            showTakeGoldAlert(subtype, coin, id)
                        } else {
                            dialogHelper.addDialog(this@WelfareFragment, 11) {
                                showTakeGoldAlert(subtype, coin, id)
                            }
                        }
                    }
                    CoinType.NEW_USER_TYPE -> {
                        RedPackageDetailAlert.show(context, coin, type.value, 1)
                    }
                    else -> {
                    }
                }
            }

            override fun onInspireVideo(video: InspireVideo?) {
                super.onInspireVideo(video)
            }

            override fun onLoadFailed() {
                pageState().setState(StateView.State.STATE_ERROR)
            }

        })

        withdrawModel.addListener(this@WelfareFragment.viewLifecycleOwner, object : WithdrawListener {
            // A null cashout status is stored as 0 before the panel is bound and the alert is
            // checked.
            override fun onDailyCoin(dailyCoinBean: DailyCoinBean) {
                withdrawModel.setCashoutStatus(dailyCoinBean.daily_cashout_status ?: 0)
                bindDailyCoin(dailyCoinBean)
                showDailyWithdrawAlert()
            }

            override fun onDailyWithdraw(dailyWithdrawBean: DailyWithdrawBean, from: String) {
                // Reacts only to withdraw requests from "home", which is the source both cash-out
                // buttons on this page use. Status 0 shows the short alert, 1 the withdraw alert
                // with money (0 when null), and 2 the success alert; a null or other status shows
                // nothing.
                if (!TextUtils.equals(from, "home")) {
                    return
                }
                dailyWithdrawBean.status
                        ?.let { status ->
                            when (status) {
                                0 -> {
                                    DailyWithdrawShortAlert.start(
                                            context ?: MyFactory.getApplication(),
                                            dailyWithdrawBean.threshold_coin ?: 0,
                                            dailyWithdrawBean.daily_coin ?: 0,
                                    )
                                }
                                1 -> {
                                    DailyWithdrawAlert.start(context ?: MyFactory.getApplication(),
                                            (dailyWithdrawBean.money
                                                    ?: 0.0f), dailyWithdrawBean.threshold_coin
                                            ?: 0,
                                            from)
                                }
                                2 -> {
                                    DailyWithdrawSuccessAlert.start(context ?: MyFactory.getApplication(),
                                            dailyWithdrawBean.threshold_coin ?: 0)
                                }
                            }
                        }
            }
        })

        adManager.addListener(this@WelfareFragment, object : SimpleAdListener() {

            override fun onAdLoaded(
                    config: IMediationConfig,
                    ad: Any?
            ) {
                super.onAdLoaded(config, ad)
                // Only the bubble ad key matters, and only while a clicked bubble is pending. The
                // ad is shown before the bubble is handled, and handleBubble then clears the
                // pending bubble.
                if (TextUtils.equals(config.getAdKey(), "page_ad_bubble")) {
                    if (currentBubble == null) return

                    adManager.showAd(activity, "page_ad_bubble",
                            CommonUtil.getBubbleShowScene(currentBubble?.type ?: 1))

                    currentBubble?.let { handleBubble(it) }
                }
            }
        })

        bindCashOutClick()

        // Runs last, after every listener and view on the page is wired.
        checkAppUpdate()
    }
}
