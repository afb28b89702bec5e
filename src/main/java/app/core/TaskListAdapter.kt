/*
 * Binds a RecyclerView list that mixes section titles (type 99) with task rows. Each task row's
 * icon, subtitle, tag, coin text and click action depend on its type. Margins and rounded
 * backgrounds are placed by arithmetic on data.size minus toolManager.taskList().size. Clicks
 * route types 1 to 3 to a URL, a wheel screen or a cash alert. Types 11 to 14 open
 * CourseAnimActivity and then ask toolManager to confirm removal. After that confirmation and a
 * TreasureModel check, the matching row is deleted, and in one case the first row as well.
 */
package app.core

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import android.text.SpannableString
import com.alvaza.chargebao.bean.TaskBean
import com.alvaza.chargebao.main.alert.HomeTakeCashAlert
import com.alvaza.chargebao.main.anim.CourseAnimActivity
import com.alvaza.chargebao.main.webview.BigWheelActivity
import com.alvaza.wifi.pal.R
import kotlin.random.Random

class TaskListAdapter(mode: Int = 1) : ItemAdapter<TaskBean>() {


    /**
     * This must stay declared above the init block: initializers run in declaration order, so init
     * would otherwise see it uninitialized.
     */
    private val taskManager = MyFactory.getInstance().create(GameLauncher::class.java)

    init {
        // Only failures reach the user, as a toast of msg. Status updates are ignored.
        taskManager.addListener(object : TaskResultListener {
            override fun onResult(success: Boolean, msg: String) {
                if (!success) {
                    msg.showToast()
                }
            }

            override fun onStatus(status: Int) {
            }

        })
    }

    /**
     * Supplies the tool task list, coin config and removal confirmation. Its list size drives the
     * row-position arithmetic in binding and removal.
     */
    private val toolManager = MyFactory.getInstance().create(WelfareModel::class.java)

    override fun getLayoutId(viewType: Int): Int {
        return R.layout.item_mission
    }

    override fun onCreateViewHolder(itemView: View): ItemHolder {
        return TaskViewHolder(itemView)
    }

    inner class TaskViewHolder(itemView: View) : ItemHolder(itemView) {
        val binding = ItemMissionBinding.bind(itemView)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        // The cast holds because onCreateViewHolder only creates TaskViewHolder.
        holder as TaskViewHolder
        val bean = getItem(position)
        // A null bean gives a null type, so the row is treated as an item, and bindItemRow then
        // returns early.
        val type = bean?.type
        // type 99 marks a section title row
        val isTitle  = type == 99
        holder.binding.llTitle.isVisible = isTitle
        holder.binding.llItem.isVisible = !isTitle

        // With 8 rows and 3 tool tasks, dailyCount is 5, so the row at position 4 gets the 14dp
        // top margin.
        val dailyCount = data.size - toolManager.taskList().size
        val lp = holder.itemView.layoutParams as RecyclerView.LayoutParams
        // Every margin, zeros included, is set on each bind because recycled views keep the
        // previous row's values.
        lp.leftMargin = 14.dp
        lp.rightMargin = 14.dp
        lp.topMargin = if (position == dailyCount - 1) 14.dp else 0
        lp.bottomMargin = if (isLastItem(position)) 10.dp else 0
        holder.itemView.layoutParams = lp

        if (isTitle) {
            bindTitleRow(holder, bean, position)
        } else {
            bindItemRow(holder, bean, position)
        }

    }

    private fun isLastItem(position: Int) : Boolean {
        return position == data.size - 1
    }


