/*
 * Lists the user's auto tasks, one row per MyInfo.AutoListBean, and holds the action run for each
 * task type. onBindViewHolder fills a row from the bean's baseConfig, or from the first drainage
 * entry for TO_DOWNLOADS tasks. It then sets fresh click listeners built with the bean, this
 * adapter, the holder and the position. handleTaskClick first opens a due reward. Otherwise it
 * switches on baseConfig.taskId to jump to another screen, start a reward screen, load an ad or
 * hand a download to the single OnDownloadListener.
 */
package com.seltalia.gnews.adapter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.seltalia.gnews.R
import com.seltalia.gnews.ad.express.ExpressAdLoader
import com.seltalia.gnews.ad.interstitial.GroMoreInterstitialManager
import com.seltalia.gnews.manager.AppTryPlayManager
import com.seltalia.gnews.manager.DownloadApkManager
import com.seltalia.gnews.manager.VoiceRedEnvelopeManager
import com.seltalia.gnews.mvp.model.MyInfo
import com.seltalia.gnews.mvp.model.StationDrainageBean
import com.seltalia.gnews.ui.activitys.AwardActivity
import com.seltalia.gnews.ui.activitys.MainActivity
import com.seltalia.gnews.ui.activitys.RedAwardActivity
import com.seltalia.gnews.utils.ConfigStore
import com.seltalia.gnews.utils.JumpActivityUtils
import com.seltalia.gnews.utils.PackageUtils
import com.seltalia.gnews.utils.ToastUtils
import app.core.base.manager.AppManager
import lib.common.base.tools.json.JsonUtils

/**
 * context inflates the rows and checks installed packages, and a null items list shows no rows.
 */
