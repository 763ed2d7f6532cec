/*
 * Runs the task screen: it shows balances, a week of sign-in progress and a list of tasks, and it
 * tracks app-install tasks. The presenter is attached in initData and detached in onDestroy.
 * onResume and pull-to-refresh ask it for user info, logging in first when there is no user id,
 * and showMyInfo then requests task data, which showUserTask stores as ad settings. Presenter
 * callbacks act only while AppConfig.currentTab is 2 and the activity is not finishing. An install
 * task from the list goes through the presenter to showDrainage, which starts a download and an
 * InstallWatcher. When the install is seen, the watcher reports it and may save a "DRAINAGE"
 * record, which handleDrainage checks on later resumes.
 */
package com.seltalia.gnews.ui.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.seltalia.gnews.R
import com.seltalia.gnews.common.watch.InstallWatcher
import com.seltalia.gnews.config.AppConfig
import com.seltalia.gnews.presenter.TasksPresenter
import com.seltalia.gnews.mvp.view.DrainageView
import com.seltalia.gnews.adapter.SignWeekAdapter
import com.seltalia.gnews.adapter.AutoTaskAdapter
import com.seltalia.gnews.manager.DownloadApkManager
import com.seltalia.gnews.mvp.model.MyInfo
import com.seltalia.gnews.mvp.model.StationDrainageBean
import com.seltalia.gnews.mvp.model.UserTaskMsgBean
import com.seltalia.gnews.mvp.model.WeekMsg
import com.seltalia.gnews.ui.activitys.CouponsRecordActivity
import com.seltalia.gnews.ui.activitys.WithdrawActivity
import com.seltalia.gnews.ui.activitys.WrapperActivity
import com.seltalia.gnews.ui.fragment.base.BaseFragment
import com.seltalia.gnews.ui.widgets.seekbar.BubbleUtils
import com.seltalia.gnews.utils.SpanUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import lib.core.app.common.helper.ClickFilter
import lib.common.base.tools.json.JsonUtils

/**
 * 主页 - 任务
 *
 */
class TasksFragment : BaseFragment(), DrainageView, View.OnClickListener, OnRefreshListener {

    /**
     * The presenter is created lazily on first use in initData and then kept until detachView in
     * onDestroy.
     */
    private val tasksPresenter by lazy {
        TasksPresenter()
    }

    private var taskAdapter: AutoTaskAdapter? = null
    private var signAdapter: SignWeekAdapter? = null
    private var installWatcher: InstallWatcher? = null
    /**
     * These hold the package and key from the latest showDrainage, so the install callback reports
     * the key of the task being watched.
     */
    private var pkgName = ""
    private var pkgKey = ""

