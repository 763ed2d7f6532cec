/*
 * Shows a modal dialog that takes a user through a download, install, try-out and reward task
 * described by a TzTaskBean. The task's integer state is the hub: DownloadApkManager callbacks,
 * the InstallWatcher listener, the usage check in refreshDemoTask and the onGdt* methods each
 * rewrite it, refreshUiStatus turns it into a button label and intercept flag, and onClick acts on
 * it. Tasks with isShCpd report progress through a DownloadProcess; the others send named events
 * through a CpdTracker. Callers set the tracker and callback, call loadSuccess before showing, and
 * forward the host activity's resume to activityResume; dismiss resets the state to 0 and cancels
 * any download and watcher.
 */
package com.seltalia.gnews.ui.widgets

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.hjq.toast.ToastUtils
import com.seltalia.gnews.R
import com.seltalia.gnews.ad.download.CpdTracker
import com.seltalia.gnews.common.watch.InstallWatcher
import com.seltalia.gnews.manager.AppTryPlayManager
import com.seltalia.gnews.manager.DownloadApkManager
import com.seltalia.gnews.manager.TaskManager
import com.seltalia.gnews.mvp.model.TzTaskBean
import com.seltalia.gnews.ui.widgets.seekbar.BubbleUtils
import com.seltalia.gnews.utils.LogUtil
import com.seltalia.gnews.utils.PackageUtils
import com.seltalia.gnews.utils.SpanUtils
import com.seltalia.gnews.utils.ViewUtils
import com.tz.sdk.coral.callback.h5.DownloadProcess
import com.tz.sdk.core.ui.ADContainer
import lib.core.base.utils.ImageLoader
import lib.core.app.common.helper.ClickFilter

/**
 * The dialog is its own click listener and, once passed to setProgressListener, receives the
 * download callbacks of the shared DownloadApkManager.
 */
