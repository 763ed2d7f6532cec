/*
 * Drives a settings screen. It fills a column of rows from the user session, sends each row tap to
 * a dialog, another screen or a WeChat authorization, and refreshes the phone and WeChat text on
 * every resume. initData attaches the SettingsPresenter to this activity and then builds the rows,
 * and the presenter answers through the SettingsView methods. Tapping the WeChat row while no
 * openid is stored starts ThirdPartyLogin. Its onLogin callback packs the returned map into a
 * WXInfo and hands the openid and JSON to bindOpenId. The shared state is the UserManager
 * singleton (phone, openid, nickname, invite code) and a TrayStore flag that decides whether the
 * logout button appears.
 */
package com.seltalia.gnews.ui.activitys

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.wechat.friends.Wechat
import com.hjq.toast.ToastUtils
import com.seltalia.gnews.R
import com.seltalia.gnews.config.ServerUrls
import com.seltalia.gnews.login.LoginCallback
import com.seltalia.gnews.login.ThirdPartyLogin
import com.seltalia.gnews.manager.TrayStore
import com.seltalia.gnews.manager.UserManager
import com.seltalia.gnews.mvp.model.DrawcashBean
import com.seltalia.gnews.mvp.model.WXInfo
import com.seltalia.gnews.presenter.SettingsPresenter
import com.seltalia.gnews.mvp.view.SettingsView
import com.seltalia.gnews.ui.activitys.base.BaseActivity
import com.seltalia.gnews.ui.widgets.CustomDialogAsApple
import com.seltalia.gnews.ui.widgets.DialogListener
import com.seltalia.gnews.ui.widgets.DialogUtils
import com.seltalia.gnews.utils.AppExitHelper
import com.seltalia.gnews.utils.SpanUtils
import lib.common.base.tools.json.JsonUtils
import lib.core.app.common.helper.ClickFilter
import java.util.HashMap

/**
 * Acts as the click listener for every row, the login callback and the presenter's view, so all
 * three kinds of event land in this one object.
 */
class SettingsActivity : BaseActivity(), View.OnClickListener, LoginCallback, SettingsView {

    /**
     * Session singleton resolved on first use. Every phone and WeChat label and the click guards
     * read it live rather than keeping copies.
     */
    private val userManager: UserManager by lazy { UserManager.getInstance() }
    /**
     * Set only in onLogin. It holds the last WeChat profile received and is null until then.
     */
    private var wxInfo: WXInfo? = null
    /**
     * Created lazily and attached in initData. That must happen before any presenter call such as
     * bindOpenId or loadDrawcash.
     */
    private val settingsPresenter by lazy { SettingsPresenter() }
    /**
     * One login helper kept for the activity's life. Its callback and platform are set again on
     * each WeChat tap before login is called.
     */
    private val loginApi by lazy { ThirdPartyLogin() }

    override fun getLayoutId(): Int =
        R.layout.activity_settings

    /**
     * 退出登录提示框
     */
    private fun showLogoutDialog() {
        // Confirm is the left button in this dialog, so dialog_btn_left logs out and opens the
        // WeChat login screen, and any other button only dismisses.
        CustomDialogAsApple(mContext,object : DialogListener() {
            override fun onClick(dialog: Dialog?, v: View?) {
                dialog?.dismiss()
                when (v?.id) {
                    R.id.dialog_btn_left -> {
                        // The session is cleared before the login screen opens. This activity
                        // itself is not finished here.
                        UserManager.getInstance().logout()
                        openActivity(WxLoginActivity::class.java)
                    }
                }
            }
        }).apply {
            setContent("确定要退出登录吗？")
            setLeft("确定")
            setRight("取消")
        }.show()
    }

    /**
     * 注销账户提示框
     */
    private fun showContactEmailDialog() {
        // The same value is shown in the dialog text, copied to the clipboard and used in the
        // mailto intent, so changing it here changes all three.
        val email = "support@company.example"
        val ssbBuilder = SpanUtils().apply {
            append("注销账户请发送邮件到\n")
            append(email)
            setForegroundColor(ContextCompat.getColor(this@SettingsActivity, R.color.color_FF9837))
        }.create()
        // Only a right button is supplied, so confirming is the single action: it copies the
        // address, shows a toast, then opens a mail chooser.
        DialogUtils.showDialog(
            activity = this,
            content = ssbBuilder,
            title = "提示",
            rightStr = "确定",
            rightAction = object : DialogListener() {
                override fun onClick(dialog: Dialog?, v: View?) {
                    dialog?.dismiss()
                    copyToClipboard(email)
                    ToastUtils.show("邮箱已经复制到您的剪切板上!")
                    // ACTION_SENDTO with a mailto URI limits the choices to apps that handle
                    // mailto. The subject and a body template with blank ID, WeChat and phone
                    // lines are filled in for the user to complete.
                    val uri = Uri.parse("mailto:$email")
                    val intent = Intent(Intent.ACTION_SENDTO, uri)
                    intent.putExtra(Intent.EXTRA_EMAIL, email)
                    intent.putExtra(Intent.EXTRA_SUBJECT, "申请注销账户")
                    intent.putExtra(
                        Intent.EXTRA_TEXT,
                        "申请注销账户ID：\n申请注销账户微信号：\n申请注销账户手机号：\n"
                    )
                    startActivity(Intent.createChooser(intent, "选择邮箱"))
                }
            })
    }

