/*
 * Shows a centred, content-sized task dialog from dialog_task, which setData fills with a title, a
 * description, an icon and reward text. Only the download button is wired to the listener, and the
 * cancel settings are left at the Dialog defaults.
 */
package com.seltalia.gnews.ui.widgets

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.seltalia.gnews.R
import lib.core.base.utils.ImageLoader

class TaskCpdDialog(context: Context, listener: DialogListener) :
    Dialog(context, R.style.dialog) {

    private val tvTitle: TextView
    private val tvText1: TextView
    private val tvText2: TextView
    private val ivAvatar: ImageView
    private val tvInfo: TextView
    private val btnDownload: TextView

    private val lp: WindowManager.LayoutParams

    init {
        setContentView(R.layout.dialog_task)
        lp = this.window!!.attributes
        lp.gravity = Gravity.CENTER
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT
        lp.windowAnimations = R.style.DialogAnimBottom
        // Writing the attributes back is what applies the edited gravity, width and animation.
        this.window!!.attributes = lp
        tvTitle = findViewById<TextView>(R.id.dialog_tv_title)
        tvText1 = findViewById<TextView>(R.id.dialog_tv_text1)
        tvText2 = findViewById<TextView>(R.id.dialog_tv_text2)
        ivAvatar = findViewById<ImageView>(R.id.dialog_iv_avatar)
        tvInfo = findViewById<TextView>(R.id.dialog_tv_info)
        btnDownload = findViewById<TextView>(R.id.dialog_btn_download)
        btnDownload.setOnClickListener(listener)
    }


    fun setData(title: String?, info: String?, icon: String?, needSec: Int, coin: Int) {

        // needSec 30 reads "下载并试玩30秒", while zero or negative seconds fall back to the plain
        // download prompt. coin 50 becomes "+50金币".
        if (needSec > 0) {
            tvText1.text = "下载并试玩${needSec}秒"
        }else{
            tvText1.text = "下载领取金币"
        }
        tvText2.text = "+${coin}金币"
        tvTitle.text = title
        // The icon string is handed to ImageLoader as it is to fill the avatar.
        ImageLoader.loadImage(context, icon, ivAvatar)

        tvInfo.text = info

    }
}
