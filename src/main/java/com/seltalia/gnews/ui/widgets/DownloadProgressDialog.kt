/*
 * Shows download progress in a centered, full-width dialog that the user cannot cancel by tapping
 * outside or pressing back. Its only exit is the quit icon, which shuts down the whole app rather
 * than just closing the dialog. Callers repeatedly call setProgress with total and current counts,
 * and the label is rebuilt each time through ViewUtils.formatProgress.
 */
package com.seltalia.gnews.ui.widgets

import android.content.Context
import android.app.Dialog
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.seltalia.gnews.R
import com.seltalia.gnews.WenshuApplication
import com.seltalia.gnews.utils.AppExitHelper
import com.seltalia.gnews.utils.ViewUtils
import lib.core.app.common.helper.ClickFilter

class DownloadProgressDialog(context: Context) : Dialog(context,R.style.dialog),View.OnClickListener {

    private var tvDownloadProgress: TextView?=null
    init {
        setContentView(R.layout.dialog_download_progress)
        window!!.attributes.run {
            gravity = Gravity.CENTER
            width = WindowManager.LayoutParams.MATCH_PARENT
            windowAnimations = R.style.DialogAnimBottom
            window!!.attributes = this
        }
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        // Returning true for the back key consumes it, so back neither cancels the dialog nor
        // reaches the activity. Other keys return false and are handled normally.
        setOnKeyListener { _, keyCode, _ ->
            keyCode == KeyEvent.KEYCODE_BACK
        }
        findViewById<ImageView>(R.id.iv_download_quit).setOnClickListener(this)
        tvDownloadProgress = findViewById(R.id.tv_download_progress)
    }

    override fun onClick(v: View) {
        // ClickFilter drops rapid repeated taps on the same view id, so a double tap cannot run
        // the exit twice.
        if (ClickFilter.isFastClick(v.id)) return
        if (v.id == R.id.iv_download_quit) {
            // The app exit is triggered with the application context before the dialog is
            // dismissed.
            AppExitHelper.exitApp(WenshuApplication.getContext())
            dismiss()
        }
    }

    fun setProgress(total:Int,current:Int){
        if (tvDownloadProgress!=null){
            tvDownloadProgress?.text = "正在下载  ${ViewUtils.formatProgress(total,current)}"
        }
    }
}