    /**
     * 清除缓存提示框
     */
    private fun showClearCacheDialog() {
        // Unlike the logout dialog, confirm sits on the right here. dialog_btn_left is cancel and
        // does nothing beyond the dismiss above.
        CustomDialogAsApple(mContext,object : DialogListener() {
            override fun onClick(dialog: Dialog?, v: View?) {
                dialog?.dismiss()
                when (v?.id) {
                    R.id.dialog_btn_left -> {

                    }
                    R.id.dialog_btn_right -> {

                        // After clearing, the label is set to 0KB directly instead of
                        // recalculating with getCacheSize. The row is looked up again because no
                        // reference to it is kept.
                        AppExitHelper.clearCache(mContext)
                        val tvRight = findViewById<View>(R.id.item_cleanCache)
                            .findViewById<TextView>(R.id.tv_right)
                        tvRight.text = "0KB"
                    }
                }
            }
        }).apply {
            setTitle("提示")
            setContent("确定清除缓存吗?")
            setLeft("取消")
            setRight("确定")
        }.show()
    }

    /**
     * Puts the text on the system clipboard as plain text, replacing what was there. The label is
     * a fixed description, not the content.
     */
    private fun copyToClipboard(text: String) {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("Label", text)
        clipboard.setPrimaryClip(clip)
    }

    /**
     * Every row is the same included layout, so tv_title, tv_right and iv_right are found through
     * each row's parent. That repeated lookup by identical ids is what the lint suppression
     * covers.
     */
    @SuppressLint("CutPasteId")
    private fun initViews() {
        findViewById<TextView>(R.id.tv_title).text = "设置"

        findViewById<ImageView>(R.id.iv_left_icon).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_left_icon).setImageResource(R.mipmap.ic_arrow_back)
        findViewById<ImageView>(R.id.iv_left_icon).setOnClickListener(this)

        // All rows share this activity as listener, and onClick tells them apart by id.
        // item_invitedCode is not registered, so tapping it does nothing.
        findViewById<View>(R.id.item_phone).setOnClickListener(this)
        findViewById<View>(R.id.item_wechat).setOnClickListener(this)
        findViewById<View>(R.id.item_cleanCache).setOnClickListener(this)
        findViewById<View>(R.id.item_userAgree).setOnClickListener(this)
        findViewById<View>(R.id.item_privacyAgree).setOnClickListener(this)
        findViewById<View>(R.id.item_aboutUs).setOnClickListener(this)
        findViewById<View>(R.id.item_feedBack).setOnClickListener(this)
        findViewById<View>(R.id.item_cancel).setOnClickListener(this)
        findViewById<Button>(R.id.btn_switch).setOnClickListener(this)

        //手机号
        var drawable: Drawable?
        findViewById<View>(R.id.item_phone).findViewById<TextView>(R.id.tv_title).text = "手机号"
        drawable = ContextCompat.getDrawable(this, R.mipmap.icon_settings_tel)
        // setCompoundDrawables draws with the bounds already on the drawable, so each icon is
        // sized here to 56 by 56 pixels. A freshly loaded drawable has empty bounds and would show
        // nothing.
        drawable?.setBounds(0, 0, 56, 56)
        findViewById<View>(R.id.item_phone).findViewById<TextView>(R.id.tv_title)
            .setCompoundDrawables(drawable, null, null, null)
        // Value rows show tv_right and hide the arrow, and the link rows further down do the
        // reverse.
        findViewById<View>(R.id.item_phone).findViewById<TextView>(R.id.tv_right).visibility =
            View.VISIBLE
        findViewById<View>(R.id.item_phone).findViewById<ImageView>(R.id.iv_right).visibility =
            View.GONE

