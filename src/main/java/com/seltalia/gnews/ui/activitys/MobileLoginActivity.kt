/*
 * Phone-number login screen that prefills the saved mobile and builds agreement text with two
 * links to WebActivity. Every click goes through a fast-click filter. Sending a code starts a
 * 60-second countdown on the send button, driven by CountdownRunnable through countdownSeconds.
 * Login is called only with a long enough number, a code of at least four characters, the
 * agreement ticked and READ_PHONE_STATE granted. The presenter is attached in initData and
 * detached in onDestroy.
 */
package com.seltalia.gnews.ui.activitys

import android.Manifest
import android.os.Bundle
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat
import app.core.base.manager.AppManager
import lib.core.app.common.helper.ClickFilter
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.seltalia.gnews.R
import com.seltalia.gnews.config.ServerUrls
import com.seltalia.gnews.manager.UserManager
import com.seltalia.gnews.presenter.LoginPresenter
import com.seltalia.gnews.mvp.view.ShareView
import com.seltalia.gnews.ui.activitys.base.BaseActivity
import com.seltalia.gnews.utils.EditTextUtils
import com.seltalia.gnews.utils.SpanUtils
import com.seltalia.gnews.utils.ToastUtils
import com.tbruyelle.rxpermissions.RxPermissions
import kotlinx.android.synthetic.main.activity_mobile_login.*

class MobileLoginActivity : BaseActivity(), ShareView, View.OnClickListener {
    private val loginPresenter by lazy { LoginPresenter() }
    // Mirrors the agreement checkbox and starts false, so login is blocked until the box is
    // ticked.
    private var agreed = false
    private var phoneNumber: String? = null
    private var countdownRunnable: Runnable? =null
    // Seconds left on the resend countdown; public because CountdownRunnable decrements it on each
    // tick and stops at zero.
    var countdownSeconds = 0

    private fun initListener() {
        iv_left_icon.setOnClickListener(this)
        tvLoginSendcode.setOnClickListener(this)
        tvLoginNext.setOnClickListener(this)
        mobileloginCheck.setOnCheckedChangeListener { _, isChecked -> agreed = isChecked }
    }

    private fun setupViews() {
        tv_title.text = "手机号登录"
        iv_left_icon.visibility=View.VISIBLE
        iv_left_icon.setImageResource(R.mipmap.ic_arrow_back)
        EditTextUtils.focusAndShowKeyboard(etLoginMobile)
        val phone=UserManager.getInstance().getMobile()
        phoneNumber=phone
        if(!TextUtils.isEmpty(phone)){
            etLoginMobile.setText(phoneNumber)
            etLoginMobile.setSelection(phoneNumber!!.length+2)
        }
        SpanUtils.with(tvMobileAgreement).append("已阅读并同意")
            .append("《用户注册协议》").setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val bundle = Bundle()
                    bundle.putString(
                        "web_title",
                        getString(R.string.register_name)
                    )
                    bundle.putString(
                        "web_url",
                        ServerUrls.AppUrls.getRegisterUrl()
                    )
                    openActivity(WebActivity::class.java, bundle)
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = ContextCompat.getColor(
                        mContext,
                        R.color.color_FF9837
                    )
                    ds.isUnderlineText = false
                }
            }).append("、").append("《用户隐私协议》").setClickSpan(
                object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        val bundle = Bundle()
                        bundle.putString(
                            "web_title",
                            getString(R.string.privacy_name)
                        )
                        bundle.putString("web_url", ServerUrls.AppUrls.getPrivacyUrl())
                        openActivity(WebActivity::class.java, bundle)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        ds.color = ContextCompat.getColor(
                            mContext, R.color.color_FF9837
                        )
                        ds.isUnderlineText = false
                    }
                }
            ).append("与您的利益切身相关。请您注册前务必仔细阅读!").create()
    }

    override fun onShareDone() {
        showToast("登录成功")
        hideLoading()
        openActivity(MainActivity::class.java)
        // Walks the AppManager stack and switches each MainActivity found to the news tab before
        // this screen finishes.
        for (activity in AppManager.getActivityStack()) {
            if (activity is MainActivity) {
                activity.showNewsTab()
            }
        }
        finish()
    }


    override fun showShareInfo(mobile: String, wxOpenId: String, key: String) {
    }


    override fun initData() {
        loginPresenter.attachView(this)
        setupViews()
        initListener()    }

    override fun onClick(view: View?) {
        // Rapid repeated clicks are dropped before any branch runs.
        if(ClickFilter.isFastClick(view?.id)){
            return
        }
        when(view?.id){
            R.id.iv_left_icon->{finish()}
            R.id.tvLoginSendcode ->{
                val mobile = etLoginMobile.text.toString().trim()
                // The length check runs on the trimmed text before spaces are removed, so spaces
                // count: 11 bare digits give length 11 and are rejected, while the same digits
                // with two spaces give 13 and pass.
                if(mobile.length<13){
                    showToast("请输入手机号")
                    return
                }
                // The countdown starts before the code request is sent, disabling the button for
                // the next 60 seconds.
                startCountdown()
                loginPresenter.sendCode(mobile.replace(" ", ""))
            }
            R.id.tvLoginNext->{
                var mobile = etLoginMobile.text.toString().trim()
                if(mobile.length<13){
                    showToast("请输入手机号")
                    return
                }
                val loginCode = etLoginCode.text.toString().trim()
                if(loginCode.length<4){
                    showToast("请输入验证码")
                    return
                }
                // Without agreement a toast is shown, and after 200 ms the checkbox row plays a
                // 500 ms shake with repeat count 2.
                if(!agreed){
                    ToastUtils.show("请勾选同意后再进行登录")
                    llMobileloginCheck.postDelayed({
                        YoYo.with(Techniques.Shake)
                            .duration(500).repeat(2).playOn(llMobileloginCheck)
                    }, 200);
                    return
                }
                // Login proceeds only once READ_PHONE_STATE is granted, and a missing-permission
                // dialog is shown on denial. Spaces are stripped from the number only here, and
                // the last two login arguments are passed empty.
                RxPermissions(this)
                    .request(Manifest.permission.READ_PHONE_STATE)
                    .subscribe{granted ->
                        if (granted) {
                            mobile=mobile.replace(" ","")
                            loginPresenter.login(mobile,loginCode,"","")
                        } else {
                            showMissingPermissionDialog("设备")
                        }
                    }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        loginPresenter.detachView()
    }

    // Sets the counter to 60, disables the button and shows the first label at once. The first
    // tick fires one second later, so the label reads 59 after one second and the button
    // re-enables after 60.
    fun startCountdown() {
        countdownSeconds=60
        val textView =tvLoginSendcode ?: return
        textView.isEnabled = false
        textView.text = "（$countdownSeconds）重新获取"
        countdownRunnable = CountdownRunnable(textView, this).also { textView.postDelayed(it, 1000) }
    }

    override fun getLayoutId(): Int {
        return  R.layout.activity_mobile_login
    }

    override fun isSwipeBackEnabled(): Boolean {
        return false
    }

}
