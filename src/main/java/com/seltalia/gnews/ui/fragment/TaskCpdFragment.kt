/*
 * Runs a grid of install-for-coins tasks. showCpd sets how many ad batches to expect, and
 * uploadAllIps issues one uploadIp call per expected batch. Each showCpdModel, onCpdEmpty,
 * onAdsLoaded or onFailed callback bumps a counter; once the last batch is in, fetchTaskList
 * filters and deduplicates the collected tasks and shows them. Tapping a tile moves it through
 * numeric states: a reward dialog starts an APK download through DownloadApkManager, an
 * InstallBroadcastWatcher catches the install, and onResume checks usage time via
 * AppTryPlayManager to mark the task activated or open AwardActivity. Each download, install and
 * activation step is reported to the coral DownloadProcess, or for other tasks to the tracker
 * URLs, Umeng and AdReportManager. Every download and install callback reads the adapter's
 * selectedPosition to find the task in progress.
 */
package com.seltalia.gnews.ui.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.seltalia.gnews.R
import com.seltalia.gnews.WenshuApplication
import com.seltalia.gnews.ad.download.CoralDownload
import com.seltalia.gnews.ad.express.ExpressAdLoader
import com.seltalia.gnews.common.watch.InstallBroadcastWatcher
import com.seltalia.gnews.config.AppConfig
import com.seltalia.gnews.config.AppSwitchConfig
import com.seltalia.gnews.presenter.CpdPresenter
import com.seltalia.gnews.mvp.view.CpdView
import com.seltalia.gnews.manager.AppTryPlayManager
import com.seltalia.gnews.manager.DownloadApkManager
import com.seltalia.gnews.manager.TaskManager
import com.seltalia.gnews.mvp.model.CpdBean
import com.seltalia.gnews.mvp.model.SydCpdListBean
import com.seltalia.gnews.mvp.model.TzTaskBean
import com.seltalia.gnews.adapter.listener.OnItemChildClickListener
import com.seltalia.gnews.adapter.TaskAdapter
import com.seltalia.gnews.ui.activitys.AwardActivity
import com.seltalia.gnews.ui.activitys.TaskCpdActivity
import com.seltalia.gnews.ui.fragment.base.BaseFragment
import com.seltalia.gnews.ui.widgets.DialogListener
import com.seltalia.gnews.ui.widgets.TaskCpdDialog
import com.seltalia.gnews.ui.widgets.TaskDialog
import com.seltalia.gnews.utils.ConfigStore
import com.seltalia.gnews.utils.LogUtil
import com.seltalia.gnews.utils.PackageUtils
import com.seltalia.gnews.utils.SpaceItemDecoration
import com.seltalia.gnews.utils.async.AsyncTaskRunner
import com.seltalia.gnews.utils.async.BackgroundTask
import com.seltalia.tanzhi.AdReportManager
import com.seltalia.umeng.UmengReporter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.tz.sdk.coral.ad.CoralAD
import com.tz.sdk.coral.callback.h5.DownloadProcess

/**
 * Serves as presenter view, refresh listener, coral download callback, tile click listener and APK
 * download listener, so all of these paths change the same taskList, counters and task states held
 * here.
 */
class TaskCpdFragment : BaseFragment(), CpdView, OnRefreshListener, CoralDownload.DownloadCallback, OnItemChildClickListener, DownloadApkManager.DownloadListener {

    private var adapter: TaskAdapter? = null

    private var taskDialog: TaskDialog? = null
    private var taskCpdDialog: TaskCpdDialog? = null
    private var coralDownload: CoralDownload? = null
    private var downloadProcess: DownloadProcess? = null
    /**
     * Limits checkPendingActivation to opening the partial-trial award screen once; it is cleared
     * again whenever a state-0 tile is tapped.
     */
    private var awardShown = false
    /**
     * Coin amounts shown in the dialogs and passed to AwardActivity. showCpd always sets shCpdCoin
     * to 0 and cpdCoin from coinSyd.
     */
    private var shCpdCoin = 0
    private var cpdCoin = 0
    /**
     * Expected batch counts set in showCpd. coralTotal is set to 0 there, so sydTotal alone
     * decides how many uploadIp calls are made.
     */
    private var coralTotal = 0
    private var sydTotal = 0
    /**
     * Number of batch callbacks received so far. Each callback compares this count with its total
     * to detect the last batch.
     */
    @Volatile
    private var coralLoaded = 0
    @Volatile
    private var sydLoaded = 0
    private var installWatcher: InstallBroadcastWatcher? = null

