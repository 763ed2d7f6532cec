/*
 * Shows the withdrawal task layout as a centered, full-width dialog with the DialogAnimBottom
 * window animation, which outside touches, cancel requests and the back key cannot close.
 */
package com.seltalia.gnews.ui.widgets

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewGroup
import android.view.WindowManager
import com.seltalia.gnews.R

class WithdrawalTaskDialog(context: Context, private val listener: DialogListener) : Dialog(context, R.style.dialog) {

    private val lp: WindowManager.LayoutParams

    init {
        setContentView(R.layout.dialog_withdrawaltask)
        // The window attributes are edited and then passed back through setAttributes, which
        // applies the changes to the window.
        lp = getWindow()!!.attributes
        lp.gravity = Gravity.CENTER
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.windowAnimations = R.style.DialogAnimBottom
        getWindow()!!.setAttributes(lp)
        setCancelable(false)
        // The key listener below returns true only for KEYCODE_BACK, so every other key still
        // reaches the dialog.
        setCanceledOnTouchOutside(false)
        // Consume the back key so it cannot dismiss the dialog
        setOnKeyListener(DialogInterface.OnKeyListener { dialog, keyCode, event ->
            keyCode == KeyEvent.KEYCODE_BACK
        })
    }

}
