/*
 * Each public method builds a params map and passes the ApiService observable to call. call runs
 * it through RequestManager and gives the parsed BaseResponse to a lambda for that request, on the
 * main thread. Network failures are only logged; a non-200 status is logged and still passed on,
 * and the lambda decides what to show or store. The one shared state is pendingApps: it mirrors
 * the ConfigStore entry and is guarded by its own monitor. It is loaded on first use, rewritten
 * after every change, and shrinks only when the server answers 200 for a package.
 */
package com.seltalia.gnews.manager

import android.app.Activity
import android.text.TextUtils
import com.google.gson.JsonObject
import com.seltalia.gnews.WenshuApplication
import com.seltalia.gnews.config.AppConfig
import com.seltalia.gnews.mvp.model.BaseResponse
import com.seltalia.gnews.mvp.model.RiskBean
import com.seltalia.gnews.network.ApiService
import com.seltalia.gnews.utils.ConfigStore
import com.seltalia.gnews.utils.LogUtil
import com.seltalia.gnews.utils.ToastUtils
import com.seltalia.library.net.neterror.BaseSubscriber
import com.seltalia.library.net.neterror.Throwable
import rx.Observable

/**
 * The app's task and reward reports to the backend:
 * - [claimReward]: the reward of a finished task for its carrierType (an ad that closed, the
 *   article/video mini reward, the voice red envelope). The screens show the result themselves
 *   (RedAwardActivity opens the award screen on the ad's reward, the award screen re-reads the
 *   granted amount on resume and shows the one granted here, AppConfig.awardCoin, as its countdown
 *   ends; the red box shows the mini coin), so only a refused claim is shown here, as a toast with
 *   the server's message.
 * - [reportAdShow] / [reportNewUserTaskAd]: an ad that started showing, for the eCPM count (its
 *   answer's ecpmId goes with the later close report, see AppConfig.ecpmId) and the new-user ad
 *   task.
 * - [saveInstalledApp]: a task app the user installed. A record the server did not take is kept
 *   (ConfigStore) and sent again by [syncTasks].
 * - [reportReadTime], [reportRisk], [setStatus].
 */
class TaskManager private constructor() {

    /**
     * Built on the first request, not when the singleton is created.
     */
    private val apiService: ApiService by lazy { ApiService.ApiServiceHolder.buildService() }

    /** Installed-app records not yet taken by the server, oldest first. */
    private val pendingApps = ArrayList<InstalledApp>()
    /**
     * Set once the stored list has been merged in, so later loads do not add the same records
     * again.
     */
    private var pendingLoaded = false

    /** Loads the installed-app records that are still to be sent. */
    fun init() {
        loadPending()
    }

    /** Claims the reward of a finished task; [params] holds its carrierType and extras. */
    fun claimReward(activity: Activity?, params: HashMap<String, Any>) {
        call(apiService.reportAddCoinMsg(params), "reportAddCoinMsg") { response ->
            val granted = response.data
            // The coin fields change only on status 200 with a coin key; otherwise the previous
            // values stay.
            if (response.status == 200 && granted != null && granted.has("coin")) {
                // The award screen's countdown shows the granted amount (AppConfig.awardCoin).
                AppConfig.awardCoin = granted.get("coin").asInt
                // Defaults to 0 when there is no di key, so a coin-only reward does not carry over
                // an older coupon amount.
                AppConfig.awardCoupon = if (granted.has("di")) granted.get("di").asInt else 0
            }
            // No toast when the activity is gone or finishing, or when the server sent no message.
            if (response.status != 200 && !TextUtils.isEmpty(response.message)
                    && activity != null && !activity.isFinishing) {
                ToastUtils.show(response.message)
            }
        }
    }

    /** An ad started showing (adcode, ecpm, adSource, adType, adid, isAddCoin[, carrierType]). */
    fun reportAdShow(params: HashMap<String, Any>) {
        call(apiService.reportGromeEcpm(params), "reportGromeEcpm") { response ->
            val data = response.data
            // A JSON null ecpmId is skipped as well, since Gson's asString on JsonNull throws.
            if (response.status == 200 && data != null && data.has("ecpmId") && !data.get("ecpmId").isJsonNull) {
                AppConfig.ecpmId = data.get("ecpmId").asString
            }
        }
    }

    /** The same show, counted for the new user's ad task. */
    fun reportNewUserTaskAd(params: HashMap<String, Any>) {
        call(apiService.reportAdIncome(params), "reportAdIncome") { }
    }

    /** Records a task app the user installed (package, label, icon url). */
    fun saveInstalledApp(pkg: String?, name: String?, icon: String?) {
        // A null or empty package is ignored, so the !! below cannot fail.
        if (TextUtils.isEmpty(pkg)) return
        val record = InstalledApp(pkg!!, name ?: "", icon ?: "")
        synchronized(pendingApps) {
            loadPending()
            // One record per package: a repeat install replaces the older record and moves it to
            // the end.
            pendingApps.removeAll { it.pkg == record.pkg }
            pendingApps.add(record)
            // Stored before sending, so the record survives if the process ends before the answer
            // comes.
            storePending()
        }
        // Sent outside the lock; removing the record after the answer takes the lock again on the
        // main thread.
        send(record)
    }

