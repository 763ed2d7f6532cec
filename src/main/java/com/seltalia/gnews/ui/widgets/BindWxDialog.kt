/*
 * A centered dialog with one button that binds the user's WeChat account. Tapping the button
 * checks through ShareSDK that the WeChat client is installed, registers this dialog as the login
 * callback and starts ThirdPartyLogin. onLogin copies the returned fields into a WXInfo,
 * serializes it and passes the openid and JSON to SettingsPresenter.bindOpenId. On editUserMsgSuc
 * the dialog shows a success toast and dismisses. The presenter is attached in init and detached
 * in dismiss, where the login callback is also cleared.
 */
package com.seltalia.gnews.ui.widgets

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.wechat.friends.Wechat
import com.seltalia.gnews.R
import com.seltalia.gnews.WenshuApplication
import com.seltalia.gnews.login.LoginCallback
import com.seltalia.gnews.login.ThirdPartyLogin
import com.seltalia.gnews.mvp.model.DrawcashBean
import com.seltalia.gnews.mvp.model.WXInfo
import com.seltalia.gnews.mvp.view.SettingsView
import com.seltalia.gnews.presenter.SettingsPresenter
import com.seltalia.gnews.utils.ToastUtils
import lib.common.base.tools.json.JsonUtils
import lib.core.app.common.helper.ClickFilter

open class BindWxDialog constructor(
context: Activity

) : Dialog(context, R.style.dialog), LoginCallback, SettingsView, View.OnClickListener {

private var wxInfo: WXInfo? = null
private var loginApi: ThirdPartyLogin? = null
private var settingsPresenter: SettingsPresenter? = null
init {
    setContentView(R.layout.dialog_bindwx)
    val lp = window!!.attributes
    lp.gravity = Gravity.CENTER
    lp.width = WindowManager.LayoutParams.MATCH_PARENT
    lp.windowAnimations = R.style.DialogAnimBottom


    window!!.attributes = lp
    setCancelable(false)
    setCanceledOnTouchOutside(false)
    // Returning true for KEYCODE_BACK consumes the back key, so together with the two calls above
    // the user cannot close the dialog except through its own logic.
    setOnKeyListener { dialog, keyCode, event -> keyCode == KeyEvent.KEYCODE_BACK }

    findViewById<View>(R.id.btn_dialogper_next).setOnClickListener(this)

    loginApi = ThirdPartyLogin()
    settingsPresenter = SettingsPresenter()
    settingsPresenter?.attachView(this)
}

/**
 * Undoes the wiring set up in init and onClick: it clears the login callback and detaches this
 * view from the presenter.
 */
override fun dismiss() {
    super.dismiss()
    if (loginApi != null) {
        loginApi!!.setLoginCallback(null)
    }
    if (settingsPresenter != null) {
        settingsPresenter!!.detachView()
    }
}

override fun editUserMsgSuc() {
    ToastUtils.show("微信绑定成功")
    dismiss()
}

override fun onClick(v: View) {
    // Repeated taps on the same view id that ClickFilter reports as fast are dropped.
    if (ClickFilter.isFastClick(v.id)) {
        return
    }
        when (v.id) {
            R.id.btn_dialogper_next -> {
                var weChat = ShareSDK.getPlatform(Wechat.NAME)
                // When isClientValid is false, a toast asks the user to install WeChat first and
                // no login starts.
                if (!weChat.isClientValid) {
                    showToast("请先安装微信");
                    return
                }
                if (loginApi != null) {
                    loginApi!!.setLoginCallback(this)
                    loginApi!!.setPlatformName(Wechat.NAME)
                    loginApi!!.login(context)
                }
            }
        }

}


/**
 * This SettingsView callback and the loading callbacks below are empty, so those presenter signals
 * have no effect in this dialog.
 */
override fun getUserTaskMsgSuc(data: DrawcashBean) {}


override fun showLoading(msg: String?) {}

override fun showToast(msg: String?) {
    ToastUtils.show(msg)
}


/**
 * This is an extra overload, not an override, and it does nothing.
 */
fun showLoading(msg: String?, isCancelable: Boolean) {}

/**
 * Concatenating with "" turns a missing key into the text "null". For example, a result with no
 * "sex" entry makes toInt throw NumberFormatException, which the catch absorbs, so bindOpenId is
 * never called. The method returns false on every path.
 */
override fun onLogin(platform: String?, res: HashMap<String, Any>): Boolean {
    try {
        wxInfo = WXInfo()
        wxInfo!!.unionid = ("" + res["unionid"])
        wxInfo!!.openid = ("" + res["openid"])
        wxInfo!!.province = ("" + res["province"])
        wxInfo!!.city = ("" + res["city"])
        wxInfo!!.country = ("" + res["country"])
        wxInfo!!.headimgurl = ("" + res["headimgurl"])
        wxInfo!!.nickname = ("" + res["nickname"])
        wxInfo!!.sex = ("" + res["sex"]).toInt()
        if (settingsPresenter != null) {
            // The openid is sent both alone and inside the JSON form of the whole WXInfo.
            settingsPresenter!!.bindOpenId(res["openid"].toString(), JsonUtils.toJson(wxInfo))
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return false
}

/**
 * The cast throws if the application context is not a WenshuApplication.
 */
override fun getBaseApplication(): WenshuApplication {
    return WenshuApplication.getContext() as WenshuApplication
}

/**
 * Starts the activity from the dialog's context and attaches the bundle as extras only when one is
 * given.
 */
protected fun readyGo(clazz: Class<*>, bundle: Bundle? = null) {
    val intent = Intent(context, clazz)
    if (bundle != null) {
        intent.putExtras(bundle)
    }
    context.startActivity(intent)
}

override fun hideLoading() {

}



}