class AutoTaskAdapter(
    private val context: Context,
    private var items: List<MyInfo.AutoListBean>? = null
) : RecyclerView.Adapter<AutoTaskAdapter.TaskViewHolder>() {

    /**
     * Returns the reward flag so the caller can stop: when a reward is due, the reward screen
     * opens instead of the task's own action.
     */
    private fun openRewardIfDue(bean: MyInfo.AutoListBean.BaseConfigBean): Boolean {
        if (bean.isRewardDiStatus) {
            ExpressAdLoader.release("")
            val activity = AppManager.getAppManager().currentActivity
            val intent = Intent(activity, AwardActivity::class.java)
            val bundle = Bundle()
            // Coins come from rcoin and coupons from di, under the same extra keys the reward
            // launches in handleTaskClick use; diCarrierType is passed as the carrier type.
            bundle.putInt("main_cur_coin", bean.rcoin)
            bundle.putInt("main_cur_coupons", bean.di)
            bundle.putString("main_carrier_type", bean.diCarrierType)
            intent.putExtras(bundle)
            AppManager.getAppManager().currentActivity.startActivity(intent)
        }
        return bean.isRewardDiStatus
    }

    internal fun handleTaskClick(bean: MyInfo.AutoListBean) {
        // A pending reward takes priority, so the task action below is skipped on this click.
        if (openRewardIfDue(bean.baseConfig)) return
        val activity = AppManager.getAppManager().currentActivity
        // taskId picks the action, and an id not listed falls to the toast at the end. Several ids
        // only forward a task name to JumpActivityUtils.
        when (bean.baseConfig.taskId) {
            "TO_CPD" -> JumpActivityUtils.jump("TO_CPD",activity)
            "TO_DOWNLOADS" -> {
                // Only the first drainage entry is used. A null or empty list leaves item null,
                // and a null status matches no branch, so the click does nothing.
                var item: StationDrainageBean? = null
                if ((bean.otherConfig.list?.size ?: 0) > 0) {
                    item = bean.otherConfig.list?.get(0)
                }
                // Status 0 requests a download, 1 opens the reward screen, 2 does nothing, and 3
                // opens the app if installed or requests a download.
                when (item?.status) {
                    0 -> {
                        // Without usage access the user is only guided to grant it; no download is
                        // requested on this click.
                        if (!PackageUtils.hasUsageAccess()) {
                            AppTryPlayManager.showUsageRecordDialog(AppManager.getAppManager().currentActivity)
                            return
                        } else {
                            listener?.onDownloadRequested(item)
                        }
                    }

                    1 -> {
                        val bundle = Bundle()
                        // item cannot be null here because a null item has a null status and never
                        // reaches this branch.
                        bundle.putInt("main_cur_coin", item!!.coin)
                        bundle.putString(
                            "main_carrier_type",
                            "FIRSTDOWNLOADS"
                        )
                        // Unlike openRewardIfDue, this passes no coupon count. The reward screen
                        // gets the entry's coin, FIRSTDOWNLOADS as the carrier type, and the
                        // entry's key.
                        bundle.putString("main_extra_id", item.key)
                        val intent = Intent(activity, AwardActivity::class.java)
                        intent.putExtras(bundle)
                        // Express ads are released just before the reward screen starts, as in
                        // every reward launch here.
                        ExpressAdLoader.release("")
                        activity.startActivity(intent)
                    }

                    2 -> {
                    }

                    3 -> {
                        if (!PackageUtils.hasUsageAccess()) {
                            AppTryPlayManager.showUsageRecordDialog(AppManager.getAppManager().currentActivity)
                            return
                        } else {
                            // Non-null for the same reason as in the status 1 branch.
                            if (PackageUtils.isInstalled(context, item!!.pkg)) {
                                // An installed package leads to the usage record settings for that
                                // pkg instead of a download, and a missing one goes to the
                                // download listener.
                                AppTryPlayManager.openUsageRecordSettings(item.pkg)
                            } else {
                                listener?.onDownloadRequested(
                                    item
                                )
                            }
                        }
                    }
                }
            }

            "BAIDU_NEWS" -> JumpActivityUtils.jump("BAIDU_NEWS",activity)
            "BAIDU_COIN" -> JumpActivityUtils.jump("BAIDU_NEWS",activity)
            "VEDIO" -> {
                // Runs only while the completed count is below the max. For example, 3 of 3 shows
                // the toast instead.
                if (bean.baseConfig.runingComplete < bean.baseConfig.runingMax) {
                    // The interstitial load is only requested here; nothing waits for it before
                    // the reward screen starts.
                    GroMoreInterstitialManager.getInstance().requestLoad(activity, "SENCEFULL_PRE")
                    ExpressAdLoader.release("")
                    val bundle = Bundle()
                    bundle.putString("main_carrier_type", "CHALLENGE_VEDIO")
                    val currentActivity  = AppManager.getAppManager().currentActivity
                    // With no current activity no screen starts, but the ad load and release above
                    // have already run.
                    if(currentActivity != null){
                        // The Intent takes the activity read at the start of the click as its
                        // context, while the current activity read again just above starts it.
                        val intent = Intent(activity, RedAwardActivity::class.java)
                        intent.putExtras(bundle)
                        currentActivity.startActivity(intent)
                    }
                } else {
                    ToastUtils.show("今日已完成，请明日再来")
                }
            }

            "APP_VEDIO" -> {
                // Unlike VEDIO, this has no daily limit check. The coin and di amounts come from
                // otherConfig and go to the reward screen.
                GroMoreInterstitialManager.getInstance().requestLoad(activity, "SENCEFULL_PRE")
                ExpressAdLoader.release("")
                val bundle = Bundle()
                bundle.putInt("main_cur_coin", bean.otherConfig.coin)
                bundle.putInt("main_cur_coupons", bean.otherConfig.di)
                bundle.putString("main_carrier_type", "APP_VEDIO")
                val currentActivity  = AppManager.getAppManager().currentActivity
                if(currentActivity != null){
                    val intent = Intent(activity, RedAwardActivity::class.java)
                    intent.putExtras(bundle)
                    currentActivity.startActivity(intent)
                }
            }

            "APP_HIGH_ACTIVITY" -> JumpActivityUtils.jump(
                "APP_HIGH_ACTIVITY",
                activity,
                bean.otherConfig.status.toString(),
                bean.otherConfig.coin
            )

            "TO_VOICE" -> {
                // No screen is started here; coin and di are passed straight to the manager.
                VoiceRedEnvelopeManager
                    .loadRedBagAd(bean.otherConfig.coin, bean.otherConfig.di)
            }


            "TO_DOUDOU" -> JumpActivityUtils.jump("TO_DOUDOU",activity)
            "TO_MOKU" -> JumpActivityUtils.jump("TO_MOKU",activity)
            "TO_TURN" -> JumpActivityUtils.jump("TO_TURN",activity)
            "VEDIO_RED",
            "VEDIO_RED_MINI" -> {
                // 使用 Handler 来处理跳转和刷新操作
                try {
                    // Any exception, including from a null current activity, is swallowed, so the
                    // click then does nothing.
                    val activity  = AppManager.getAppManager().currentActivity
                    // The activity used here is the one read just above, which shadows the one
                    // from the start of the click.
                    val homeActivity = Intent(activity, MainActivity::class.java)
                    AppManager.getAppManager().currentActivity.startActivity(homeActivity)
                    // startActivity is asynchronous, so only a MainActivity already on the stack
                    // is found. Otherwise mainActivity stays null and the runnable does nothing.
                    val activityStack = AppManager.getActivityStack()
                    var mainActivity: MainActivity? = null
                    // The loop stops at the first MainActivity in the stack's order.
                    for (act in activityStack) {
                        if (act is MainActivity) {
                            mainActivity = act
                            break
                        }
                    }
                    // 创建一个 Handler
                    val handler = Handler(Looper.getMainLooper())
                    // 创建一个 Runnable 任务
                    val itemClickRunnable = MainRefreshRunnable(mainActivity)

                    // 延迟200毫秒后执行任务
                    handler.postDelayed(itemClickRunnable, 200)
                } catch (e: Exception) {
                    // 忽略异常
                }
            }
            else -> ToastUtils.show("活动未配置")
        }
    }


    /**
     * Null until setListener is called; download requests are dropped until then.
     */
    private var listener: OnDownloadListener? = null

    interface OnDownloadListener {
        /**
         * The shown callers always pass a non-null item.
         */
        fun onDownloadRequested(item: StationDrainageBean?)
    }

    /**
     * All these ids must exist in item_fragment_adapter_task. A missing id returns null, and
     * assigning it to these non-null properties throws.
     */
    inner class TaskViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(R.id.item_task_title)
        val moneyView: TextView = itemView.findViewById(R.id.item_task_money)
        val couponsView: TextView = itemView.findViewById(R.id.item_task_coupons)
        val progressView: TextView = itemView.findViewById(R.id.item_task_progress)
        val taskButton: TextView = itemView.findViewById(R.id.item_task)
        val contentView: TextView = itemView.findViewById(R.id.item_task_content)
        val progressBar: ProgressBar = itemView.findViewById(R.id.item_task_pb)
        val rootView: FrameLayout = itemView.findViewById(R.id.ll_task_root)
    }


    /**
     * Listeners are rebuilt on every bind so a recycled holder acts on its current bean.
     */
    override fun onBindViewHolder(holder: TaskViewHolder, position: Int) {
        // With items set to null but no refresh yet, a bind can still arrive, and the row then
        // keeps whatever it showed before.
        val list = items ?: return
        val paint = holder.titleView.paint
        // Set on every bind, since the title view may be a recycled one.
        paint.isFakeBoldText = true
        // position must lie within the current list, so a shorter list set without a refresh
        // cannot be indexed here.
        val bean: MyInfo.AutoListBean? = list[position]
        // A null entry returns before the listeners are set, so the row keeps the text and click
        // listeners of the bean it showed before.
        if (bean == null) return

        // The button and the whole row both run the same task handling.
        holder.taskButton.setOnClickListener(
            TaskItemClickListener(
                bean,
                this,
                holder,
                position
            )
        )

        // Both listeners capture the position at bind time together with the bean and holder.
        holder.rootView.setOnClickListener(
            TaskButtonClickListener(
                bean,
                this,
                holder,
                position
            )
        )

        // Download tasks take their text from the first drainage entry; all other tasks use
        // baseConfig.
        if (bean.baseConfig.taskId.equals("TO_DOWNLOADS")) {
            // Download rows get their title, content, button and money from the entry. Their
            // coupon text is not set, so it keeps what the recycled view showed.
            bindDrainageTask(holder, bean)
        } else {
            holder.titleView.text = bean.baseConfig.title
            // baseConfig.context is the row's description text.
            holder.contentView.text = bean.baseConfig.context
            holder.taskButton.text = bean.baseConfig.buttonText
            holder.moneyView.text = bean.baseConfig.coinText
            holder.couponsView.text = bean.baseConfig.diText
        }

        // The bar shows only when max is positive. For example, max 5 and complete 2 shows a 2 of
        // 5 bar.
        if (bean.baseConfig.runingMax > 0) {
            holder.progressBar.visibility = View.VISIBLE
            holder.progressBar.max = bean.baseConfig.runingMax
            // ProgressBar clamps progress to max, so 7 complete of 5 shows a full bar.
            holder.progressBar.progress = bean.baseConfig.runingComplete
            holder.progressView.visibility = View.VISIBLE
            holder.progressView.text = bean.baseConfig.runingText
        } else {
            // A max of 0 or less hides both the bar and its text.
            holder.progressBar.visibility = View.GONE
            holder.progressView.visibility = View.GONE
        }
    }

    private fun bindDrainageTask(holder: TaskViewHolder, bean: MyInfo.AutoListBean) {
        val size = bean.otherConfig?.list?.size ?: 0
        // An empty or missing list leaves every view as it was, including the texts from a
        // recycled row.
        if (size > 0) {
            val item = bean.otherConfig?.list?.get(0)
            holder.titleView.text = item?.title
            // Every bind of a status 3 entry overwrites the stored "DRAINAGE" JSON. For example,
            // {"pkgName":pkg,"seconds":"30","pkgKey":key}, with seconds stored as a string.
            if (item?.status == 3) {
                val drainage: MutableMap<String, String> = HashMap()
                drainage["pkgName"] = item.pkg
                drainage["seconds"] = item.seconds.toString()
                drainage["pkgKey"] = item.key
                // Only status 3 entries are written, so other statuses leave the JSON stored by an
                // earlier bind in place.
                ConfigStore.getInstance().putString("DRAINAGE", JsonUtils.toJson(drainage))
            }
            // Null or empty text hides the content line instead of showing an empty one.
            if (!TextUtils.isEmpty(item?.context)) {
                holder.contentView.text = item?.context
                holder.contentView.visibility = View.VISIBLE
            } else {
                holder.contentView.visibility = View.GONE
            }

            // The install label needs both a downloaded APK and status 0. A null pkg is looked up
            // as an empty name.
            if (DownloadApkManager.getInstance().isApkDownloaded(item?.pkg ?: "") && item?.status == 0) {
                holder.taskButton.visibility = View.VISIBLE
                holder.taskButton.text = "去安装"
            } else {
                // Visibility here follows baseConfig.buttonText, while the text shown comes from
                // the entry's buttonText.
                if (TextUtils.isEmpty(bean.baseConfig.buttonText)) {
                    holder.taskButton.visibility = View.GONE
                } else {
                    holder.taskButton.visibility = View.VISIBLE
                    holder.taskButton.text = item?.buttonText
                }
            }

            holder.moneyView.text = item?.coinText

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TaskViewHolder {
        // Inflates with the adapter's context and attachToRoot false, since RecyclerView adds the
        // row itself.
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.item_fragment_adapter_task, parent, false)
        return TaskViewHolder(view)
    }

    /**
     * Replaces any earlier listener; only one is kept.
     */
    fun setListener(listener: OnDownloadListener) {
        this.listener = listener
    }

    override fun getItemCount(): Int {
        // Reads the current list each time, so after setItems the count changes at once, even
        // before any refresh.
        return if (items == null) 0 else items!!.size
    }


    /**
     * Does not notify the RecyclerView, so the caller must trigger a refresh.
     */
    fun setItems(items: List<MyInfo.AutoListBean>?) {
        this.items = items
    }

}
