/*
 * Turns a list of WifiBean rows into five kinds of RecyclerView cards: a top status card, a row of
 * clean actions, a Wi-Fi network row, a Wi-Fi-off card and an ad slot. createViewHolder maps a
 * view-type number to a layout and holder, and bindViewHolder reads the bean's type, casts the
 * holder to match and fills it. The top card branches again on the stored "network_state" setting,
 * which decides its texts, visibility and listeners. Every click listener first reports the click
 * to ViewClickAgent, and most then check the callback's isClickable gate, log an Analytics event,
 * and either launch a feature through BoostModel.runAction, open an activity or enable Wi-Fi. The
 * caller owns mAdMap, which keeps loaded ad views by position across binds.
 */
package app.core

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.get
import androidx.recyclerview.widget.RecyclerView
import com.alvaza.wifi.pal.R
import cm.wifi.main.WifiInfoActivity
import cm.wifi.main.WifiTestSpeedActivity
import com.airbnb.lottie.LottieAnimationView

/**
 * Has no fields, so everything a bind needs comes in through the bindViewHolder parameters and the
 * factory singletons it queries.
 */
class WifiListAdapter : AdapterDelegate {

    /**
     * Nothing to release here, because ad views are kept in the caller's map and not in this
     * class.
     */
    override fun destroy() {
    }