    private fun initView() {
        requireView().findViewById<SmartRefreshLayout>(R.id.srl_task_item).setOnRefreshListener(this)
        requireView().findViewById<RelativeLayout>(R.id.ll_tasks_drawcash).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_task_sign).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.ll_task_coupons).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_task_sign).setOnClickListener(this)
        // setupLists creates the adapters. Until it runs, the safe calls in showMyInfo and
        // updateSignView do nothing because both adapters are still null.
        setupLists()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_main_tasks
    }

    override fun initData() {
        tasksPresenter.attachView(this)
        initView()

    }


    override fun hideProgress() {
        // The guard drops callbacks that arrive while another main tab is shown or while the
        // activity is closing. Here the refresh ends as failed, and showMyInfo ends it as
        // successful.
        if (AppConfig.currentTab == 2 && activity != null && !requireActivity().isFinishing) {
            requireView().findViewById<SmartRefreshLayout>(R.id.srl_task_item).finishRefresh(false)
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun showMyInfo(info: MyInfo?) {
        if (AppConfig.currentTab == 2 && activity != null && !requireActivity().isFinishing) {
            requireView().findViewById<SmartRefreshLayout>(R.id.srl_task_item).finishRefresh(true)
            // Task data is requested after every user-info result that passes the guard, so
            // showUserTask follows showMyInfo.
            tasksPresenter.loadUserTaskMsg()
            requireView().findViewById<TextView>(R.id.tv_task_sign_hint).text =
                "还需连续签到${365 - info?.complete!!}天，直接到账"
            val tvTaskGold = requireView().findViewById<TextView>(R.id.tv_task_gold)
            val sbTaskGold = SpanUtils()
            sbTaskGold.append(info.userMsg.cash.toString() + "")
            sbTaskGold.setFontSize(BubbleUtils.sp2px(24))
            sbTaskGold.append(info.userMsg?.coin.toString() + "")
            sbTaskGold.setForegroundColor(ContextCompat.getColor(requireContext(), R.color.color_626262))
            sbTaskGold.setFontSize(BubbleUtils.sp2px(12))
            tvTaskGold.text = sbTaskGold.create()
            val tvTaskCoupons = requireView().findViewById<TextView>(R.id.tv_task_coupons)
            val sbCoupons = SpanUtils()
            sbCoupons.append(info.userMsg?.diamonds.toString() + "")
            sbCoupons.setFontSize(BubbleUtils.sp2px(24))
            sbCoupons.append("")
            sbCoupons.setForegroundColor(ContextCompat.getColor(requireContext(), R.color.color_626262))
            sbCoupons.setFontSize(BubbleUtils.sp2px(12))
            tvTaskCoupons.text = sbCoupons.create()
            taskAdapter?.setItems(info.autoList)
            // This notifies the RecyclerView's adapter, which is the taskAdapter installed in
            // setupLists.
            requireView().findViewById<RecyclerView>(R.id.recy_tasks).adapter?.notifyDataSetChanged()
            updateSignView(info.weekComplete, info.weekMsg)
        }
    }

    override fun onClick(v: View?) {
        // ClickFilter drops rapid repeats keyed by the view id. The network check that follows
        // stops any navigation while offline.
        if (ClickFilter.isFastClick(v?.id)) {
            return
        }
        if(!com.seltalia.library.net.netstatus.NetUtils.isNetworkAvailable(context)){
            showToast("")
            return
        }
        when(v?.id) {
            R.id.ll_tasks_drawcash -> {
                openActivity(WithdrawActivity::class.java)
            }
            R.id.ll_task_sign -> {
                val bundle = Bundle()
                // Both sign-in views open the same wrapper screen with wrapper_type 4.
                bundle.putInt("wrapper_type", 4)
                openActivity(WrapperActivity::class.java, bundle)
            }
            R.id.ll_task_coupons -> {
                openActivity(CouponsRecordActivity::class.java)
            }
            R.id.tv_task_sign -> {
                val bundle = Bundle()
                bundle.putInt("wrapper_type", 4)
                openActivity(WrapperActivity::class.java, bundle)
            }
            else -> {}
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The watcher is stopped before the presenter is detached, so no install callback reaches
        // the presenter afterwards.
        stopWatcher()
        tasksPresenter.detachView()
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }


    override fun onResume() {
        super.onResume()
        // This refresh runs only while tab 2 is current. onHiddenChanged calls onResume directly
        // when the fragment is shown again.
        if (AppConfig.currentTab == 2) {
            val srlTaskItem =
                view?.findViewById<SmartRefreshLayout>(R.id.srl_task_item)
            // This reuses ClickFilter, keyed on the refresh layout's id, to throttle resumes that
            // come close together, such as a show followed by a real lifecycle resume.
            if (ClickFilter.isFastClick(srlTaskItem?.id)) {
                return
            }

            val userManager = com.seltalia.gnews.manager.UserManager.getInstance()
            if (!TextUtils.isEmpty(userManager.getUserId())) {
                tasksPresenter.loadMyInfo()
            } else {
                tasksPresenter.loginAndLoadMyInfo()
            }
            // Each qualifying resume checks whether a saved install record can now be reported.
            handleDrainage()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        if (hidden) {
            // Switching main tabs hides and shows fragments without a real pause or resume, so the
            // callbacks are called by hand to run the same refresh logic.
            onPause()
        } else {
            onResume()
        }
        super.onHiddenChanged(hidden)
    }

    /**
     * This uses the same login-or-load choice as onResume, but without the tab check or the
     * throttle.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        val userManager = com.seltalia.gnews.manager.UserManager.getInstance()

        if (!TextUtils.isEmpty(userManager.getUserId())) {
            tasksPresenter.loadMyInfo()
        } else {
            tasksPresenter.loginAndLoadMyInfo()
        }
    }

    override fun showUserTask(data: UserTaskMsgBean) {
        if (AppConfig.currentTab == 2 && activity != null && !requireActivity().isFinishing) {
            // videoSurplus is updated only when both rule objects are present; otherwise it keeps
            // its earlier value.
            if (data.vedioRules != null) {
                if (data.vedioRules.gromorE_VEDIO != null) {
                    AppConfig.videoSurplus = data.vedioRules.gromorE_VEDIO.surplus
                }
            }
            com.seltalia.gnews.manager.AdConfigManager.videoRateInVideoAndFull = data.vedioRateInVedioAndFull
            com.seltalia.gnews.manager.AdConfigManager.cashOutInsertScreenRate = data.cashOutInsertScreenRate
            // The ad rates, app id, ad codes and flags from the task data are all stored through
            // AdConfigManager.
            com.seltalia.gnews.manager.AdConfigManager.saveAdConfig(
                data.gromoreAppid,
                data.gromoreAdcodes
            )
            com.seltalia.gnews.manager.AdConfigManager.saveGromoreFlags(data.gromoreFlagBean)

        }
    }

    override fun showDrainage(bean: StationDrainageBean?) {
        // The key and package go into fields so the install callback reports this task.
        pkgKey = bean?.key ?: ""
        pkgName = bean?.pkg ?: ""
        DownloadApkManager.getInstance()
            .downloadApkNamed(requireActivity(), bean?.downloadUrl ?: "", pkgName)
        // startWatcher builds a watcher only when none exists, so the old one is stopped first.
        // Otherwise the earlier watcher, and the bean it captured, would stay in use.
        stopWatcher()
        startWatcher(bean)
    }

    private fun handleDrainage() {
        // This reads the JSON record written by the install callback for a task that needs a trial
        // period.
        val drainage = com.seltalia.gnews.utils.ConfigStore.getInstance().getString("DRAINAGE")
        if (!TextUtils.isEmpty(drainage)) {
            val map = JsonUtils.fromJson(
                drainage,
                HashMap::class.java
            ) as Map<String, Any?>
            val pkgName = map["pkgName"] as String
            // stored as "30" by the task list and as a number (read back as 30.0) by the watcher
            val seconds = map["seconds"]?.toString()?.toDoubleOrNull()?.toInt() ?: 0
            val pkgKey = map["pkgKey"] as String
            // When the trial check passes, the install is reported and the record is removed, so
            // it is reported once. When the check fails, the record stays and is checked again on
            // the next resume.
            val canPlay =
                com.seltalia.gnews.manager.AppTryPlayManager.isTrialAllowed(pkgName, seconds)
            if (canPlay) {
                tasksPresenter.reportDrainage("FIRSTDOWNLOADS", "1", pkgKey)
                com.seltalia.gnews.utils.ConfigStore.getInstance().remove("DRAINAGE")
            }
        }
    }

    private fun setupLists() {
        requireView().findViewById<RecyclerView>(R.id.recy_tasks).addItemDecoration(
            com.seltalia.gnews.utils.SpaceItemDecoration(
                DividerItemDecoration.VERTICAL,
                com.seltalia.gnews.utils.SpaceItemDecoration.dp2px(10f)
            )
        )
        // Up to 10 off-screen task rows are kept bound, so scrolling back does not rebind them.
        requireView().findViewById<RecyclerView>(R.id.recy_tasks).setItemViewCacheSize(10)
        taskAdapter = AutoTaskAdapter(mContext)

        requireView().findViewById<RecyclerView>(R.id.recy_tasks).apply {
            adapter = taskAdapter
            taskAdapter?.setListener(object : AutoTaskAdapter.OnDownloadListener {
                override fun onDownloadRequested(bean: StationDrainageBean?) {
                    // The carrier type, the key and the bean itself go to the presenter, with
                    // missing values passed as empty strings.
                    tasksPresenter.requestDrainage(bean?.carrierType ?: "",bean?.key ?: "", bean)
                }
            })
        }

        requireView().findViewById<RecyclerView>(R.id.rv_task_sign).apply {
            // Seven columns give one cell for each day of the week.
            layoutManager = GridLayoutManager(mContext, 7)
            // The sign adapter starts with no week data and zero days; updateSignView fills it
            // after each user-info result.
            signAdapter = SignWeekAdapter(mContext, null, 0)
            adapter = signAdapter
        }
    }

    private fun stopWatcher() {
        installWatcher?.stopWatching()
        // The field is cleared so that the next startWatcher builds a new watcher instead of
        // skipping.
        installWatcher = null
    }

    private fun startWatcher(b: StationDrainageBean?) {
        val activity: Activity = requireActivity()
        if (activity.isFinishing) {
            return
        }
        if (installWatcher == null) {
            // The listener captures the bean b, so its seconds and key are the ones saved when the
            // install is seen.
            installWatcher = InstallWatcher(mContext, object : InstallWatcher.ServiceInstallListener {
                override fun installSuc(pkgName: String?) {
                    if (pkgName != null) {
                        try {
                            val carrierType = if ((b?.seconds ?: 0) > 0) "" else ""
                            if ("3".equals(carrierType)) {
                                val map = HashMap<String, Any?>()
                                map["pkgName"] = this@TasksFragment.pkgName
                                // The seconds value is stored as a number, which is why
                                // handleDrainage parses it through toString.
                                map["seconds"] = b?.seconds ?: 0
                                map["pkgKey"] = b?.key
                                com.seltalia.gnews.utils.ConfigStore.getInstance().putString("DRAINAGE", JsonUtils.toJson(map))
                            }
                            tasksPresenter.reportDrainage(
                                "FIRSTDOWNLOADS",
                                carrierType,
                                pkgKey
                            )
                            // The watcher stops after the first reported install, so each watcher
                            // reports at most once. If an exception is thrown before this line,
                            // the watcher keeps running.
                            stopWatcher()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            })
            installWatcher?.start<InstallWatcher>()
        }
    }

    private fun updateSignView(
        data: Int,
        list: List<WeekMsg>?
    ) {
         // The week entries and the completed-day count are set before one full redraw of the
         // grid.
         signAdapter?.updateWeekData(list)
         signAdapter?.updateSignDays(data)
        view?.findViewById<RecyclerView>(R.id.rv_task_sign)?.adapter?.notifyDataSetChanged()
    }
}