class NewPeopleDialog(
    private val activity: Activity
) : Dialog(activity, R.style.dialog), View.OnClickListener, DownloadApkManager.ProgressListener {

    /**
     * No click listener is set on this button; it only shows the label and download progress,
     * while clicks land on interceptView (id iv).
     */
    private val btnSubmit: ProgressButton
    private val btnFlush: Button
    private val ivClose: ImageView
    private val ivLogo: ImageView
    private val tvTitle: TextView
    private val tvKeepOpenTip: TextView
    /**
     * Its intercept flag is switched in refreshUiStatus, activityResume, getDownloadProcess and
     * the install listener.
     */
    private val interceptView: InterceptView
    private val lp: WindowManager.LayoutParams
    private val tvCashTip: TextView

    /**
     * State codes as used here: 0 idle, -1 downloaded, 1 installed and awaiting the trial, 2
     * reward ready, 4 trial begun but not long enough, 5 and 6 downloading and downloaded on the
     * onGdt* path; state 3 makes refreshDemoTask do nothing.
     */
    private var tzTask: TzTaskBean? = null
    private var mDownloadProcess: DownloadProcess? = null
    private var mOnTryPlayCallback: OnTryPlayCallback? = null
    /**
     * Stays -1 until loadSuccess, and activityResume skips refreshDemoTask while it is -1; 0 means
     * no trial time is needed, and a positive value is shown as seconds in the state-1 label.
     */
    private var needUseTime = -1
    /**
     * Lets state 4 be applied only once per getDownloadProcess call, which resets it to false.
     */
    private var tryTimeOut = false
    private var mInstallWatch: InstallWatcher? = null
    /**
     * Null until setCpdHelper is called; every track call is null-safe, so non-isShCpd tasks
     * report nothing without it.
     */
    private var mCpdHelper: CpdTracker? = null
    private var adContainer: ADContainer
    private var cash = 0.3
    private var gdtFilePath: String?=null
    private var currentTaskType: String? =null

    /**
     * The layout must be set before the findViewById calls. The dialog cannot be cancelled or
     * closed by an outside touch, so it closes through dismiss calls such as the one behind the
     * close icon.
     */
    init {
        setContentView(R.layout.dialog_newpeople)
        lp = window!!.attributes
        lp.gravity = Gravity.CENTER
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.windowAnimations = R.style.DialogAnimBottom
        window!!.attributes = lp

        setCancelable(false)
        setCanceledOnTouchOutside(false)
        // Swallow the back key so the dialog cannot be dismissed with it
        setOnKeyListener { dialog, keyCode, event -> keyCode == KeyEvent.KEYCODE_BACK }
        tvCashTip = findViewById(R.id.textView8)
        btnSubmit = findViewById(R.id.btn_try_play)
        btnFlush = findViewById(R.id.btn_try_play_flash)
        ivClose = findViewById(R.id.iv_close)
        ivLogo = findViewById(R.id.iv_logo)
        tvTitle = findViewById(R.id.tv_name)
        tvKeepOpenTip = findViewById(R.id.textView9)
        adContainer = findViewById(R.id.ad_container)
        interceptView = findViewById(R.id.iv)

        // A maximum of 100 fits the percentage that onDownloadProgress passes to setProgress.
        btnSubmit.setMaxProgress(100)
        interceptView.setIntercept(false)
        interceptView.setOnClickListener(this)
        btnFlush.setOnClickListener(this)
        ivClose.setOnClickListener(this)
    }

    /**
     * Clearing the field matters because registerBroad only creates a watcher while mInstallWatch
     * is null.
     */
    private fun onDestroyBroadcastReceiver() {
        mInstallWatch?.stopWatching()
        mInstallWatch = null
    }

    /**
     * Runs only with a loaded task whose state is not 3, while the dialog is showing and after the
     * install listener has recorded a package name. The activation report is sent only when the
     * state was not already 2, so repeated resumes do not report it twice.
     */
    private fun refreshDemoTask() {
        if (tzTask != null && tzTask?.state != 3 && isShowing) {
            tzTask?.currentPkgName?.let {
                onDestroyBroadcastReceiver()
                when (needUseTime) {
                    // No trial time required: the reward is available right away
                    0 -> {
                        tzTask?.run {
                            if (isShCpd && state != 2) {
                                mDownloadProcess?.reportAppActivated()
                            } else if (!isShCpd && state != 2) {
                                mCpdHelper?.track(trackerBean, "SYD_CMT_IMP_ACTIVATION")
                            }
                            state = 2
                        }
                        refreshUiStatus()
                    }
                    else -> {
                        // Example with needUseTime 30: passing the check at 30 gives state 2;
                        // failing at 30 but passing at 5 gives state 4 the first time, and later
                        // resumes return early; failing both gives state 1.
                        if (AppTryPlayManager.isTrialAllowed(it, needUseTime)) {
                            tzTask?.run {
                                if (isShCpd && state != 2) {
                                    mDownloadProcess?.reportAppActivated()
                                } else if (!isShCpd && state != 2) {
                                    mCpdHelper?.track(trackerBean, "SYD_CMT_IMP_ACTIVATION")
                                }
                                state = 2
                            }
                        } else {
                            if (AppTryPlayManager
                                    .isTrialAllowed(it, 5)
                            ) {
                                if (tryTimeOut) {
                                    // Returning here also skips refreshUiStatus, so the label
                                    // shown for state 4 stays as it is.
                                    return@let
                                }
                                tryTimeOut = true
                                tzTask?.state = 4
                            } else {
                                tzTask?.state = 1
                            }
                        }
                        refreshUiStatus()
                    }
                }
            }
        }
    }

    // Button label and click interception follow the task state
    private fun refreshUiStatus() {
        // For isShCpd tasks the intercept flag is on only once a DownloadProcess exists. States 1,
        // 2 and 4 and every unlisted state, including -1 and 3, then force it on. Example: state 1
        // with needUseTime 30 adds 30 seconds to the trial label.
        tzTask?.run {
            if (mDownloadProcess != null) {
                interceptView.setIntercept(isShCpd)
            } else{
                interceptView.setIntercept(false)
            }
            when (state) {
                0 -> btnSubmit.text = "立即下载"
                1 -> {
                    interceptView.setIntercept(true)
                    if (needUseTime == 0)
                        btnSubmit.text = "去试玩"
                    else
                        btnSubmit.text = "去试玩${needUseTime}秒"
                }
                2 -> {
                    interceptView.setIntercept(true)
                    btnSubmit.text = "领取奖励"
                }
                4 -> {
                    interceptView.setIntercept(true)
                    btnSubmit.text = "继续试玩"
                }
                5 -> btnSubmit.text = "正在下载中"
                6 -> {
                    btnSubmit.text = "去安装"
                }
                else -> {
                    interceptView.setIntercept(true)
                    btnSubmit.text = "一键领取"
                }
            }
        }
    }

    /**
     * Only one watcher is created while the dialog is showing, even though both getDownloadProcess
     * and onDownloadStart call this. On an install the listener records the package and sets state
     * 1, saves the app under its description, title or an empty string, reports the install and
     * stops itself; exceptions are printed and swallowed.
     */
    private fun registerBroad() {
        if (isShowing && mInstallWatch == null) {
            val installListener = object : InstallWatcher.ServiceInstallListener { override fun installSuc(currentPkgName: String?) {
                try {
                    tzTask?.run {
                        // This name is what refreshDemoTask and clicks in states 1 and 4 read
                        // later.
                        setCurrentPkgName(currentPkgName)
                        setState(1)
                        TaskManager.getInstance().saveInstalledApp(
                            currentPkgName,
                            description ?: title ?: "",
                            icon
                        )
                        if (isShCpd) {
                            interceptView.setIntercept(true)
                            mDownloadProcess?.reportInstallSuccess(false)
                        } else {
                            // Both the start and finish events are sent together when the install
                            // is seen as complete.
                            mCpdHelper?.track(trackerBean, "SYD_CMT_IMP_INSTALL_START")
                            mCpdHelper?.track(trackerBean, "SYD_CMT_IMP_INSTALL_FINISH")
                        }
                    }
                    LogUtil.log(tzTask.toString())
                    refreshUiStatus()
                    mInstallWatch?.stopWatching()
                    mInstallWatch = null
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } }
            mInstallWatch =
                InstallWatcher(activity, installListener)
            mInstallWatch?.start<InstallWatcher>()
        }
    }

    /**
     * Replaces the layout params outright, with a 170 by 46 dp button and a 70 dp logo, so earlier
     * margins on these views are lost. The cast requires interceptView to sit in a
     * ConstraintLayout.
     */
    private fun resetUi() {
        btnFlush.visibility = View.GONE
        val btnParams = LinearLayout.LayoutParams(
            BubbleUtils.dp2px(170),
            BubbleUtils.dp2px(46)
        )
        btnParams.gravity = Gravity.CENTER_HORIZONTAL
        btnSubmit.layoutParams = btnParams
        val lp2 = interceptView.layoutParams as ConstraintLayout.LayoutParams
        lp2.marginStart = 0
        interceptView.layoutParams = lp2
        val logoParams = LinearLayout.LayoutParams(
            BubbleUtils.dp2px(70),
            BubbleUtils.dp2px(70)
        )
        logoParams.gravity = Gravity.CENTER_HORIZONTAL
        logoParams.setMargins(0, BubbleUtils.dp2px(10), 0, 0)
        ivLogo.layoutParams = logoParams
        val tvNameParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        tvNameParams.gravity = Gravity.CENTER_HORIZONTAL
        tvNameParams.setMargins(0, BubbleUtils.dp2px(10), 0, BubbleUtils.dp2px(10))
        tvTitle.layoutParams = tvNameParams
    }

    /**
     * Meant to be called when the host activity resumes. For isShCpd tasks with a DownloadProcess,
     * the intercept flag is on in every state except -1; then the trial check runs and any failure
     * is logged, not rethrown.
     */
    fun activityResume() {
        DownloadApkManager.getInstance().resumeInstallAfterPermission()
        tzTask?.run {
            if (isShCpd && mDownloadProcess!=null){
                interceptView.setIntercept(state != -1)
            }
        }
        try {
            if (needUseTime != -1) refreshDemoTask()
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtil.logException(Unit)
        }
    }

    fun closeChange(){
        btnFlush.visibility = View.GONE
    }

    /**
     * The state is reset before teardown, so the same TzTaskBean starts again from 0 if loaded
     * once more.
     */
    override fun dismiss() {
        tzTask?.state = 0
        onDestroy()
        super.dismiss()
    }

    fun getActivity(): Activity {
        return activity
    }

    /**
     * Stores the process and, when it is non-null, starts a named download and reports its start.
     * A null value only clears the field. The UI work is posted with runOnUiThread, so the caller
     * may be on any thread.
     */
    fun getDownloadProcess(downloadProcess: DownloadProcess?) {
        LogUtil.log("sh -> getDownloadProcess")
        mDownloadProcess = downloadProcess
        downloadProcess?.let {
            val app_url = it.downloadUrl
            val pkg = it.packageName
            DownloadApkManager.getInstance().setProgressListener(this)
            DownloadApkManager.getInstance().downloadApkNamed(activity, app_url, pkg, false)
            it.reportDownloadStart(false)
        }
        activity.runOnUiThread {
            if (mDownloadProcess != null) {
                interceptView.setIntercept(true)
            }
            resetUi()
            // Clearing the flag allows state 4 to be applied again for this new download.
            tryTimeOut = false
            registerBroad()
        }
    }

    /**
     * A null tryPlayTime becomes 0, meaning no trial is needed, and a null cash becomes 0.3. The
     * SHOW event is sent only if setCpdHelper was called first. The labels follow whatever state
     * the bean already holds.
     */
    fun loadSuccess(
        tzTaskBean: TzTaskBean,
        tryPlayTime: Int? = 0,
        cash: Double? = 0.3,
        taskType: String?=null) {
        this.cash = cash ?: 0.3
        this.tzTask = tzTaskBean
        this.needUseTime = tryPlayTime ?: 0
        LogUtil.log(tzTaskBean.toString())
        this.currentTaskType = taskType
        if (tzTaskBean.isShCpd) {
            adContainer.setAdModel(this.tzTask?.coralAd)
            tvKeepOpenTip.text = "(完成任务前请勿关闭弹窗.)"
        } else {
            mCpdHelper?.track(tzTaskBean.trackerBean, "SYD_CMT_IMP_SHOW")
            tvKeepOpenTip.text = "(完成任务前请勿关闭弹窗)"
        }
        // Builds the tip from a prefix, the amount padded with spaces (0.3 becomes " 0.3 ") and a
        // unit.
        tvCashTip.text = SpanUtils().apply {
            append("完成任务即可提现")
            append(" ${this@NewPeopleDialog.cash} ")
            setForegroundColor(ContextCompat.getColor(context, R.color.color_ED4D40))
            setFontSize(BubbleUtils.sp2px(22))
            append("元")
        }.create()
        tvTitle.text = this.tzTask?.description ?: this.tzTask?.title ?: ""
        ImageLoader.loadImage(activity, this.tzTask?.icon, ivLogo)
        refreshUiStatus()
    }

    override fun onClick(v: View?) {
        // Repeated fast clicks on the same view id are dropped before any state is read.
        if (ClickFilter.isFastClick(v?.id)) {
            return
        }
        when (v?.id) {
            R.id.btn_try_play_flash -> {
                // Passes true when the task is null or isShCpd is true, because null != false
                // evaluates to true.
                mOnTryPlayCallback?.onFlush(tzTask?.isShCpd != false)
            }
            R.id.iv -> {
                tzTask?.apply {
                    when (state) {
                        // Only non-isShCpd tasks start a download on click; isShCpd tasks start
                        // theirs through getDownloadProcess.
                        0, -1 -> {
                            if (!isShCpd) {
                                mCpdHelper?.track(trackerBean, "SYD_CMT_IMP_CLICK")
                                DownloadApkManager.getInstance().setProgressListener(this@NewPeopleDialog)
                                DownloadApkManager.getInstance()
                                    .downloadApkNamed(activity, app_url, downLoadPkgName, false)
                            }
                        }
                        // With no recorded package, or an app that is no longer installed, the
                        // task is reset and the dialog closes; otherwise the usage settings for
                        // that package are opened.
                        1 -> {
                            val pkg = getCurrentPkgName()
                            if (pkg == null) {
                                ToastUtils.show("任务异常，请重试~")
                                this@NewPeopleDialog.tzTask?.state = 0
                                dismiss()
                            } else if (PackageUtils.isInstalled(activity, pkg)) {
                                AppTryPlayManager.openUsageRecordSettings(pkg)
                            } else {
                                ToastUtils.show("未找到当前APP、可能被卸载，请重试~")
                                this@NewPeopleDialog.tzTask?.state = 0
                                dismiss()
                            }
                        }
                        // Handles a trial that has begun but is too short exactly as state 1 does.
                        4 -> {
                            val pkg = getCurrentPkgName()
                            if (pkg == null) {
                                ToastUtils.show("任务异常，请重试~")
                                this@NewPeopleDialog.tzTask?.state = 0
                                dismiss()
                            } else if (PackageUtils.isInstalled(activity, pkg)) {
                                AppTryPlayManager.openUsageRecordSettings(pkg)
                            } else {
                                ToastUtils.show("未找到当前APP、可能被卸载，请重试~")
                                this@NewPeopleDialog.tzTask?.state = 0
                                dismiss()
                            }
                        }
                        2 -> {
                            // Dismissing first sets the state to 0 and cancels the download, but
                            // the callback reads only isShCpd, coin and the task type, which
                            // remain intact.
                            dismiss()
                            this@NewPeopleDialog.tzTask?.let {
                                mOnTryPlayCallback?.onGetReward(it.isShCpd, it.coin, this@NewPeopleDialog.currentTaskType)
                            }
                        }
                    }
                }

            }
            R.id.iv_close -> {
                dismiss()
            }
        }
    }

    /**
     * Public, so it is also called directly; it cancels the shared manager's current download but
     * leaves the progress listener set.
     */
    fun onDestroy() {
        mDownloadProcess = null
        DownloadApkManager.getInstance().cancelDownload()
        onDestroyBroadcastReceiver()
    }

    override fun onDownloadProgress(cur: Int, total: Int) {
        // The label and the bar both take the same percent value, which fits the maximum of 100
        // set in init.
        val percent = ViewUtils.getPercent(cur, total)
        btnSubmit.text = "下载中$percent%"
        btnSubmit.setProgress(percent)
    }

    /**
     * The reports go out on the caller's thread, and the UI work is posted to the main thread, so
     * the install watcher exists before the APK is installed.
     */
    override fun onDownloadStart() {
        tzTask?.run {
            if (isShCpd){
                mDownloadProcess?.reportDownloadStart(false)
            } else {
                mCpdHelper?.track(trackerBean, "SYD_CMT_IMP_DOWNLOAD_START")
            }
        }
        activity.runOnUiThread {
            resetUi()
            btnSubmit.text = "正在下载..."
            registerBroad()
        }
    }

    override fun onDownloadSuccess(path: String) {
        tzTask?.run {
            // State -1 makes activityResume turn interception off for isShCpd tasks. The label
            // here is set directly rather than through refreshUiStatus.
            state = -1
            if (isShCpd){
                mDownloadProcess?.reportDownloadSuccess(path,false)
            }else{
                mCpdHelper?.track(trackerBean, "SYD_CMT_IMP_DOWNLOAD_SUCCESS")
            }
        }
        btnSubmit.text = "去安装"
    }

    fun setCpdHelper(cpdHelper: CpdTracker?) {
        mCpdHelper = cpdHelper
    }

    fun setOnTryPlayCallback(onTryPlayCallback: OnTryPlayCallback) {
        mOnTryPlayCallback = onTryPlayCallback
    }

    /**
     * Hides the flush button and cash tip and restores the default layout before showing.
     */
    fun showWithMy() {
        btnFlush.visibility = View.GONE
        tvCashTip.visibility = View.GONE
        resetUi()
        super.show()
    }

    /**
     * The onGdt* methods let outside code drive states 5 and 6 and the later install and
     * activation steps.
     */
    fun onGdtDownloadStart(){
        tzTask?.state = 5
        refreshUiStatus()
    }

    fun onGdtDownloaded(path: String?){
        gdtFilePath = path
        tzTask?.state = 6
        refreshUiStatus()
    }

    /**
     * Example: with needUseTime 0 the task goes straight to state 2 and the reward label; any
     * positive value goes to state 1 first.
     */
    fun onGdtInstalled(){
        if (needUseTime > 0) {
            tzTask?.state = 1
            refreshUiStatus()
        } else {
            tzTask?.state = 2
            refreshUiStatus()
        }
    }

    /**
     * Uses the same rule as onGdtInstalled, so activation after an install leaves the state
     * unchanged.
     */
    fun onGdtActive(){
        if (needUseTime > 0) {
            tzTask?.state = 1
            refreshUiStatus()
        } else {
            tzTask?.state = 2
            refreshUiStatus()
        }
    }

    /**
     * Implemented by the caller to receive the flush request and the reward, with the coin amount
     * and task type taken from the task.
     */
    interface OnTryPlayCallback {
        fun onFlush(isShCpd: Boolean)
        fun onGetReward(isShCpd: Boolean, coin: Int,taskType: String?=null)
    }
}