    /**
     * View types map as 1 to the top card, 2 to the clean card, 3 to a network row, 4 to the
     * Wi-Fi-off card and 5 to the ad slot. Any other number falls back to a network row built from
     * the view inflated on the next line. Each layout is inflated with attachToRoot false, because
     * RecyclerView attaches item views itself.
     */
    override fun createViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Returned only by the else branch, for an unknown view type.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_wifi, parent, false)
        return when (viewType) {
            1 -> {
                val topView = LayoutInflater.from(parent.context).inflate(R.layout.item_wifi_top, parent, false)
                WifiTopHolder(topView)
            }
            3 -> {
                val wifiView = LayoutInflater.from(parent.context).inflate(R.layout.item_wifi, parent, false)
                WifiItemHolder(wifiView)
            }
            2 -> {
                val cleanView = LayoutInflater.from(parent.context).inflate(R.layout.item_wifi_clean, parent, false)
                CleanHolder(cleanView)
            }
            4 -> {
                val lostView = LayoutInflater.from(parent.context).inflate(R.layout.item_wifi_lost, parent, false)
                LostHolder(lostView)
            }
            5 -> {
                val adView = LayoutInflater.from(parent.context).inflate(R.layout.item_wifi_ad, parent, false)
                AdHolder(adView)
            }
            else -> WifiItemHolder(view)
        }
    }

    /**
     * Precondition: the holder must come from createViewHolder with the same number as
     * wifiBean.type, since each branch casts baseHolder directly. A mismatch, such as type 3 given
     * a CleanHolder, throws ClassCastException.
     */
    override fun bindViewHolder(
        callback: WifiListCallback?,
        mAdMap: MutableMap<Int?, View?>,
        mList: List<WifiBean?>,
        baseHolder: RecyclerView.ViewHolder,
        position: Int
    ) {
        // An empty list returns without touching the holder. Otherwise position is indexed
        // directly, so it must be inside the list.
        if (mList.size > 0) {
            val wifiBean = mList[position]
            // A null entry returns early and leaves the recycled holder showing whatever it last
            // bound.
            if (wifiBean == null) {
                return
            }
            when (wifiBean.type) {
                1 -> {
                    val topHolder = baseHolder as WifiTopHolder
                    topHolder.stateText.text = wifiBean.title
                    topHolder.wifiNameText.text = wifiBean.name
                    // These texts are reset on every bind, and network state 5 below overwrites
                    // them with mobile-network wording.
                    topHolder.levelSubText.text = ResourceUtils.getString(R.string.item_wifi_top_level)
                    // This FeatureSwitch instance is used again by state 5 for feature 15.
                    val featureSwitch = CMWifiFactory.getInstance().getModel(FeatureSwitch::class.java)
                    // With feature 11 on, the tip joins a fixed prefix, the stored
                    // "pull_wifi_boost" value and a percent sign, so a value of 30 ends in "30%".
                    // With the feature off, a string resource is shown.
                    topHolder.tipText.text = if (featureSwitch.isFeatureOn(11)) {
                        "本次已为您加速" + SettingsUtils.getValue("pull_wifi_boost") + "%"
                    } else {
                        ResourceUtils.getString(R.string.curr_wifi_can_boost)
                    }
                    
                    // The bean's icon is applied only when it is present. States 1, 2, 3 and 5
                    // then replace it with their own state icon, so it stays visible only for any
                    // other stored state.
                    val iconRes = wifiBean.iconRes
                    if (iconRes != null) {
                        topHolder.stateIcon.setImageResource(iconRes)
                    }
                    
                    // Puts the level icon on the left of the level text. State 5 removes it again.
                    val drawable = ResourceUtils.getDrawable(R.drawable.icon_wifi_level)
                    topHolder.levelText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
                    
                    val boostModel = CMWifiFactory.getInstance().getModel(BoostModel::class.java)
                    // The menu icon shows only while BoostModel reports isConnected.
                    if (boostModel.isConnected) {
                        setVisible(topHolder.menuIcon)
                    } else {
                        setGone(topHolder.menuIcon)
                    }
                    
                    // The menu and permission listeners are set on every bind, whatever the
                    // network state.
                    topHolder.menuIcon.setOnClickListener(CallbackClickListener(callback))
                    topHolder.permissionIcon.setOnClickListener(PermissionClickListener(callback))
                    // Holders are recycled and states 2 and 3 hide sections. Each bind therefore
                    // starts from everything visible and lets the state branch hide what it does
                    // not use.
                    setVisible(topHolder.levelLayout)
                    setVisible(topHolder.boostLayout)
                    setVisible(topHolder.stateIcon)
                    setVisible(topHolder.lottieView)
                    setVisible(topHolder.tipText)
                    
                    // Only the values 1, 2, 3 and 5 have branches. Any other value keeps the
                    // defaults set above, with no listeners changed on the name, level, boost,
                    // speed or safety areas.
                    val networkState = SettingsUtils.getValue("network_state")
                    when (networkState) {
                        1 -> {
                            topHolder.subTitleText.text = ResourceUtils.getString(R.string.optimize_links)
                            topHolder.netSafeText.text = ResourceUtils.getString(R.string.item_wifi_top_anti_rubbing_net)
                            topHolder.boostButton.text = ResourceUtils.getString(R.string.item_wifi_top_boost)
                            
                            // With a scan result, the percentage comes from WifiHelper.rssiToLevel
                            // applied to its level. Without one, the bean's own level is shown as
                            // is, so a level of 80 reads "80%".
                            val scanResult = wifiBean.scanResult
                            if (scanResult != null) {
                                topHolder.levelText.text = "${WifiHelper.rssiToLevel(scanResult.level)}%"
                            } else {
                                topHolder.levelText.text = "${wifiBean.level}%"
                            }
                            
                            topHolder.boostButton.setBackgroundResource(R.drawable.bg_circular_wifi_button)
                            topHolder.boostLayout.setBackgroundResource(R.drawable.bg_wifi_top_boost)
                            topHolder.stateIcon.setImageResource(R.drawable.icon_wifi_connect)
                            // State 1 is the only branch that wires the name, signal, boost,
                            // speed-test and safety areas.
                            topHolder.nameLayout.setOnClickListener(DetailsClickListener(callback, topHolder))
                            topHolder.topLevelLayout.setOnClickListener(SignalClickListener(callback, topHolder))
                            topHolder.boostButton.setOnClickListener(AccelerateClickListener(callback, topHolder))
                            topHolder.speedLayout.setOnClickListener(SpeedTestClickListener(callback, topHolder))
                            topHolder.safeLayout.setOnClickListener(RubbingClickListener(callback, topHolder))
                        }
                        2 -> {
                            setVisible(topHolder.lottieView)
                            setVisible(topHolder.tipText)
                            // Hides the level and boost sections, so only the name area, the
                            // animation and the tip stay visible.
                            setGone(topHolder.levelLayout)
                            setGone(topHolder.boostLayout)
                            topHolder.subTitleText.text = ResourceUtils.getString(R.string.please_select_connect)
                            topHolder.boostButton.text = ResourceUtils.getString(R.string.can_not_boost)
                            topHolder.boostButton.setBackgroundResource(R.drawable.bg_circular_wifi_button_999)
                            topHolder.stateIcon.setImageResource(R.drawable.icon_wifi_unconnect)
                            // A null listener clears one that a state 1 bind may have left on this
                            // recycled holder.
                            topHolder.nameLayout.setOnClickListener(null)
                            // The button keeps a listener that only tracks the click, so tapping
                            // it starts nothing.
                            topHolder.boostButton.setOnClickListener(EmptyClickListener)
                        }
                        3 -> {
                            setVisible(topHolder.lottieView)
                            setVisible(topHolder.tipText)
                            setGone(topHolder.levelLayout)
                            setGone(topHolder.boostLayout)
                            topHolder.subTitleText.text = ResourceUtils.getString(R.string.please_select_connect)
                            // Shows the bean's title in red by wrapping it in an HTML font tag.
                            topHolder.stateText.text = Html.fromHtml("<font color='red'>${wifiBean.title}</font>")
                            topHolder.boostButton.text = ResourceUtils.getString(R.string.open_now)
                            topHolder.boostButton.setBackgroundResource(R.drawable.bg_circular_wifi_button)
                            topHolder.stateIcon.setImageResource(R.drawable.icon_wifi_lost)
                            // Overrides the setVisible calls just above. State 3 ends with the
                            // animation, tip and level hidden and the boost section shown on a
                            // white background.
                            setGone(topHolder.lottieView)
                            setGone(topHolder.tipText)
                            setVisible(topHolder.boostLayout)
                            topHolder.boostLayout.setBackgroundResource(R.color.white)
                            // In this state, the button switches Wi-Fi on instead of boosting.
                            topHolder.boostButton.setOnClickListener(OpenWifiClickListener)
                            topHolder.nameLayout.setOnClickListener(null)
                            topHolder.topLevelLayout.setOnClickListener(null)
                        }
                        5 -> {
                            // A type of 2 gives "2G" and 3 gives "3G". Every other value,
                            // including an unrecognised one, is labelled "4G".
                            val netType = NetworkTypeUtils.getType(topHolder.itemView.context)
                            val netTypeText = when (netType) {
                                2 -> "2G"
                                3 -> "3G"
                                else -> "4G"
                            }
                            
                            topHolder.tipText.text = if (featureSwitch.isFeatureOn(15)) {
                                "本次已为您加速" + SettingsUtils.getValue("pull_mobile_boost") + "%"
                            } else {
                                ResourceUtils.getString(R.string.net_can_boost)
                            }
                            
                            topHolder.levelText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                            topHolder.boostButton.text = ResourceUtils.getString(R.string.item_wifi_top_boost)
                            topHolder.stateText.text = ResourceUtils.getString(R.string.network_connected)
                            // The name line becomes the network label plus a fixed suffix, for
                            // example "3G" followed by that suffix.
                            topHolder.wifiNameText.text = netTypeText + " 信号加速中"
                            topHolder.levelSubText.text = ResourceUtils.getString(R.string.net_speed)
                            topHolder.netSafeText.text = ResourceUtils.getString(R.string.safe_test_text)
                            // The level slot shows the current traffic text from TrafficUtils, not
                            // a percentage.
                            topHolder.levelText.text = TrafficUtils.getInstance().trafficText
                            topHolder.boostButton.text = ResourceUtils.getString(R.string.item_wifi_top_boost)
                            topHolder.stateIcon.setBackgroundColor(Color.WHITE)
                            topHolder.stateIcon.setImageResource(R.drawable.mobile_state)
                            
                            // The cast requires the mobile_state drawable to be an animation list,
                            // or it throws ClassCastException. It starts only when not already
                            // running, so a rebind does not restart the animation.
                            val animationDrawable = topHolder.stateIcon.drawable as AnimationDrawable
                            if (!animationDrawable.isRunning) {
                                animationDrawable.start()
                            }
                            
                            topHolder.boostButton.setBackgroundResource(R.drawable.bg_circular_wifi_button)
                            topHolder.boostLayout.setBackgroundResource(R.drawable.bg_wifi_top_boost)
                            // State 5 sends the boost button to feature 15 and the safety area to
                            // feature 16. The name and level areas get null listeners, which
                            // clears any left by state 1.
                            topHolder.boostButton.setOnClickListener(MoveClickListener(callback, topHolder))
                            topHolder.safeLayout.setOnClickListener(SafeClickListener(callback, topHolder))
                            topHolder.nameLayout.setOnClickListener(null)
                            topHolder.topLevelLayout.setOnClickListener(null)
                        }
                    }
                }
                2 -> {
                    val cleanHolder = baseHolder as CleanHolder
                    // Each of the three actions gets a new listener that holds this holder, whose
                    // context is used for the launch.
                    cleanHolder.boostText.setOnClickListener(BoostClickListener(callback, cleanHolder))
                    cleanHolder.coolText.setOnClickListener(CoolClickListener(callback, cleanHolder))
                    cleanHolder.deepCleanText.setOnClickListener(ClearClickListener(callback, cleanHolder))
                }
                3 -> {
                    val wifiItemHolder = baseHolder as WifiItemHolder
                    // A missing scan result sets null, which TextView shows as empty text.
                    wifiItemHolder.nameText.text = wifiBean.scanResult?.SSID
                    
                    // Only exact values are matched: 80 picks level_2, 30 picks level_1, and any
                    // other value, such as 55, picks level_3.
                    val level = wifiBean.level
                    val drawable = ResourceUtils.getDrawable(
                        when (level) {
                            80 -> R.drawable.icon_wifi_level_2
                            30 -> R.drawable.icon_wifi_level_1
                            else -> R.drawable.icon_wifi_level_3
                        }
                    )
                    wifiItemHolder.nameText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
                    
                    // The connect label is shown only when SettingsUtils.filter returns non-empty
                    // text for the SSID and that SSID is not the one WifiHelper reports as
                    // connected. A null scan result or SSID leaves the label as the last bind set
                    // it.
                    val scanResult = wifiBean.scanResult
                    if (scanResult != null) {
                        val ssid = scanResult.SSID
                        if (ssid != null) {
                            val filterText = SettingsUtils.filter(ssid)
                            if (!filterText.isNullOrEmpty() && WifiHelper.getConnectedSsid() != ssid) {
                                setVisible(wifiItemHolder.connectText)
                            } else {
                                setGone(wifiItemHolder.connectText)
                            }
                        }
                    }
                    
                    // A new listener on each bind holds the current bean, so a recycled row acts
                    // on the network it now shows.
                    wifiItemHolder.itemView.setOnClickListener(WifiItemClickListener(callback, wifiBean, wifiItemHolder))
                }
                // This card has no data to bind and only wires the enable-Wi-Fi action.
                4 -> {
                    (baseHolder as LostHolder).openWifiText.setOnClickListener(OpenWifiBarClickListener)
                }
                5 -> {
                    val adHolder = baseHolder as AdHolder
                    val adContainer = adHolder.adContainer
                    // The slot starts hidden and is shown only once an ad view is actually placed
                    // in it.
                    setGone(adContainer)
                    
                    // Ads are cached by adapter position, so scrolling back to a position reuses
                    // its view instead of asking for a new ad.
                    val adView = mAdMap[position]
                    if (adView != null) {
                        (adView.parent as? ViewGroup)?.removeView(adView)
                        // Clears any ad that this recycled holder showed for another position.
                        adContainer.removeAllViews()
                        adContainer.addView(adView)
                        setVisible(adContainer)
                    } else {
                        val adManager = MediationFactory.getInstance().getModel(AdManager::class.java)
                        // The child count is checked right after showAd returns true. Only a view
                        // present at that moment is stored, as the first child, for this position.
                        if (adManager.showAd("view_ad_main", adContainer) && adContainer.childCount > 0) {
                            mAdMap[position] = adContainer[0]
                            setVisible(adContainer)
                        }
                    }
                }
            }
        }
    }

    /**
     * Every view is looked up once when the holder is built. A missing id therefore fails on
     * construction, because these properties are non-null, and binding needs no further lookups.
     */
    class WifiTopHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val stateText: TextView = itemView.findViewById(R.id.item_tv_wifi_state)
        val wifiNameText: TextView = itemView.findViewById(R.id.item_tv_wifi_name)
        val stateIcon: ImageView = itemView.findViewById(R.id.item_iv_wifi_state)
        val boostLayout: LinearLayout = itemView.findViewById(R.id.item_rel_boost)
        val levelLayout: LinearLayout = itemView.findViewById(R.id.item_lin_level)
        val tipText: TextView = itemView.findViewById(R.id.item_tv_wifi_tip)
        val lottieView: LottieAnimationView = itemView.findViewById(R.id.lottie_view)
        val boostButton: TextView = itemView.findViewById(R.id.tv_wifi_boost)
        val levelText: TextView = itemView.findViewById(R.id.item_tv_wifi_level)
        val speedLayout: LinearLayout = itemView.findViewById(R.id.item_top_test_speed)
        val safeLayout: LinearLayout = itemView.findViewById(R.id.item_top_net_safe)
        val nameLayout: LinearLayout = itemView.findViewById(R.id.item_lin_wifi_name)
        val topLevelLayout: LinearLayout = itemView.findViewById(R.id.item_top_wifi_level)
        val levelSubText: TextView = itemView.findViewById(R.id.item_tv_wifi_level_sub_text)
        val netSafeText: TextView = itemView.findViewById(R.id.item_top_tv_net_safe)
        val subTitleText: TextView = itemView.findViewById(R.id.item_tv_sub_title)
        val menuIcon: ImageView = itemView.findViewById(R.id.item_iv_menu)
        val permissionIcon: ImageView = itemView.findViewById(R.id.item_iv_permission)
    }

    /**
     * Holds the network name, which also carries the signal icon, and the connect label.
     */
    class WifiItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameText: TextView = itemView.findViewById(R.id.item_tv_wifi_name)
        val connectText: TextView = itemView.findViewById(R.id.item_tv_connect)
    }

    /**
     * Holds the three action texts of the clean card.
     */
    class CleanHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val deepCleanText: TextView = itemView.findViewById(R.id.item_tv_deep_clean)
        val boostText: TextView = itemView.findViewById(R.id.item_tv_boost)
        val coolText: TextView = itemView.findViewById(R.id.item_tv_cool)
    }

    /**
     * The ad view is added to this frame, never to the item layout itself.
     */
    class AdHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val adContainer: FrameLayout = itemView.findViewById(R.id.item_fl_ad)
    }

    /**
     * Holds only the text that turns Wi-Fi on.
     */
    class LostHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val openWifiText: TextView = itemView.findViewById(R.id.tv_open_wifi)
    }

    /**
     * The gate skips the action only when a callback exists and reports itself not clickable. A
     * null callback always lets the click through, after the click has been tracked.
     */
    private class AccelerateClickListener(private val callback: WifiListCallback?, val holder: WifiTopHolder) : View.OnClickListener {
        override fun onClick(v: View?) {
            ViewClickAgent.trackClick(v)
            if (callback != null && !callback.isClickable()) {
                return
            }
            Analytics.onEvent("acceleration")
            val boostModel = CMWifiFactory.getInstance().getModel(BoostModel::class.java)
            // The launch runs inside runAction's callback. It uses the holder's item context,
            // feature number 11 and the source "main", which are the same number and source used
            // by the top card's tip switch.
            boostModel.runAction(object : Callbacks.Callback<FeatureLauncher> {
                override fun onCallback(launcher: FeatureLauncher) {
                    launcher.launch(holder.itemView.context, 11, "main")
                }
            })
        }
    }

    /**
     * Same gate as the other clean-card actions, then launches feature 3 with the source "main".
     */
    private class BoostClickListener(private val callback: WifiListCallback?, val holder: CleanHolder) : View.OnClickListener {
        override fun onClick(v: View?) {
            ViewClickAgent.trackClick(v)
            if (callback != null && !callback.isClickable()) {
                return
            }
            Analytics.onEvent("boost")
            val boostModel = CMWifiFactory.getInstance().getModel(BoostModel::class.java)
            boostModel.runAction(object : Callbacks.Callback<FeatureLauncher> {
                override fun onCallback(launcher: FeatureLauncher) {
                    launcher.launch(holder.itemView.context, 3, "main")
                }
            })
        }
    }

    /**
     * Has no clickable gate and hands the tap to onTopClick. With a null callback, the click is
     * only tracked.
     */
    private class CallbackClickListener(private val callback: WifiListCallback?) : View.OnClickListener {
        override fun onClick(v: View?) {
            ViewClickAgent.trackClick(v)
            callback?.onTopClick()
        }
    }

    /**
     * Whether feature 0 is on or off, the launch below uses feature 0 with the source "main".
     */
    private class ClearClickListener(private val callback: WifiListCallback?, val holder: CleanHolder) : View.OnClickListener {
        override fun onClick(v: View?) {
            ViewClickAgent.trackClick(v)
            if (callback != null && !callback.isClickable()) {
                return
            }
            Analytics.onEvent("clear")
            val featureSwitch = CMWifiFactory.getInstance().getModel(FeatureSwitch::class.java)
            if (featureSwitch.isFeatureOn(0)) {
                val boostModel = CMWifiFactory.getInstance().getModel(BoostModel::class.java)
                boostModel.runAction(object : Callbacks.Callback<FeatureLauncher> {
                    override fun onCallback(launcher: FeatureLauncher) {
                        launcher.launch(holder.itemView.context, 0, "main")
                    }
                })
            } else {
                val boostModel = CMWifiFactory.getInstance().getModel(BoostModel::class.java)
                boostModel.runAction(object : Callbacks.Callback<FeatureLauncher> {
                    override fun onCallback(launcher: FeatureLauncher) {
                        launcher.launch(holder.itemView.context, 0, "main")
                    }
                })
            }
        }
    }

    private class CoolClickListener(private val callback: WifiListCallback?, val holder: CleanHolder) : View.OnClickListener {
        override fun onClick(v: View?) {
            ViewClickAgent.trackClick(v)
            if (callback != null && !callback.isClickable()) {
                return
            }
            Analytics.onEvent("cool")
            val boostModel = CMWifiFactory.getInstance().getModel(BoostModel::class.java)
            boostModel.runAction(object : Callbacks.Callback<FeatureLauncher> {
                override fun onCallback(launcher: FeatureLauncher) {
                    launcher.launch(holder.itemView.context, 2, "main")
                }
            })
        }
    }

    /**
     * Opens WifiInfoActivity with mode 1, the same target as SignalClickListener, but logs the
     * "details" event.
     */
    private class DetailsClickListener(private val callback: WifiListCallback?, val holder: WifiTopHolder) : View.OnClickListener {
        override fun onClick(v: View?) {
            ViewClickAgent.trackClick(v)
            if (callback != null && !callback.isClickable()) {
                return
            }
            Analytics.onEvent("details")
            WifiInfoActivity.start(holder.itemView.context, 1)
        }
    }

    /**
     * Stateless, so a single shared object serves every holder. It only tracks the click.
     */
    private object EmptyClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            ViewClickAgent.trackClick(v)
        }
    }

    /**
     * Used only by network state 5, and launches feature 15.
     */
    private class MoveClickListener(private val callback: WifiListCallback?, val holder: WifiTopHolder) : View.OnClickListener {
        override fun onClick(v: View?) {
            ViewClickAgent.trackClick(v)
            if (callback != null && !callback.isClickable()) {
                return
            }
            Analytics.onEvent("move")
            val boostModel = CMWifiFactory.getInstance().getModel(BoostModel::class.java)
            boostModel.runAction(object : Callbacks.Callback<FeatureLauncher> {
                override fun onCallback(launcher: FeatureLauncher) {
                    launcher.launch(holder.itemView.context, 15, "main")
                }
            })
        }
    }

    /**
     * Serves the Wi-Fi-off card. It behaves the same as OpenWifiClickListener, which serves the
     * top card in state 3.
     */
    private object OpenWifiBarClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            ViewClickAgent.trackClick(v)
            Analytics.onEvent("wifi_open")
            WifiHelper.enableWifi()
        }
    }

    /**
     * Has no callback gate, so the tap always logs "wifi_open" and asks WifiHelper to enable
     * Wi-Fi.
     */
    private object OpenWifiClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            ViewClickAgent.trackClick(v)
            Analytics.onEvent("wifi_open")
            WifiHelper.enableWifi()
        }
    }

    /**
     * Has no gate and hands the tap to permissionClick when a callback is present.
     */
    private class PermissionClickListener(private val callback: WifiListCallback?) : View.OnClickListener {
        override fun onClick(v: View?) {
            ViewClickAgent.trackClick(v)
            callback?.permissionClick()
        }
    }

    /**
     * Used only by network state 1, and launches feature 14.
     */
    private class RubbingClickListener(private val callback: WifiListCallback?, val holder: WifiTopHolder) : View.OnClickListener {
        override fun onClick(v: View?) {
            ViewClickAgent.trackClick(v)
            if (callback != null && !callback.isClickable()) {
                return
            }
            Analytics.onEvent("rubbing")
            val boostModel = CMWifiFactory.getInstance().getModel(BoostModel::class.java)
            boostModel.runAction(object : Callbacks.Callback<FeatureLauncher> {
                override fun onCallback(launcher: FeatureLauncher) {
                    launcher.launch(holder.itemView.context, 14, "main")
                }
            })
        }
    }

    /**
     * Used only by network state 5, and launches feature 16.
     */
    private class SafeClickListener(private val callback: WifiListCallback?, val holder: WifiTopHolder) : View.OnClickListener {
        override fun onClick(v: View?) {
            ViewClickAgent.trackClick(v)
            if (callback != null && !callback.isClickable()) {
                return
            }
            Analytics.onEvent("safe")
            val boostModel = CMWifiFactory.getInstance().getModel(BoostModel::class.java)
            boostModel.runAction(object : Callbacks.Callback<FeatureLauncher> {
                override fun onCallback(launcher: FeatureLauncher) {
                    launcher.launch(holder.itemView.context, 16, "main")
                }
            })
        }
    }

    /**
     * Wired to the level area in state 1. It opens the same screen as the details listener, with
     * mode 1.
     */
    private class SignalClickListener(private val callback: WifiListCallback?, val holder: WifiTopHolder) : View.OnClickListener {
        override fun onClick(v: View?) {
            ViewClickAgent.trackClick(v)
            if (callback != null && !callback.isClickable()) {
                return
            }
            Analytics.onEvent("signal")
            WifiInfoActivity.start(holder.itemView.context, 1)
        }
    }

    /**
     * Opens the speed-test screen directly, without going through BoostModel.
     */
    private class SpeedTestClickListener(private val callback: WifiListCallback?, val holder: WifiTopHolder) : View.OnClickListener {
        override fun onClick(v: View?) {
            ViewClickAgent.trackClick(v)
            if (callback != null && !callback.isClickable()) {
                return
            }
            Analytics.onEvent("velocity")
            val context = holder.itemView.context
            val intent = Intent(context, WifiTestSpeedActivity::class.java)
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context
            // that is not an Activity. Without the flag, startActivity throws.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    /**
     * Holds the bean it was bound with, so the click uses that row's scan result even if the
     * holder has been rebound since.
     */
    private class WifiItemClickListener(private val callback: WifiListCallback?, val wifiBean: WifiBean, val holder: WifiItemHolder) : View.OnClickListener {
        override fun onClick(v: View?) {
            ViewClickAgent.trackClick(v)
            if (callback != null && !callback.isClickable()) {
                return
            }
            Analytics.onEvent("wifi_list")
            val beanScanResult = wifiBean.scanResult
            // Without a scan result, the click is only tracked and logged, and no screen opens.
            if (beanScanResult != null) {
                val connectModel = CMWifiFactory.getInstance().getModel(ConnectModel::class.java)
                // The scan result is stored in ConnectModel before WifiInfoActivity is started in
                // mode 2.
                connectModel.setScanResult(beanScanResult)
                WifiInfoActivity.start(holder.itemView.context, 2)
            }
        }
    }
}