    private val tag = TaskCpdFragment::class.java.simpleName

    private val taskPresenter by lazy {
        CpdPresenter()
    }

    /**
     * Backing list handed to TaskAdapter. It is only changed in place with clear, add and addAll,
     * so the adapter keeps seeing it. fetchTaskList reads it on an IO thread.
     */
    private val taskList: MutableList<TzTaskBean> = ArrayList()

    /**
     * Read once from ConfigStore on first use and sent with every uploadIp call.
     */
    private val outNetIp by lazy {
        ConfigStore.getInstance().getString("out_net_ip")
    }

    /**
     * -1 until showCpd has run; showRewardDialog and onResume do nothing while it holds that
     * value. 0 means no usage time is required before activation.
     */
    private var needSeconds = -1

    /**
     * Issues one coral load per outstanding batch. For example, coralTotal 3 with coralLoaded 1
     * gives two loadAd calls, whose results arrive in onAdsLoaded or onFailed.
     */
    private fun preloadCoralAds() {
        repeat(coralTotal - coralLoaded) {
            coralDownload?.loadAd(true)
        }
    }

    /**
     * Stops the refresh spinner, redraws every tile and toggles the empty image. Show events are
     * reported each time a non-empty list is displayed, so every refresh reports them again.
     */
    private fun updateTaskView() {
        hideLoading()
        requireView().findViewById<SmartRefreshLayout>(R.id.srl_task).finishRefresh()
        adapter?.notifyDataSetChanged()
        if (taskList.size == 0) {
            requireView().findViewById<ImageView>(R.id.iv_empty).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ImageView>(R.id.iv_empty).visibility = View.GONE
            reportShowEvents()
        }
    }

    private fun releaseInstallWatcher() {
        installWatcher?.stopWatching()
        installWatcher = null
    }

    /**
     * Runs on resume to set the selected task's next state from how long its installed package has
     * been used. It does nothing when there is no adapter, the list is empty, the task is in state
     * 3 or no package name was recorded for it.
     */
    private fun checkPendingActivation() {
        val adapter = adapter ?: return
        val pos = adapter.selectedPosition
        if (taskList.size == 0 || taskList[pos].state == 3) return
        val pkg = taskList[pos].currentPkgName ?: return
        // The watcher is dropped here because currentPkgName is only set once installSuc has
        // already seen the install.
        releaseInstallWatcher()
        // With needSeconds 0, returning to the fragment is enough. Activation is reported only
        // when the task is not already in state 2, so repeated resumes report it once.
        if (needSeconds == 0) {
            // 不做试玩逻辑
            if (taskList[pos].isShCpd && taskList[pos].state != 2) {
                downloadProcess?.reportAppActivated()
            } else if (!taskList[pos].isShCpd && taskList[pos].state != 2) {
                taskList[pos].trackerBean?.apply {
                    UmengReporter.report(WenshuApplication.getContext(), AdReportManager.EventType.EVENT_TYPE_SYD_CMT_IMP_ACTIVATION.name)
                    AdReportManager.report("", System.currentTimeMillis(),"", "", AdReportManager.EventType.EVENT_TYPE_SYD_CMT_IMP_ACTIVATION.value)
                    LogUtil.d("CPD -> activation")
                    taskPresenter.reportUrl(this.activation[0])
                }
            }
            taskList[pos].state = 2
            adapter.notifyItemChanged(pos)
        } else if (AppTryPlayManager.isTrialAllowed(pkg, needSeconds)) {
            if (taskList[pos].isShCpd && taskList[pos].state != 2) {
                downloadProcess?.reportAppActivated()
            } else if (!taskList[pos].isShCpd && taskList[pos].state != 2) {
                taskList[pos].trackerBean?.apply {
                    LogUtil.d("CPD -> activation")
                    UmengReporter.report(WenshuApplication.getContext(), AdReportManager.EventType.EVENT_TYPE_SYD_CMT_IMP_ACTIVATION.name)
                    AdReportManager.report("", System.currentTimeMillis(),"", "", AdReportManager.EventType.EVENT_TYPE_SYD_CMT_IMP_ACTIVATION.value)
                    taskPresenter.reportUrl(this.activation[0])
                }
            }
            taskList[pos].state = 2
            adapter.notifyItemChanged(pos)
        } else if (AppTryPlayManager.isTrialAllowed(pkg, 5)) {
            if (awardShown) return
            awardShown = true
            taskList[pos].state = 4
            adapter.notifyItemChanged(adapter.selectedPosition)
            val bundle = Bundle()
            bundle.putInt("main_cur_coin", 0)
            bundle.putString("main_carrier_type", if (taskList[pos].isShCpd) "CPD" else "CPD_SYD")
            openActivity(AwardActivity::class.java, bundle)
        } else {
            // Neither check passed, so the task goes back to state 1 and the next tap opens usage
            // settings again.
            taskList[pos].state = 1
            adapter.notifyItemChanged(adapter.selectedPosition)
        }

    }

