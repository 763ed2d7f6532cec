/*
 * Shows a centred, full-width dialog with a message and one action button, neither of which the
 * user can cancel with the back key or an outside touch. The close image dismisses it, while the
 * button's click goes to the given listener and does not dismiss the dialog here.
 */
package com.seltalia.gnews.ui.widgets

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.KeyEvent
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.seltalia.gnews.R

class MoneyLowDialog(context: Context, contentTxt: String?, butTxt: String?, private val listener : DialogListener) : Dialog(context, R.style.dialog){

    private val lp: WindowManager.LayoutParams
    val contentTxt: String?
    val butTxt: String?
    init {
        setContentView(R.layout.dialog_moneylow)
        // The window attributes are edited and then assigned back, so the gravity, width and
        // animation take effect.
        lp = window!!.attributes
        lp.gravity = Gravity.CENTER
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.windowAnimations = R.style.DialogAnimBottom
        window!!.attributes = lp
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        // Returning true for the back key consumes both its down and its up events, so back never
        // closes the dialog.
        setOnKeyListener(DialogInterface.OnKeyListener { dialog, keyCode, event -> keyCode == KeyEvent.KEYCODE_BACK })
        this.contentTxt = contentTxt
        this.butTxt = butTxt
        val iv_close = findViewById<ImageView>(R.id.image_close)
        val tv_content = findViewById<TextView>(R.id.tv_content)
        val tv_withdraw_again = findViewById<TextView>(R.id.tv_withdraw_again)
        tv_content.text = contentTxt
        tv_withdraw_again.text = butTxt
        iv_close.setOnClickListener {
            dismiss()
        }
        // Whatever the button should do, including closing the dialog, is left to the listener.
        tv_withdraw_again.setOnClickListener(listener)
    }
}
