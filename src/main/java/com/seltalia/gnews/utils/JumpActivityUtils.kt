/*
 * Routes a carrier type string to a screen, a reward page or a third-party SDK launch, always
 * starting from the activity AppManager reports as current. Each branch compares carrierType with
 * the text of a CarrierType constant. Reward pages receive the coin amount and a carrier label in
 * a Bundle. The two SDK branches request runtime permissions through RxPermissions and launch only
 * when they are granted. A lazily created AppPreferences instance stores the one-time guide flag,
 * and unmatched types end in an error toast.
 */
package com.seltalia.gnews.utils

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import app.core.base.manager.AppManager
import com.seltalia.gnews.WenshuApplication
import com.seltalia.gnews.ad.express.ExpressAdLoader
import com.seltalia.gnews.manager.AppTryPlayManager
import com.seltalia.gnews.manager.ObrevelManager
import com.seltalia.gnews.manager.MokuManager
import com.seltalia.gnews.manager.TaskManager
import com.seltalia.gnews.manager.UserManager
import com.seltalia.gnews.ui.activitys.AwardActivity
import com.seltalia.gnews.ui.activitys.MainActivity
import com.seltalia.gnews.ui.activitys.MokuGuideActivity
import com.seltalia.gnews.ui.activitys.RedAwardActivity
import com.seltalia.gnews.ui.activitys.TaskCpdActivity
import com.seltalia.gnews.ui.activitys.WithdrawActivity
import com.seltalia.gnews.ui.activitys.WrapperActivity
import com.seltalia.library.base.BaseAppCompatActivity
import com.tbruyelle.rxpermissions.RxPermissions
import net.grandcentrix.tray.AppPreferences

class JumpActivityUtils {