        // An empty mobile shows the unbound text. onResume repeats this same check, so a number
        // bound in BindMobileActivity appears on return.
        if (userManager.mobile.isNotEmpty()) {
            findViewById<View>(R.id.item_phone).findViewById<TextView>(R.id.tv_right).text =
                userManager.mobile
        } else {
            findViewById<View>(R.id.item_phone).findViewById<TextView>(R.id.tv_right).text =
                "未绑定"
        }


        //微信
        findViewById<View>(R.id.item_wechat).findViewById<TextView>(R.id.tv_title).text = "微信昵称"
        drawable = ContextCompat.getDrawable(this, R.mipmap.icon_settings_wechat)
        drawable?.setBounds(0, 0, 56, 56)
        findViewById<View>(R.id.item_wechat).findViewById<TextView>(R.id.tv_title)
            .setCompoundDrawables(drawable, null, null, null)
        findViewById<View>(R.id.item_wechat).findViewById<TextView>(R.id.tv_right).visibility =
            View.VISIBLE
        findViewById<View>(R.id.item_wechat).findViewById<ImageView>(R.id.iv_right).visibility =
            View.GONE
        // The label depends on the openid, not the nickname. With an openid stored, the nickname
        // is shown even if it is empty.
        if (userManager.wxOpenid.isNotEmpty()) {
            findViewById<View>(R.id.item_wechat).findViewById<TextView>(R.id.tv_right).text =
                userManager.wxNickname

        } else {
            findViewById<View>(R.id.item_wechat).findViewById<TextView>(R.id.tv_right).text =
                "未授权"
        }

        //喜闻ID
        findViewById<View>(R.id.item_invitedCode).findViewById<TextView>(R.id.tv_title).text =
            "喜闻ID"
        drawable = ContextCompat.getDrawable(this, R.mipmap.icon_settings_invite)
        drawable?.setBounds(0, 0, 56, 56)
        findViewById<View>(R.id.item_invitedCode).findViewById<TextView>(R.id.tv_title)
            .setCompoundDrawables(drawable, null, null, null)
        findViewById<View>(R.id.item_invitedCode).findViewById<TextView>(R.id.tv_right).visibility =
            View.VISIBLE
        findViewById<View>(R.id.item_invitedCode).findViewById<ImageView>(R.id.iv_right).visibility =
            View.GONE
        // Shown as is, with no empty check, unlike the phone and WeChat rows.
        findViewById<View>(R.id.item_invitedCode).findViewById<TextView>(R.id.tv_right).text =
            UserManager.getInstance().inviteCode

        //清除缓存
        findViewById<View>(R.id.item_cleanCache).findViewById<TextView>(R.id.tv_title).text =
            "清理缓存"
        drawable = ContextCompat.getDrawable(this, R.mipmap.icon_settings_clean)
        drawable?.setBounds(0, 0, 56, 56)
        findViewById<View>(R.id.item_cleanCache).findViewById<TextView>(R.id.tv_title)
            .setCompoundDrawables(drawable, null, null, null)
        findViewById<View>(R.id.item_cleanCache).findViewById<TextView>(R.id.tv_right).visibility =
            View.VISIBLE
        findViewById<View>(R.id.item_cleanCache).findViewById<ImageView>(R.id.iv_right).visibility =
            View.GONE
        // Computed once when the rows are built. Afterwards only the clear-cache dialog changes
        // it.
        findViewById<View>(R.id.item_cleanCache).findViewById<TextView>(R.id.tv_right).text =
            AppExitHelper.getCacheSize(this)

        //服务协议
        findViewById<View>(R.id.item_userAgree).findViewById<TextView>(R.id.tv_title).text =
            "服务协议"
        drawable = ContextCompat.getDrawable(this, R.mipmap.icon_settings_user)
        drawable?.setBounds(0, 0, 56, 56)
        findViewById<View>(R.id.item_userAgree).findViewById<TextView>(R.id.tv_title)
            .setCompoundDrawables(drawable, null, null, null)
        findViewById<View>(R.id.item_userAgree).findViewById<TextView>(R.id.tv_right).visibility =
            View.GONE
        findViewById<View>(R.id.item_userAgree).findViewById<ImageView>(R.id.iv_right).visibility =
            View.VISIBLE

        //隐私协议
        findViewById<View>(R.id.item_privacyAgree).findViewById<TextView>(R.id.tv_title).text =
            "隐私协议"
        drawable = ContextCompat.getDrawable(this, R.mipmap.icon_settings_privacy)
        drawable?.setBounds(0, 0, 56, 56)
        findViewById<View>(R.id.item_privacyAgree).findViewById<TextView>(R.id.tv_title)
            .setCompoundDrawables(drawable, null, null, null)
        findViewById<View>(R.id.item_privacyAgree).findViewById<TextView>(R.id.tv_right).visibility =
            View.GONE
        findViewById<View>(R.id.item_privacyAgree).findViewById<ImageView>(R.id.iv_right).visibility =
            View.VISIBLE

