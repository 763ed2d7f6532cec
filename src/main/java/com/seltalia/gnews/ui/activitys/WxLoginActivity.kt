/*
 * Shows a WeChat sign-in screen. Before login starts, the user must tick an agreement checkbox,
 * the WeChat client must be installed, and phone-state permission must be granted; ThirdPartyLogin
 * then handles the login. The profile it returns to onLogin is packed into a WXInfo, serialized to
 * JSON and sent to LoginPresenter.wxLogin. The presenter answers through the ShareView callbacks,
 * and onShareDone leads to the main screen. The presenter is attached in initData, and in
 * onDestroy it is detached and the login callback is cleared. On the "share_beans" channel,
 * neither the back icon nor the back key closes the screen.
 */
package com.seltalia.gnews.ui.activitys

import android.Manifest
import android.os.Bundle
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.wechat.friends.Wechat
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.seltalia.base.utils.MetaDataUtils
import com.seltalia.gnews.R
import com.seltalia.gnews.WenshuApplication
import com.seltalia.gnews.presenter.LoginPresenter
import com.seltalia.gnews.mvp.view.ShareView
import com.seltalia.gnews.config.ServerUrls.AppUrls
import com.seltalia.gnews.login.LoginCallback
import com.seltalia.gnews.login.ThirdPartyLogin
import com.seltalia.gnews.mvp.model.WXInfo
import com.seltalia.gnews.ui.activitys.base.BaseActivity
import com.seltalia.gnews.utils.SpanUtils
import com.seltalia.gnews.utils.ToastUtils
import com.seltalia.library.base.BaseAppCompatActivity
import com.tbruyelle.rxpermissions.RxPermissions
import app.core.base.manager.AppManager
import lib.core.app.common.helper.ClickFilter
import lib.common.base.tools.json.JsonUtils

