/*
 * Shows the dialog_task layout as an ad offer built from a CoralAD. setData fills the text and
 * icon from the ad's fields and hands the ad to the ADContainer in the layout. dismiss drops the
 * container reference, so a setData call after dismissal still updates the text but no longer
 * passes the ad to the container.
 */
package com.seltalia.gnews.ui.widgets

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.seltalia.gnews.R
import com.tz.sdk.coral.ad.CoralAD
import com.tz.sdk.core.ui.ADContainer
import lib.core.base.utils.ImageLoader

class TaskDialog(context: Context) :
    Dialog(context, R.style.dialog) {

    private val tvTitle: TextView
    private val tvText1: TextView
    private val tvText2: TextView
    private val ivAvatar: ImageView
    private val tvInfo: TextView
    private val btnDownload: TextView
    /**
     * It is nullable only so that dismiss can clear it; setData reaches it through a safe call.
     */
    private var adContainer: ADContainer?

    private val lp: WindowManager.LayoutParams

    init {
        setContentView(R.layout.dialog_task)
        lp = this.window!!.attributes
        lp.gravity = Gravity.CENTER
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT
        lp.windowAnimations = R.style.DialogAnimBottom
        this.window!!.attributes = lp
        tvTitle = findViewById<TextView>(R.id.dialog_tv_title)
        tvText1 = findViewById<TextView>(R.id.dialog_tv_text1)
        tvText2 = findViewById<TextView>(R.id.dialog_tv_text2)
        ivAvatar = findViewById<ImageView>(R.id.dialog_iv_avatar)
        tvInfo = findViewById<TextView>(R.id.dialog_tv_info)
        btnDownload = findViewById<TextView>(R.id.dialog_btn_download)
        adContainer = findViewById<ADContainer>(R.id.ad_container)
    }


    override fun dismiss() {
        super.dismiss()
        adContainer = null
    }

    fun setData(data: CoralAD, needSec: Int, coin: Int) {

        // A needSec above zero names the trial length, so 30 gives "下载并试玩30秒"; otherwise the
        // generic prompt shows.
        if (needSec > 0) {
            tvText1.text = "下载并试玩${needSec}秒"
        }else{
            tvText1.text = "下载领取金币"
        }
        tvText2.text = "+${coin}金币"
        tvTitle.text = data.title
        ImageLoader.loadImage(context, data.icon, ivAvatar)
        tvInfo.text = data.description
        adContainer?.setAdModel(data)

    }
}