        //关于我们
        findViewById<View>(R.id.item_aboutUs).findViewById<TextView>(R.id.tv_title).text = "关于我们"
        drawable = ContextCompat.getDrawable(this, R.mipmap.icon_settings_about)
        drawable?.setBounds(0, 0, 56, 56)
        findViewById<View>(R.id.item_aboutUs).findViewById<TextView>(R.id.tv_title)
            .setCompoundDrawables(drawable, null, null, null)
        findViewById<View>(R.id.item_aboutUs).findViewById<TextView>(R.id.tv_right).visibility =
            View.GONE
        findViewById<View>(R.id.item_aboutUs).findViewById<ImageView>(R.id.iv_right).visibility =
            View.VISIBLE

        //问题反馈
        findViewById<View>(R.id.item_feedBack).findViewById<TextView>(R.id.tv_title).text = "问题反馈"
        drawable = ContextCompat.getDrawable(this, R.mipmap.icon_settings_feedback)
        drawable?.setBounds(0, 0, 56, 56)
        findViewById<View>(R.id.item_feedBack).findViewById<TextView>(R.id.tv_title)
            .setCompoundDrawables(drawable, null, null, null)
        findViewById<View>(R.id.item_feedBack).findViewById<TextView>(R.id.tv_right).visibility =
            View.GONE
        findViewById<View>(R.id.item_feedBack).findViewById<ImageView>(R.id.iv_right).visibility =
            View.VISIBLE