class WxLoginActivity : BaseActivity(), ShareView, View.OnClickListener, LoginCallback {
    private val loginPresenter by lazy {
        LoginPresenter()
    }
    private val loginApi by lazy {
        ThirdPartyLogin()
    }
    /**
     * Holds the profile built by the latest onLogin call.
     */
    private var wxInfo: WXInfo?=null
    /**
     * Mirrors the checkbox and stays false until the user ticks it, which blocks the WeChat
     * button.
     */
    private var agreementChecked = false
    /**
     * Filled from manifest metadata in initData and compared against "share_beans" to decide
     * whether back navigation may close the screen.
     */
    private var channelName = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_wx_login
    }

    override fun shouldTranslucent(): Boolean {
        return true
    }

    override fun getTransitionMode(): BaseAppCompatActivity.TransitionMode {
        return BaseAppCompatActivity.TransitionMode.BOTTOM
    }

    override fun needsToolbar(): Boolean {
        return false
    }

    override fun showShareInfo(mobile: String, wxOpenId: String, key: String) {

    }

    /**
     * Runs on success. It opens MainActivity, switches every MainActivity found on the AppManager
     * stack to its news tab, and then closes this screen.
     */
    override fun onShareDone() {
        showToast("登录成功")
        hideLoading()
        openActivity(MainActivity::class.java)

        for (activity in AppManager.getActivityStack()) {
            if (activity is MainActivity) {
                activity.showNewsTab()
            }
        }
        finish()
    }


    override fun initData() {
        loginPresenter.attachView(this)
        // Must be read before any back press, because both back paths depend on it.
        channelName = MetaDataUtils.getMetaData(WenshuApplication.getContext(), "CHANNEL_NAME")
        setupViews()
        initListener()

    }

    private fun initListener() {
        findViewById<ImageView>(R.id.ivLoginBack).setOnClickListener(this)
        findViewById<TextView>(R.id.tvLoginMobile).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlLoginWx).setOnClickListener(this)
        findViewById<CheckBox>(R.id.wxloginCheck).setOnCheckedChangeListener { _, isChecked ->
            agreementChecked = isChecked
        }
    }

    override fun finish() {
        super.finish()
        // Because finish is overridden, every close, including the back key, plays the
        // push_bottom_out exit animation; 0 means the revealed screen has no enter animation.
        overridePendingTransition(0, R.anim.push_bottom_out);
    }

    override fun onClick(v: View?) {
        // Taps that come too fast, judged per view id, are dropped before any handling.
        if (ClickFilter.isFastClick(v?.id)) {
            return
        }
        when(v?.id) {
            R.id.rlLoginWx -> {
                if (!agreementChecked) {
                    ToastUtils.show("请勾选同意后再进行登录")
                    // After the toast, the checkbox row shakes following a 200 ms delay, for 500
                    // ms and with 2 repeats.
                    findViewById<LinearLayout>(R.id.llWxloginCheck).postDelayed({
                        YoYo.with(Techniques.Shake)
                                .duration(500)
                                .repeat(2)
                                .playOn(findViewById<LinearLayout>(R.id.llWxloginCheck))
                    }, 200)
                    return
                }
                val wechat = ShareSDK.getPlatform(Wechat.NAME)
                // isClientValid is false when WeChat is not installed on the device, so login
                // stops here with a toast.
                if (!wechat.isClientValid) {
                    showToast("请先安装微信")
                    return
                }
                RxPermissions(this).request(Manifest.permission.READ_PHONE_STATE)
                        .subscribe({
                            if (it) {
                                // The callback and platform are set again on each granted tap,
                                // just before login, so onLogin reports to this activity.
                                loginApi.setLoginCallback(this)
                                loginApi.setPlatformName(Wechat.NAME)
                                loginApi.login(this)
                            } else {
                                showMissingPermissionDialog("设备")
                            }
                        })
            }
            R.id.tvLoginMobile -> openActivity(MobileLoginActivity::class.java)
            // On the "share_beans" channel, the back icon does nothing.
            R.id.ivLoginBack -> if (!TextUtils.equals(channelName, "share_beans")) {
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the callback keeps a late login result from reaching this destroyed activity.
        loginApi.setLoginCallback(null)
        loginPresenter.detachView()
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!TextUtils.equals(channelName, "share_beans")) {
                finish()
            }
            // The back key is always consumed, even when "share_beans" blocks finishing, so the
            // default back handling never runs.
            return true

        } else {
            return super.onKeyDown(keyCode, event)
        }
    }
    private fun setupViews() {
        // Builds the agreement line: leading text, two bracketed agreement titles with click
        // spans, and a closing sentence; create() is called only after all appends and spans. Each
        // span opens WebActivity with a "web_title" and "web_url" bundle.
        val agreementSpan = SpanUtils.with(findViewById<TextView>(R.id.tvLoginAgreement))
        agreementSpan.append("已阅读并同意")
        agreementSpan.append("《用户注册协议》")
        agreementSpan.setClickSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val bundle = Bundle()
                bundle.putString("web_title", getString(R.string.register_name))
                bundle.putString("web_url", AppUrls.getRegisterUrl())
                openActivity(WebActivity::class.java, bundle)
            }

            override fun updateDrawState(ds: TextPaint) {
                // Colors the clickable text and removes the underline.
                ds.color = ContextCompat.getColor(mContext, R.color.color_FF9837)
                ds.isUnderlineText = false
            }
        })
        agreementSpan.append("、")
        agreementSpan.append("《用户隐私协议》")
        agreementSpan.setClickSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val bundle = Bundle()
                bundle.putString("web_title", getString(R.string.privacy_name))
                bundle.putString("web_url", AppUrls.getPrivacyUrl())
                openActivity(WebActivity::class.java, bundle)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(mContext, R.color.color_FF9837)
                ds.isUnderlineText = false
            }
        })
        agreementSpan.append("与您的利益切身相关。请您注册前务必仔细阅读!")
        agreementSpan.create()
    }

    /**
     * Copies the WeChat profile fields from the result map. A missing key is turned by toString
     * into the text "null", so the string fields never hold Kotlin null. A "sex" value of "1"
     * becomes 1, while a missing or non-numeric value throws NumberFormatException; the catch
     * block then skips wxLogin entirely.
     */
    override fun onLogin(platName: String?, res: HashMap<String, Any>): Boolean {
        //获取用户资料
        try {
            wxInfo = WXInfo()
            wxInfo?.apply {
                unionid = res.get("unionid").toString()
                openid = res.get("openid").toString()
                province = res.get("province").toString()
                city = res.get("city").toString()
                country = res.get("country").toString()
                headimgurl = res.get("headimgurl").toString()
                nickname = res.get("nickname").toString()
                sex = res.get("sex").toString().toInt()
            }
            if (!isFinishing) {
                // The server login is skipped if the activity is already finishing, and the other
                // two arguments are passed as empty strings.
                loginPresenter.wxLogin(JsonUtils.toJson(wxInfo), "", "")
            }

        } catch (e: Exception) {
            // Any parse or serialization failure is only printed, and no login request is sent.
            e.printStackTrace()
        }

        return false
    }

}