    @SuppressLint("SetTextI18n")
    private fun bindItemRow(holder: TaskViewHolder, bean: TaskBean?, position: Int) {
        bean ?: return
        val type = bean.type
        // types 11..14 are the built-in tool tasks (clean, boost, battery, cool)
        val isToolTask = type == 11 || type == 12 || type == 13 || type == 14
        // With 8 rows and 3 tool tasks, anchor is 3. That row and the final row get the
        // bottom-rounded background and a visible divider.
        val anchor = data.size - toolManager.taskList().size - 2

        // Both branches set the background and the divider so a recycled view drops the previous
        // row's styling.
        if (position == anchor || isLastItem(position)) {
            holder.itemView.setBackgroundResource(R.drawable.bg_item_battery_bottom)
            holder.binding.viewDivider.show()
        } else {
            holder.binding.viewDivider.hide()
            holder.itemView.setBackgroundColor(Color.WHITE)
        }

        if (isToolTask) {
            val resId = when (type) {
                11 -> R.drawable.ic_main_list_clean
                12 -> R.drawable.ic_main_list_boost
                13 -> R.drawable.ic_main_list_battery
                else -> R.drawable.ic_main_list_cool
            }
            ImageLoader.with(holder.itemView).load(resId).placeholder(R.drawable.ic_launcher).into(holder.binding.ivIcon)
        } else {
            // Non-tool tasks load their icon from icon_url, with the launcher icon as placeholder.
            ImageLoader.with(holder.itemView).loadUrl(bean.icon_url).placeholder(R.drawable.ic_launcher).into(holder.binding.ivIcon)
        }
        holder.binding.tvTitle.text = bean.title.orEmpty()
        holder.binding.tvDesc.text = buildSubtitle(bean)
        holder.binding.tvTag.text = bean.label.orEmpty()
        holder.binding.tvTag.setShown(bean.label.hasText())
        val tagText = holder.binding.tvTag.text
        // This compares the displayed text, so only a label exactly "new" gets the yellow tag; any
        // other text, even an empty hidden tag, gets red.
        val tagBg = if (tagText == "new") R.drawable.shape_tag_yellow else R.drawable.shape_tag_red
        holder.binding.tvTag.setBackgroundResource(tagBg)

        holder.binding.ivCoin.setShown(isToolTask)
        holder.binding.tvCoins.text = buildCoinText(bean.type)

        // Tool tasks show button_txt unchanged, while other tasks prefix it with a plus sign.
        if (isToolTask) {
            holder.binding.tvButton.text = bean.button_txt.orEmpty()
        } else {
            holder.binding.tvButton.text = "+" + bean.button_txt.orEmpty()
        }

        // The listener captures this bind's bean and is replaced on every rebind, so a recycled
        // view acts on its current row.
        holder.binding.llItem.setOnClickListener { v ->
            ViewClickAgent.onViewClick(v)
            ItemTracker.onClick(bean.title)
            // Clicks do nothing unless the view's context is an AppCompatActivity.
            val activity = v.context as? AppCompatActivity ?: return@setOnClickListener
            when (bean.type) {
                1 -> taskManager.openJumpUrl(activity, bean.jump_url)
                2 -> BigWheelActivity.start(v.context, bean.jump_url)
                // The alert receives 60 to 99, because nextInt(40) yields 0 to 39.
                3 -> HomeTakeCashAlert.show(activity, Random.nextInt(40) + 60)
                // Types 11 to 14 pass the course index to both CourseAnimActivity and removeTask:
                // clean 0, boost 1, battery 3, cool 2.
                11 -> {
                    CourseAnimActivity.start(activity, 0, true)
                    removeTask(0, activity)
                    CoinTracker.onClick("clean")
                }
                12 -> {
                    CourseAnimActivity.start(activity, 1, true)
                    removeTask(1, activity)
                    CoinTracker.onClick("boost")
                }
                13 -> {
                    CourseAnimActivity.start(activity, 3, true)
                    removeTask(3, activity)
                    CoinTracker.onClick("battery")
                }
                14 -> {
                    CourseAnimActivity.start(activity, 2, true)
                    removeTask(2, activity)
                    CoinTracker.onClick("cool")
                }
            }
        }

    }

    private fun bindTitleRow(holder: TaskViewHolder, bean: TaskBean?, position: Int) {
        // Title rows use the top-rounded background, and tvName is left unchanged when bean or its
        // title is null.
        holder.itemView.setBackgroundResource(R.drawable.bg_item_battery_top)
        bean?.title?.let { holder.binding.tvName.text = it }
    }

    /**
     * Tool tasks insert sub_title into a type-specific format string and color that part. Other
     * types show sub_title as plain text.
     */
    private fun buildSubtitle(bean: TaskBean): SpannableString {
        val isTool = bean.type == 11 || bean.type == 12 || bean.type == 13 || bean.type == 14
        if (!isTool) {
            return SpannableString(bean.sub_title.orEmpty())
        }
        val ctx = MyFactory.appContext()
        val baseRes = when (bean.type) {
            11 -> R.string.text_clean_content
            12 -> R.string.text_booster_content
            13 -> R.string.text_battery_content
            else -> R.string.text_cool_content
        }
        val ss = SpannableString(ctx.getString(baseRes, bean.sub_title))
        SpannableUtils.setForegroundColor(ss, bean.sub_title.toString(), colorOf(R.color.color_main_clean_subtitle))
        return ss
    }

    private fun buildCoinText(type: Int?): String {
        // The amount comes from the current tool task's coin_config by type. It falls back to 200
        // when the config or the field is null, so type 12 with a null boost shows "+200".
        val config = toolManager.currentToolTask()?.coin_config
        val value = when (type) {
            11 -> config?.clean
            12 -> config?.boost
            13 -> config?.battery
            else -> config?.cool
        } ?: 200
        return "+$value"
    }

    /**
     * type is a course index here, not a task type. Nothing is removed unless toolManager's
     * confirmation callback fires and TreasureModel.canRemove(type) returns true.
     */
    private fun removeTask(type: Int, activity: AppCompatActivity) {
        toolManager.confirmRemove(activity, activity, type) {
            val treasure = MyFactory.getInstance().create(TreasureModel::class.java)
            if (!treasure.canRemove(type)) {
                return@confirmRemove
            }
            // Only the first row whose type matches typeForIndex(type) is removed. When no row
            // matches, data is left unchanged.
            for (i in data.indices) {
                if (data[i].type == typeForIndex(type)) {
                    removeAt(i)
                    Tracker.track("treasure_ct", "removeData:$i")
                    // Once data shrinks to the tool tasks plus two rows, row 0 goes as well: with
                    // 3 tool tasks, dropping to 5 rows removes the first row.
                    if (data.size == toolManager.taskList().size + 2) {
                        removeAt(0)
                    }
                    return@confirmRemove
                }
            }
        }
    }

    // maps a course index (0 clean, 1 boost, 3 battery, else cool) to its task type
    private fun typeForIndex(index: Int): Int? {
        return when (index) {
            0 -> 11
            1 -> 12
            3 -> 13
            else -> 14
        }
    }

}