        //注销账号
        findViewById<View>(R.id.item_cancel).findViewById<TextView>(R.id.tv_title).text = "注销账号"
        drawable = ContextCompat.getDrawable(this, R.mipmap.icon_settings_cancel)
        // The cancel icon is inset one pixel per side, giving 1 to 55, a 54 pixel square, against
        // the 56 pixel icons of the other rows.
        drawable?.setBounds(0 + 1, 0 + 1, 56 - 1, 56 - 1)
        findViewById<View>(R.id.item_cancel).findViewById<TextView>(R.id.tv_title)
            .setCompoundDrawables(drawable, null, null, null)
        findViewById<View>(R.id.item_cancel).findViewById<TextView>(R.id.tv_right).visibility =
            View.GONE
        findViewById<View>(R.id.item_cancel).findViewById<ImageView>(R.id.iv_right).visibility =
            View.VISIBLE
    }

    /**
     * Attaching first gives the presenter its view before any row can be tapped and start a
     * presenter call.
     */
    override fun initData() {
        settingsPresenter.attachView(this)
        initViews()
    }

    /**
     * 用户授权成功
     */
    override fun editUserMsgSuc() {
        // Shows the success toast, then asks the presenter to load data for the WeChat row.
        showToast("微信授权成功")
        settingsPresenter.loadDrawcash()
    }

    /**
     * 获取昵称成功
     */
    override fun getUserTaskMsgSuc(data: DrawcashBean) {
        // Only the nickName of the DrawcashBean is used. It overwrites the WeChat row text set
        // from UserManager, and the next onResume rewrites it from UserManager again.
        findViewById<View>(R.id.item_wechat).findViewById<TextView>(R.id.tv_right).text =
            data.nickName
    }

    override fun onClick(v: View?) {
        // ClickFilter drops taps it judges too quick for the same view id before any branch runs,
        // so a double tap cannot open two screens or dialogs.
        if (ClickFilter.isFastClick(v?.id)) {
            return
        }
        when (v?.id) {
            //手机号绑定
            R.id.item_phone -> {
                // Logged-out users go to login first. A logged-in user with a number already bound
                // gets no action from this row.
                if (!userManager.isLogin) {
                    openActivity(WxLoginActivity::class.java)
                    return
                }
                if (userManager.mobile.isEmpty()) {
                    //没有绑定手机号码
                    openActivity(BindMobileActivity::class.java)
                }
            }
            //微信绑定
            R.id.item_wechat -> {
                // Acts only when no openid is stored, so a bound account ignores taps. The client
                // check comes first, and with no WeChat installed the toast shows and login is
                // never started.
                if (userManager.wxOpenid.isEmpty()) {
                    //没有绑定微信
                    val wechat: Platform = ShareSDK.getPlatform(Wechat.NAME)
                    val isClientValid: Boolean = wechat.isClientValid
                    if (!isClientValid) {
                        //没有安装微信
                        showToast("请先安装微信")
                        return
                    }
                    // The callback must be set before login so the result reaches onLogin on this
                    // activity.
                    loginApi.setLoginCallback(this)
                    loginApi.setPlatformName(Wechat.NAME)
                    loginApi.login(this)
                }
            }
            //清除缓存
            R.id.item_cleanCache -> {
                showClearCacheDialog()
            }
            //服务协议
            R.id.item_userAgree -> {
                // Both agreement rows open WebActivity with the same two keys, web_title and
                // web_url. They differ only in the title string and the URL.
                val bundle = Bundle()
                bundle.putString("web_title", getString(R.string.register_name))
                bundle.putString("web_url", ServerUrls.AppUrls.getRegisterUrl());
                openActivity(WebActivity::class.java, bundle)
            }
            //隐私协议
            R.id.item_privacyAgree -> {
                val bundle = Bundle()
                bundle.putString("web_title", getString(R.string.privacy_name))
                bundle.putString("web_url", ServerUrls.AppUrls.getPrivacyUrl());
                openActivity(WebActivity::class.java, bundle)
            }
            //关于我们
            R.id.item_aboutUs -> {
                openActivity(AboutusActivity::class.java)
            }
            //问题反馈
            R.id.item_feedBack -> {
                openActivity(FeedbackActivity::class.java)
            }
            //注销账号
            R.id.item_cancel -> {
                showContactEmailDialog()
            }

            //退出登录
            R.id.btn_switch ->{
                showLogoutDialog()
            }
            // The toolbar back icon behaves like the system back action.
            R.id.iv_left_icon -> {
                onBackPressed()
            }
        }
    }

    /**
     * Each field is built by string concatenation, so a missing key becomes the text null rather
     * than failing. sex is parsed with toInt: a map with sex 1 gives 1, but a missing or
     * non-numeric sex throws, the catch prints the trace, and bindOpenId is never called.
     */
    override fun onLogin(platName: String?, res: HashMap<String, Any>): Boolean {
        try {
            wxInfo = WXInfo()
            wxInfo?.unionid = "" + res["unionid"]
            wxInfo?.openid = "" + res["openid"]
            wxInfo?.province = "" + res["province"]
            wxInfo?.city = "" + res["city"]
            wxInfo?.country = "" + res["country"]
            wxInfo?.headimgurl = "" + res["headimgurl"]
            wxInfo?.nickname = "" + res["nickname"]
            wxInfo?.sex = ("" + res["sex"]).toInt()
            // Skips the bind when the result arrives after the activity has started closing.
            if (!isFinishing) {
                //微信授权成功，保存授权用户信息
                val wxOpenId = res["openid"].toString()
                // This local holds the JSON of the WXInfo filled above. The
                // openid sent beside it is read straight from the map.
                val wxInfoJson = JsonUtils.toJson(wxInfo)
                settingsPresenter.bindOpenId(wxOpenId, wxInfoJson)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

        // Returns false on every path, including after an exception.
        return false
    }

    override fun onResume() {
        super.onResume()
        // The flag is consumed. When true, the button shows and the flag is written back to false,
        // so the next resume hides it unless the flag is set again. When the flag is absent, the
        // default false hides the button.
        if (TrayStore.getInstance().getBoolean("is_show_login_btn", false)) {
            findViewById<Button>(R.id.btn_switch).visibility = View.VISIBLE
            TrayStore.getInstance().putBoolean("is_show_login_btn", false)
        } else {
            findViewById<Button>(R.id.btn_switch).visibility = View.GONE
        }

        // Same labels as initViews, recomputed from UserManager on every resume so changes made on
        // other screens show here.
        if (userManager.mobile.isNotEmpty()) {
            findViewById<View>(R.id.item_phone).findViewById<TextView>(R.id.tv_right).text =
                userManager.mobile
        } else {
            findViewById<View>(R.id.item_phone).findViewById<TextView>(R.id.tv_right).text =
                "未绑定"
        }
        if (userManager.wxOpenid.isNotEmpty()) {
            findViewById<View>(R.id.item_wechat).findViewById<TextView>(R.id.tv_right).text =
                userManager.wxNickname

        } else {
            findViewById<View>(R.id.item_wechat).findViewById<TextView>(R.id.tv_right).text =
                "未授权"
        }
    }

    /**
     * Returns false for this screen, overriding the BaseActivity hook.
     */
    override fun isSwipeBackEnabled(): Boolean {
        return false
    }



}
