/*
 * Shows a fixed, centred, full-width rules dialog that the back key and outside touches cannot
 * cancel. Its close icon and its submit button both just dismiss it.
 */
package com.seltalia.gnews.ui.widgets

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import com.seltalia.gnews.R

class NewsRuleDialog(context: Context) : Dialog(context, R.style.dialog){

    private val lp: WindowManager.LayoutParams

    init {
        setContentView(R.layout.dialog_news)
        // The window attributes are changed and assigned back so that the width and animation
        // apply.
        lp = window!!.attributes
        lp.gravity = Gravity.CENTER
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.windowAnimations = R.style.DialogAnimBottom
        window!!.attributes = lp
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        // Consuming the back key keeps the two buttons as the only way to close the dialog.
        setOnKeyListener(DialogInterface.OnKeyListener { dialog, keyCode, event -> keyCode == KeyEvent.KEYCODE_BACK })

        findViewById<View>(R.id.iv_close).setOnClickListener {
            dismiss()
        }

        findViewById<View>(R.id.btn_submit).setOnClickListener { dismiss() }
    }
}