    companion object {
        /**
         * Only the MOKU branch reads prefs, so AppPreferences is first built when that branch's
         * permission request is granted.
         */
        private val prefsLazy = lazy {
            AppPreferences(WenshuApplication.getContext())
        }

        private val prefs: AppPreferences
            get() = prefsLazy.value

        /**
         *
         * carrierType   跳转类型
         * mContext      上下文
         * unitId        活动位ID
         * CurCoin       活动位当前金额，
         * */
        fun jump(carrierType: String?, mContext: Context, unitId: String? = "", CurCoin: Int = 0) {
            // Enum toString() returns the constant's name here, so "TO_TURN" matches this branch.
            // A null carrierType matches no branch and reaches the final toast.
            if (carrierType == CarrierType.TO_TURN.toString()) {
                val intent = Intent(AppManager.getAppManager().currentActivity, WrapperActivity::class.java)
                val bundle = Bundle()
                bundle.putInt("wrapper_type", 3)
                intent.putExtras(bundle)
                AppManager.getAppManager().currentActivity.startActivity(intent)
            } else if (carrierType == CarrierType.TO_CPD.toString()) {
                val intent = Intent(AppManager.getAppManager().currentActivity, TaskCpdActivity::class.java)
                AppManager.getAppManager().currentActivity.startActivity(intent)
            } else if (carrierType == CarrierType.APP_VEDIO.toString()) {
                val bundle = Bundle()
                // The original carrier type ("APP_VEDIO") is passed on, unlike the high-activity
                // branches, which pass fixed labels.
                bundle.putInt("main_cur_coin", CurCoin)
                bundle.putString("main_carrier_type", carrierType)
                // The safe call skips the launch entirely when no current activity is available.
                AppManager.getAppManager().currentActivity?.let {
                    val intent = Intent(it, RedAwardActivity::class.java)
                    intent.putExtras(bundle)
                    it.startActivity(intent)
                }
            } else if (carrierType == CarrierType.HOMEVEDIO_DOUBLE.toString()) {
                val intent = Intent(AppManager.getAppManager().currentActivity, MainActivity::class.java)
                intent.putExtra("type", "FRAGMENT_TAG_ONE")
                AppManager.getAppManager().currentActivity.startActivity(intent)
            } else if (carrierType == CarrierType.WITHDRAW.toString()) {
                //提现
                val intent = Intent(AppManager.getAppManager().currentActivity, WithdrawActivity::class.java)
                // TextUtils.isEmpty is true for both null and the default "", so the extra is
                // added only for a real unit id.
                if (!TextUtils.isEmpty(unitId)) {
                    intent.putExtra("WITHDRAW_UNIT_ID", unitId)
                }
                AppManager.getAppManager().currentActivity.startActivity(intent)
            } else if (carrierType == CarrierType.HIGH_ACTIVITY.toString()) {
                // The express ad under the "HIGH_ACTIVITY" key is released before AwardActivity
                // opens, as in each high-activity path below.
                ExpressAdLoader.release("HIGH_ACTIVITY")
                val intent = Intent(AppManager.getAppManager().currentActivity, AwardActivity::class.java)
                val bundle = Bundle()
                bundle.putInt("main_cur_coin", CurCoin)
                // This uses the same label as APP_HIGH_ACTIVITY with unitId "0".
                bundle.putString("main_carrier_type", "TEMP_HIGH_ACTIVITY")
                intent.putExtras(bundle)
                AppManager.getAppManager().currentActivity.startActivity(intent)
            } else if (carrierType == CarrierType.APP_HIGH_ACTIVITY.toString()) {
                // unitId picks the variant: "0" opens AwardActivity labelled TEMP_HIGH_ACTIVITY,
                // "1" opens it labelled HIGH_ACTIVITY, "2" does nothing, and "3" checks an
                // installed app first. Any other value, including the default "", does nothing.
                when (unitId) {
                    "0" -> {
                        ExpressAdLoader.release("HIGH_ACTIVITY")
                        val intent = Intent(AppManager.getAppManager().currentActivity, AwardActivity::class.java)
                        val bundle = Bundle()
                        bundle.putInt("main_cur_coin", CurCoin)
                        bundle.putString("main_carrier_type", "TEMP_HIGH_ACTIVITY")
                        intent.putExtras(bundle)
                        AppManager.getAppManager().currentActivity.startActivity(intent)
                    }
                    "1" -> {
                        ExpressAdLoader.release("HIGH_ACTIVITY")
                        val intent = Intent(AppManager.getAppManager().currentActivity, AwardActivity::class.java)
                        val bundle = Bundle()
                        bundle.putInt("main_cur_coin", CurCoin)
                        bundle.putString("main_carrier_type", "HIGH_ACTIVITY")
                        intent.putExtras(bundle)
                        AppManager.getAppManager().currentActivity.startActivity(intent)
                    }
                    "2" -> {
                    }
                    "3" -> {
                        // The target package name comes from ConfigStore under
                        // "HIGH_ACTIVITY_PKG".
                        val pkgName = ConfigStore.getInstance().getString("HIGH_ACTIVITY_PKG")
                        if (!TextUtils.isEmpty(pkgName) && PackageUtils.isInstalled(mContext, pkgName)) {
                            // If AppTryPlayManager rejects the trial for this package at threshold
                            // 30, the user gets a toast and the usage record settings, and no
                            // reward page opens.
                            if (!AppTryPlayManager.isTrialAllowed(pkgName, 30)) {
                                com.seltalia.gnews.utils.ToastUtils.show("试玩时间不够，请继续试玩~")
                                AppTryPlayManager.openUsageRecordSettings(pkgName)
                                return
                            }
                            // Reached only when the package is set, installed and passes the trial
                            // check. The label HIGH_ACTIVITY_C separates this path from the "1"
                            // path.
                            ExpressAdLoader.release("HIGH_ACTIVITY")
                            val intent = Intent(AppManager.getAppManager().currentActivity, AwardActivity::class.java)
                            val bundle = Bundle()
                            bundle.putInt("main_cur_coin", CurCoin)
                            bundle.putString("main_carrier_type", "HIGH_ACTIVITY_C")
                            intent.putExtras(bundle)
                            AppManager.getAppManager().currentActivity.startActivity(intent)
                        } else {
                            com.seltalia.gnews.utils.ToastUtils.show("未找到当前APP、可能被卸载，请重试~")
                            // An empty or missing package also resets the task status to "0"
                            // before returning.
                            TaskManager.getInstance().setStatus("0")
                            return
                        }
                    }
                }
            } else if (carrierType == CarrierType.TO_MOKU.toString() || carrierType == CarrierType.MOKU.toString()) {
                val currentActivity = AppManager.getAppManager().currentActivity
                // All three permissions are requested together. RxPermissions emits true only when
                // every one is granted.
                RxPermissions(currentActivity).request(
                    *arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE
                    )
                ).subscribe { aBoolean: Boolean ->
                    if (aBoolean) {
                        // The SDK starts inside the OAID callback. A null oaid falls back to
                        // WenshuApplication.oaid.
                        MokuManager.deliverOaid(
                            AppManager.getAppManager().currentActivity
                        ) { oaid: String? ->
                            MokuManager.startMokuSdk(
                                AppManager.getAppManager().currentActivity,
                                oaid ?: WenshuApplication.oaid
                            )
                            // The flag defaults to true, so the first granted launch shows
                            // MokuGuideActivity and stores false. Later launches skip the guide.
                            if (prefs.getBoolean("moku_flag_guide", true)) {
                                val intent = Intent(AppManager.getAppManager().currentActivity, MokuGuideActivity::class.java)
                                AppManager.getAppManager().currentActivity.startActivity(intent)
                                prefs.put("moku_flag_guide", false)
                            }
                        }
                    } else {
                        // The denial dialog appears only when the current activity is a
                        // BaseAppCompatActivity. Otherwise a denial is silent.
                        if (AppManager.getAppManager().currentActivity is BaseAppCompatActivity) {
                            (AppManager.getAppManager().currentActivity as BaseAppCompatActivity).showMissingPermissionDialog("存储")
                        }
                    }
                }
            } else if (carrierType == CarrierType.DDQW_ACTIVITY.toString() || carrierType == CarrierType.TO_DOUDOU.toString()) {
                // Only the phone state permission is needed before ObrevelManager launches with
                // the user id and the application's OAID.
                RxPermissions(AppManager.getAppManager().currentActivity)
                    .request(Manifest.permission.READ_PHONE_STATE)
                    .subscribe { aBoolean: Boolean ->
                        if (aBoolean) {
                            ObrevelManager.launch(
                                AppManager.getAppManager().currentActivity,
                                UserManager.getInstance().userId,
                                WenshuApplication.oaid
                            )
                        } else {
                            if (AppManager.getAppManager().currentActivity is BaseAppCompatActivity) {
                                (AppManager.getAppManager().currentActivity as BaseAppCompatActivity).showMissingPermissionDialog("设备权限")
                            }
                        }
                    }
            } else if (carrierType == CarrierType.BAIDU_NEWS.name) {
                //百度新闻内容
                try {
                    // MainActivity is started first, and the activity stack is then searched for
                    // an existing instance to switch tabs on.
                    val intent = Intent(AppManager.getAppManager().currentActivity, MainActivity::class.java)
                    AppManager.getAppManager().currentActivity.startActivity(intent)
                    var mainActivity: MainActivity? = null
                    // The loop keeps the first MainActivity in the stack. If none is there yet,
                    // mainActivity stays null, and the delayed calls below do nothing.
                    for (act in AppManager.getActivityStack()) {
                        if (act is MainActivity) {
                            mainActivity = act
                            break
                        }
                    }
                    // Give MainActivity time to come to the front before switching tabs
                    Handler(Looper.getMainLooper()).postDelayed({
                        // The safe calls skip both steps when no MainActivity was found. Any
                        // exception in this branch is caught and ignored.
                        mainActivity?.showNewsTab()
                        mainActivity?.reloadNewsFragment()
                    }, 200)
                } catch (e: Exception) {
                }
            } else {
                // Reached for null or any carrier type that no branch above matches.
                ToastUtils.show("操作异常")
            }
        }

        /**
         * The constant names are the exact strings jump() accepts as carrierType. MOKU and TO_MOKU
         * share one branch, as do DDQW_ACTIVITY and TO_DOUDOU.
         */
        enum class CarrierType {
            TO_TURN,
            TO_CPD,
            APP_VEDIO,
            HOMEVEDIO_DOUBLE,
            WITHDRAW,
            APP_HIGH_ACTIVITY,
            HIGH_ACTIVITY,
            TO_MOKU,
            MOKU,
            DDQW_ACTIVITY,
            TO_DOUDOU,
            BAIDU_NEWS,//百度新闻
        }
    }
}