    /** Sends the installed-app records the server has not taken yet. */
    fun syncTasks() {
        val records = synchronized(pendingApps) {
            loadPending()
            // Iterating a copy keeps the requests outside the lock and leaves pendingApps free to
            // change while the loop runs.
            ArrayList(pendingApps)
        }
        records.forEach { send(it) }
    }

    /** Reports [seconds] of reading; the stopwatch then counts from zero again. */
    fun reportReadTime(seconds: Int) {
        // Zero or negative seconds send nothing and leave the stopwatch running as it was.
        if (seconds <= 0) return
        // The stopwatch is reset before the request is sent, whatever the answer.
        NewsTimeManager.getInstanceLazy().reset()
        val params = HashMap<String, Any>()
        params["seconds"] = seconds
        call(apiService.reportHomeNewsTime(params), "reportHomeNewsTime") { }
    }

    /**
     * Saves the device's risk info; [type] tells the moment (4 app start, 3 award screen). A risk
     * user gets the server's message.
     */
    fun reportRisk(key: String, value: String, type: Int) {
        val params = HashMap<String, Any>()
        params["key"] = key
        params["value"] = value
        params["type"] = type
        // The id is built on first read, so this works before ShumeiManager.init.
        params["shumeiId"] = ShumeiManager.getInstance().shumeiDeviceId
        call(apiService.saveRiskInfo(params), "saveRiskInfo") { response ->
            val risk: RiskBean? = response.data
            // Only a flagged risk user with a non-empty message sees a toast; every other answer
            // is silent.
            if (response.status == 200 && risk != null && risk.isRiskUser && !TextUtils.isEmpty(risk.msg)) {
                ToastUtils.show(risk.msg)
            }
        }
    }

    /** Sets today's status of the app-trial (high activity) task; "0" starts it over. */
    fun setStatus(status: String) {
        val params = HashMap<String, Any>()
        params["carrierType"] = "APP_HIGH_ACTIVITY"
        params["status"] = status
        call(apiService.setStatusByCarrierType(params), "setStatusByCarrierType") { }
    }

    private fun send(record: InstalledApp) {
        val params = HashMap<String, Any>()
        params["pkg"] = record.pkg
        params["name"] = record.name
        params["icon"] = record.icon
        call(apiService.saveInstallAppRecord(params), "saveInstallAppRecord") { response ->
            if (response.status == 200) {
                synchronized(pendingApps) {
                    pendingApps.removeAll { it.pkg == record.pkg }
                    storePending()
                }
            }
        }
    }

    private fun loadPending() {
        // ConfigStore is read only on the first call; a missing entry leaves the list as it is.
        if (pendingLoaded) return
        pendingLoaded = true
        ConfigStore.getInstance().getObject(PENDING_KEY, Array<InstalledApp>::class.java)?.let {
            pendingApps.addAll(it)
        }
    }

    private fun storePending() {
        // An empty list removes the key instead of storing an empty array.
        if (pendingApps.isEmpty()) {
            ConfigStore.getInstance().remove(PENDING_KEY)
        } else {
            ConfigStore.getInstance().putObject(PENDING_KEY, pendingApps.toTypedArray())
        }
    }

    /**
     * what only labels the log lines. onAnswer runs for every parsed answer, 200 or not, and never
     * on a failure.
     */
    private fun <T> call(observable: Observable<BaseResponse<T>>, what: String, onAnswer: (BaseResponse<T>) -> Unit) {
        RequestManager.getInstance(WenshuApplication.getContext()).call(observable,
            object : BaseSubscriber<BaseResponse<T>>() {
                override fun onNext(t: BaseResponse<T>) {
                    if (t.status != 200) {
                        LogUtil.error(TAG, what + " status=" + t.status + " " + t.message)
                    }
                    onAnswer(t)
                }

                // Failures are only logged: no toast and no retry; installed-app records stay
                // pending.
                override fun onFailure(e: Throwable) {
                    LogUtil.error(TAG, what + ": " + e.message)
                }

                override fun onFinish() {
                }
            })
    }

    /** An installed task app as kept until the server took it. */
    private class InstalledApp(var pkg: String = "", var name: String = "", var icon: String = "")

    companion object {
        private const val TAG = "TaskManager"
        /**
         * ConfigStore key of the pending array; records saved under an earlier key would no longer
         * be loaded.
         */
        private const val PENDING_KEY = "TASK_INSTALLED_APPS"

        private val shared by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { TaskManager() }

        @JvmStatic
        fun getInstance(): TaskManager = shared
    }
}
