/*
 * Wires the send-code and submit buttons, each behind ClickFilter so that a quick second tap is
 * ignored, and calls ApiService directly through RequestManager. Sending a code first checks the
 * number's length, then starts the countdown before the request goes out. Binding checks both the
 * number and the code, shows a loading indicator, and on a 200 with a user saves that user and
 * finishes. The timer is the only state kept across calls, and it is cancelled on destroy.
 */
package com.seltalia.gnews.ui.activitys

import android.os.CountDownTimer
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.seltalia.gnews.R
import com.seltalia.gnews.manager.RequestManager
import com.seltalia.gnews.manager.UserManager
import com.seltalia.gnews.mvp.model.BaseResponse
import com.seltalia.gnews.mvp.model.UserBean
import com.seltalia.gnews.network.ApiService
import com.seltalia.gnews.ui.activitys.base.BaseActivity
import com.seltalia.library.net.neterror.BaseSubscriber
import com.seltalia.library.net.neterror.Throwable
import lib.core.app.common.helper.ClickFilter

/**
 * Binds a mobile number to the account: the user asks for an SMS code (sendMobileBindingCode,
 * then 60 s until it may be asked again), enters it and binds (bindingMobile). The answered user
 * is saved and the screen closes.
 */
class BindMobileActivity : BaseActivity() {

    /**
     * Built on first use and reused for both requests.
     */
    private val apiService: ApiService by lazy { ApiService.ApiServiceHolder.buildService() }
    /**
     * Holds the running countdown so that a new one can replace it and onDestroy can stop it. It
     * is null when no countdown was started, or after destroy.
     */
    private var countDownTimer: CountDownTimer? = null

    override fun getLayoutId(): Int = R.layout.activity_bind_mobile

    override fun initView() {
        findViewById<TextView>(R.id.tv_title).text = "绑定手机号"
        findViewById<ImageView>(R.id.iv_left_icon).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_bind_sendcode).setOnClickListener {
            if (ClickFilter.isFastClick(it.id)) return@setOnClickListener
            sendCode()
        }
        findViewById<TextView>(R.id.tv_bind_submit).setOnClickListener {
            if (ClickFilter.isFastClick(it.id)) return@setOnClickListener
            bind()
        }
    }

    /**
     * Read fresh from the field on every call and trimmed, so surrounding spaces don't count
     * toward the 11 characters.
     */
    private fun mobile(): String = findViewById<EditText>(R.id.et_bind_mobile).text.toString().trim()

    private fun sendCode() {
        val mobile = mobile()
        // Only the length is checked, so any 11 characters pass and a 10-character entry is
        // refused with a toast.
        if (mobile.length != 11) {
            showToast("请输入手机号")
            return
        }
        // The countdown starts before the request, so the button stays locked for 60 s whether or
        // not the code is actually sent.
        startCountDown()
        val params = HashMap<String, Any>()
        params["mobile"] = mobile
        RequestManager.getInstance(this).call(apiService.sendMobileBindingCode(params),
            object : BaseSubscriber<BaseResponse<Any>>() {
                override fun onNext(baseResponse: BaseResponse<Any>) {
                    if (isFinishing) return
                    showToast(baseResponse.message)
                }

                override fun onFailure(e: Throwable) {
                    if (isFinishing) return
                    showToast(e.message)
                }

                override fun onFinish() {
                }
            })
    }

    private fun bind() {
        val mobile = mobile()
        if (mobile.length != 11) {
            showToast("请输入手机号")
            return
        }
        val code = findViewById<EditText>(R.id.et_bind_code).text.toString().trim()
        // Codes shorter than 4 characters are refused locally. Longer ones go to the server
        // unchecked.
        if (code.length < 4) {
            showToast("请输入验证码")
            return
        }
        val params = HashMap<String, Any>()
        params["mobile"] = mobile
        params["code"] = code
        showLoading("")
        RequestManager.getInstance(this).call(apiService.bindingMobile(params),
            object : BaseSubscriber<BaseResponse<UserBean>>() {
                override fun onNext(baseResponse: BaseResponse<UserBean>) {
                    if (isFinishing) return
                    hideLoading()
                    val data = baseResponse.data
                    if (baseResponse.status == 200 && data != null) {
                        UserManager.getInstance().saveUserInfo(data)
                        showToast("绑定成功")
                        finish()
                    } else {
                        showToast(baseResponse.message)
                    }
                }

                override fun onFailure(e: Throwable) {
                    if (isFinishing) return
                    hideLoading()
                    showToast(e.message)
                }

                override fun onFinish() {
                    hideLoading()
                }
            })
    }

    private fun startCountDown() {
        val button = findViewById<TextView>(R.id.tv_bind_sendcode)
        button.isEnabled = false
        countDownTimer?.cancel()
        countDownTimer = object : CountDownTimer(60_000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // Rounds the remaining time up to whole seconds. For example, 59400 ms gives
                // (59400 + 999) / 1000 = 60, and 400 ms gives 1.
                button.text = "（${(millisUntilFinished + 999) / 1000}）重新获取"
            }

            override fun onFinish() {
                button.text = "重新获取"
                button.isEnabled = true
            }
        }.start()
    }

    /**
     * Cancels the timer so its callbacks stop updating the button after the screen is gone.
     */
    override fun onDestroy() {
        countDownTimer?.cancel()
        countDownTimer = null
        super.onDestroy()
    }
}