    /**
     * Keeps at most one watcher. The null check stops repeated ad clicks or download starts from
     * registering another receiver.
     */
    private fun startInstallWatch() {
        if (requireActivity().isFinishing) return
        if (installWatcher != null) return
        installWatcher = InstallBroadcastWatcher(mContext, object : InstallBroadcastWatcher.PackageInstallListener {
            // The installed package name is attached to whichever task is selected; it is not
            // compared with the task's expected package.
            override fun installSuc(packname: String?) {
                try {
                    taskDialog?.dismiss()
                    taskCpdDialog?.dismiss()
                    val adapter = this@TaskCpdFragment.adapter ?: return
                    val pos = adapter.selectedPosition
                    taskList[pos].currentPkgName = packname
                    taskList[pos].state = 1
                    adapter.notifyItemChanged(pos)
                    // Coral tasks record the app in TaskManager, with the title falling back to
                    // the description and then an empty string, and report through
                    // DownloadProcess.
                    if (taskList[pos].isShCpd) {
                        TaskManager.getInstance().saveInstalledApp(packname,
                                taskList[pos].title ?: taskList[pos].description ?: "",
                                taskList[pos].icon)
                        downloadProcess?.reportInstallSuccess(false)
                    } else {
                        // Other tasks report install start and install finish together here, since
                        // only the finished install is observed. Each report uses the first URL of
                        // its tracker list.
                        taskList[pos].trackerBean?.apply {

                            UmengReporter.report(WenshuApplication.getContext(), AdReportManager.EventType.EVENT_TYPE_SYD_CMT_IMP_INSTALL_START.name)
                            AdReportManager.report("", System.currentTimeMillis(),"", "", AdReportManager.EventType.EVENT_TYPE_SYD_CMT_IMP_INSTALL_START.value)
                            LogUtil.d("CPD -> install_start")
                            taskPresenter.reportUrl(this.install_start[0])
                            UmengReporter.report(WenshuApplication.getContext(), AdReportManager.EventType.EVENT_TYPE_SYD_CMT_IMP_INSTALL_FINISH.name)
                            AdReportManager.report("", System.currentTimeMillis(),"", "", AdReportManager.EventType.EVENT_TYPE_SYD_CMT_IMP_INSTALL_FINISH.value)
                            LogUtil.d("CPD -> install_finish")
                            taskPresenter.reportUrl(this.install_finish[0])
                        }

                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }).apply {
            startWatching(mContext)
        }
    }

    /**
     * Sends one show report per non-coral task that has a tracker, using the first show URL.
     */
    private fun reportShowEvents() {
        taskList.forEach {
            if (!it.isShCpd) {
                it.trackerBean?.apply {
                    LogUtil.d("")
                    UmengReporter.report(WenshuApplication.getContext(), AdReportManager.EventType.EVENT_TYPE_SYD_CMT_IMP_SHOW.name)
                    AdReportManager.report("", System.currentTimeMillis(),"", "", AdReportManager.EventType.EVENT_TYPE_SYD_CMT_IMP_SHOW.value)
                    taskPresenter.reportUrl(this.show[0])
                }
            }

        }
    }

    private fun initListener() {
        requireView().findViewById<SmartRefreshLayout>(R.id.srl_task).setOnRefreshListener(this)
    }

    /**
     * Shares the activity layout, so the views looked up by id below come from activity_task.
     */
    override fun getLayoutId(): Int = R.layout.activity_task

    /**
     * Builds a three-column grid with 10dp spacing. The adapter wraps taskList itself, so later
     * list changes appear after the notify calls.
     */
    private fun initView() {
        val layoutManager = GridLayoutManager(activity, 3)
        requireView().findViewById<RecyclerView>(R.id.recy_task).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.recy_task).addItemDecoration(SpaceItemDecoration(3,
                SpaceItemDecoration.dp2px(10f)))
        adapter = TaskAdapter(taskList, activity!!)
        requireView().findViewById<RecyclerView>(R.id.recy_task).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.recy_task).setItemViewCacheSize(10)
        adapter?.setOnItemChildClickListener(this)
    }

    /**
     * Coral tasks open TaskDialog with the stored ad object. Other tasks open TaskCpdDialog, whose
     * button reports the click tracker and starts the APK download with this fragment as download
     * listener.
     */
    private fun showRewardDialog(position: Int) {
        if (needSeconds == -1) {
            return
        }
        if (taskList[position].isShCpd) {
            taskDialog = TaskDialog(requireActivity()).also { it.show() }
            taskDialog?.setData(taskList[position].coralAd, needSeconds, shCpdCoin)
        } else {
            taskCpdDialog = TaskCpdDialog(requireActivity(), object : DialogListener() {
                override fun onClick(view: View?) {

                    taskList[position].trackerBean?.apply {
                        LogUtil.d("CPD -> clikc")
                        UmengReporter.report(WenshuApplication.getContext(), AdReportManager.EventType.EVENT_TYPE_SYD_CMT_IMP_CLICK.name)
                        taskPresenter.reportUrl(this.clikc[0])
                        AdReportManager.report("", System.currentTimeMillis(),"", "", AdReportManager.EventType.EVENT_TYPE_SYD_CMT_IMP_CLICK.value)
                    }
                    DownloadApkManager.getInstance().setDownloadListener(this@TaskCpdFragment)
                    DownloadApkManager.getInstance().downloadApkNamed(requireActivity(), taskList[position].app_url, taskList[position].downLoadPkgName)
                }
            })
            taskCpdDialog?.setData(taskList[position].title, taskList[position].description,
                    taskList[position].icon, needSeconds, cpdCoin)
            taskCpdDialog?.show()
        }
    }

    /**
     * Builds the visible list off the UI thread. Every coral task is kept. Another task is kept
     * only if its package name is non-empty, that package is not installed, and no earlier kept
     * non-coral task has the same package. For example, A and B with package x plus C with an
     * empty package yields only A. The result replaces taskList on the UI thread.
     */
    private fun fetchTaskList() {
        AsyncTaskRunner.execute(object : BackgroundTask<List<TzTaskBean>>() {
            override fun doInIOThread() {
                val tList = mutableListOf<TzTaskBean>()
                var distinct = false
                taskList.forEach { spTaskBean ->
                    if (spTaskBean.isShCpd) {
                        tList.add(spTaskBean)
                    } else {
                        // skip tasks whose package is already in the list
                        distinct = false
                        tList.forEach { sydTaskBean ->
                            LogUtil.d(sydTaskBean.title)
                            if (!sydTaskBean.isShCpd && !spTaskBean.isShCpd) {
                                if (sydTaskBean.downLoadPkgName == spTaskBean.downLoadPkgName) distinct = true
                            }
                        }
                        if (!distinct && !TextUtils.isEmpty(spTaskBean.downLoadPkgName) &&
                                !AppSwitchConfig.getInstance().isInstalled(spTaskBean.downLoadPkgName)) {
                            tList.add(spTaskBean)
                        }
                    }
                }
                setT(tList)
                return
            }

            // taskList is swapped and the view refreshed on the UI thread, after the background
            // filtering has finished.
            override fun doInUIThread() {
                taskList.clear()
                taskList.addAll(getT())
                updateTaskView()
            }
        })
    }

    private fun uploadOutNetIp() {
        LogUtil.d(tag, "")
        taskPresenter.uploadIp(outNetIp)
    }

    /**
     * Issues one upload per outstanding batch, for example two calls for sydTotal 2 and sydLoaded
     * 0. showCpdModel and onCpdEmpty then count the batches as they arrive.
     */
    private fun uploadAllIps() {
        repeat(sydTotal - sydLoaded) {
            uploadOutNetIp()
        }
    }

    /**
     * A coral ad click closes its dialog and starts watching for the install it may lead to.
     */
    override fun onAdClicked() {
        taskDialog?.dismiss()
        startInstallWatch()
    }

    /**
     * Starts each load from the presenter's config: it stores the trial seconds and coin amounts
     * and sets the batch totals. With no batches it shows the empty state and may notify
     * TaskCpdActivity; otherwise it resets the counters and list. Because coralTotal is 0 here,
     * any positive sydTotal leads to uploadAllIps.
     */
    override fun showCpd(data: CpdBean) {
        needSeconds = data.needSeconds
        shCpdCoin = 0
        cpdCoin = data.coinSyd
        coralTotal = 0
        sydTotal = data.CPD_SYD
        if (coralTotal + sydTotal <= 0) {
            taskList.clear()
            hideLoading()
            updateTaskView()
            if (AppConfig.notifyEmptyCpd) {
                (activity as TaskCpdActivity).showCpdEmpty()
            }
            return
        }
        coralLoaded = 0
        sydLoaded = 0
        taskList.clear()
        if (sydTotal > 0) uploadAllIps()
        else updateTaskView()
    }

    /**
     * Pull-to-refresh drops the install watcher and reloads the config, so the whole flow restarts
     * at showCpd.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        releaseInstallWatcher()
        taskPresenter.loadTasks()
    }

    /**
     * A failed coral batch counts like a loaded one. The post-increment compares the old value, so
     * with coralTotal 2 the second callback (old value 1) is treated as the last.
     */
    override fun onFailed() {
        if (coralLoaded++ >= coralTotal - 1) {
            if (sydTotal == 0 || sydLoaded >= sydTotal) {
                fetchTaskList()
            } else {
                uploadAllIps()
            }
        }
    }

    /**
     * An empty or failed batch still counts toward sydTotal, so the list is built from whatever
     * batches did arrive.
     */
    override fun onCpdEmpty() {
        LogUtil.d(tag, "syd getCpdModelFail")
        if (sydLoaded++ >= sydTotal - 1) {
            if (coralTotal == 0 || coralLoaded >= coralTotal) {
                fetchTaskList()
            } else {
                preloadCoralAds()
            }
        }
        LogUtil.d(tag, "syd getCpdModelFail $sydLoaded")
    }

    /**
     * Each coral ad becomes a coral task that keeps the ad object for TaskDialog.
     */
    override fun onAdsLoaded(list: List<CoralAD>?) {
        LogUtil.d(tag, "shanhu onLoadSuccess times")
        list?.forEach {
            val task = TzTaskBean(it.icon, it.title, it.description, true, shCpdCoin, 0, null)
            task.coralAd = it
            taskList.add(task)
        }
        // Same completion check as onFailed. With coralTotal 0, the first callback already counts
        // as the last, since 0 >= -1.
        if (coralLoaded++ >= coralTotal - 1) {
            LogUtil.d(tag, "shanhu onLoadSuccess")
            if (sydTotal == 0 || sydLoaded >= sydTotal) {
                fetchTaskList()
            } else {
                uploadAllIps()
            }
        }
    }

    /**
     * Only materials with both an APK name and a download URL become tasks. Each keeps its
     * tracker, which every later report for that task uses.
     */
    override fun showCpdModel(dataBean: SydCpdListBean.DataBean) {
        dataBean.materials.forEach {
            if (!TextUtils.isEmpty(it.app_apk_name)
                    && !TextUtils.isEmpty(it.app_url)) {
                val taskBean = TzTaskBean(it.icons,
                        it.description, it.title, false,
                        cpdCoin,
                        0, it.app_apk_name).apply {
                    app_url = it.app_url
                    trackerBean = it.tracker
                }
                taskList.add(taskBean)
            }
        }


        // With sydTotal 1, the first reply (old value 0 >= 0) is the last. fetchTaskList then runs
        // unless coral batches are still outstanding.
        if (sydLoaded++ >= sydTotal - 1) {
            if (coralTotal == 0 || coralLoaded >= coralTotal) {
                fetchTaskList()
            } else {
                preloadCoralAds()
            }
        }
        LogUtil.d(tag, "$sydLoaded")
    }

    /**
     * The presenter is attached before loadTasks, and the views and adapter exist before any
     * callback can reach updateTaskView.
     */
    override fun initData() {
        taskPresenter.attachView(this)
        coralDownload = CoralDownload()
        coralDownload?.setListener(this)
        initView()
        initListener()


        taskPresenter.loadTasks()

    }

    /**
     * Before super, it clears the coral listener, the stored process, the running download, the
     * install watcher and the presenter's reference to this view.
     */
    override fun onDestroy() {
        coralDownload?.clearListener()
        downloadProcess = null
        DownloadApkManager.getInstance().cancelDownload()
        releaseInstallWatcher()
        taskPresenter.detachView()
        super.onDestroy()
    }

    /**
     * Dialogs close once the download begins. The selected task decides whether the start is
     * reported to DownloadProcess or to its tracker, and the install watcher starts so the later
     * install is caught.
     */
    override fun onDownloadStart() {
        taskDialog?.dismiss()
        taskCpdDialog?.dismiss()
        val pos = adapter!!.selectedPosition
        if (taskList[pos].isShCpd) {
            downloadProcess?.reportDownloadStart(false)
        } else {
            LogUtil.d("CPD -> onDownloadStart")
            taskList[pos].trackerBean?.apply {
                UmengReporter.report(WenshuApplication.getContext(), AdReportManager.EventType.EVENT_TYPE_SYD_CMT_IMP_DOWNLOAD_START.name)
                AdReportManager.report("", System.currentTimeMillis(),"", "", AdReportManager.EventType.EVENT_TYPE_SYD_CMT_IMP_DOWNLOAD_START.value)
                taskPresenter.reportUrl(this.download_start[0])
            }

        }

        startInstallWatch()
    }

    /**
     * Reports the finished download for the selected task; the installed state is set later by the
     * install watcher.
     */
    override fun onDownloadSuccess(path: String) {
        val pos = adapter!!.selectedPosition
        if (taskList[pos].isShCpd) {
            downloadProcess?.reportDownloadSuccess(path, false)
        } else {
            LogUtil.d("CPD -> onDownloadSuccess")
            taskList[pos].trackerBean?.apply {
                UmengReporter.report(WenshuApplication.getContext(), AdReportManager.EventType.EVENT_TYPE_SYD_CMT_IMP_DOWNLOAD_SUCCESS.name)
                AdReportManager.report("", System.currentTimeMillis(),"", "", AdReportManager.EventType.EVENT_TYPE_SYD_CMT_IMP_DOWNLOAD_SUCCESS.value)
                taskPresenter.reportUrl(this.download_finish[0])
            }
        }
    }

    /**
     * Hiding and showing the fragment are mapped onto pause and resume, so switching back to it
     * runs checkPendingActivation again.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        if (hidden) {
            onPause()
        } else {
            onResume()
        }
        super.onHiddenChanged(hidden)
    }

    /**
     * Resumes any install waiting on a permission, then checks the selected task once config has
     * loaded; exceptions are logged and do not escape.
     */
    override fun onResume() {
        super.onResume()
        DownloadApkManager.getInstance().resumeInstallAfterPermission()
        try {
            if (needSeconds != -1) {
                checkPendingActivation()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtil.e(Unit)
        }
    }

    /**
     * Acts on the tapped task's state. 0 requires usage access before the reward dialog opens; 1
     * and 4 open usage settings for the installed package or reset to 0 if it is missing; 2 opens
     * AwardActivity with the coin amount and finishes the activity; 3 shows a done message. States
     * 1, 2 and 4 use the adapter's selectedPosition rather than position.
     */
    override fun onItemChildClick(view: View?, position: Int) {
        when (taskList[position].state) {
            0 -> {
                awardShown = false
                if (PackageUtils.hasUsageAccess()) {
                    showRewardDialog(position)
                } else {
                    AppTryPlayManager.showUsageRecordDialog(requireActivity())
                }
            }
            1 -> {
                adapter?.let { ada ->
                    val pkgName = taskList[ada.selectedPosition].currentPkgName
                    if (pkgName == null) {
                        showToast("任务异常，请重试~")
                        taskList[ada.selectedPosition].state = 0
                        ada.notifyItemChanged(ada.selectedPosition)
                    } else {
                        if (PackageUtils.isInstalled(activity!!,
                                        pkgName)) {
                            AppTryPlayManager.openUsageRecordSettings(pkgName)
                        } else {
                            showToast("未找到当前APP、可能被卸载，请重试~")
                            taskList[ada.selectedPosition].state = 0
                            ada.notifyItemChanged(ada.selectedPosition)
                        }
                    }
                }
            }
            2 -> {
                ExpressAdLoader.release("")
                val bundle = Bundle()
                adapter?.let {
                    if (taskList[it.selectedPosition].isShCpd) {
                        bundle.putInt("main_cur_coin", shCpdCoin)
                        bundle.putString("main_carrier_type", "CPD")
                    } else {
                        bundle.putInt("main_cur_coin", cpdCoin)
                        bundle.putString("main_carrier_type", "CPD_SYD")
                    }
                }
                openActivity(AwardActivity::class.java, bundle)
                activity?.finish()
            }
            3 -> {
                showToast("当前任务已完成，试试其他任务吧！")
            }
            4 -> {
                adapter?.let { ada ->
                    val pkgName = taskList[ada.selectedPosition].currentPkgName
                    if (pkgName == null) {
                        showToast("任务异常，请重试~")
                        taskList[ada.selectedPosition].state = 0
                        ada.notifyItemChanged(ada.selectedPosition)
                    } else {
                        if (PackageUtils.isInstalled(activity!!,
                                        pkgName)) {
                            AppTryPlayManager.openUsageRecordSettings(pkgName)
                        } else {
                            showToast("未找到当前APP、可能被卸载，请重试~")
                            taskList[ada.selectedPosition].state = 0
                            ada.notifyItemChanged(ada.selectedPosition)
                        }
                    }
                }
            }
            else -> {
            }
        }
    }

    /**
     * Coral SDK download requests are routed through DownloadApkManager, and the process is kept
     * so later download and install events can be reported back to it.
     */
    override fun onDownloadRequested(process: DownloadProcess?) {
        downloadProcess = process
        val url = process!!.downloadUrl
        val pkg = process.packageName
        DownloadApkManager.getInstance().setDownloadListener(this)
        DownloadApkManager.getInstance().downloadApkNamed(requireActivity(), url, pkg)
    }
    /**
     * Left empty; download and install progress is followed through DownloadApkManager and the
     * install watcher instead.
     */
    override fun onActivated() { }
    override fun onDownloaded(path: String?) { }
    override fun onInstalled() { }
    override fun onDownloading() { }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
