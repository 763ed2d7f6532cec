/*
 * Shows a centred, full-width welcome dialog that cannot be cancelled and offers coins and
 * withdrawal coupons. The label text depends on which amounts are positive. Both the claim area
 * and the close icon send their clicks to one listener, and neither dismisses the dialog here.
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
import androidx.constraintlayout.widget.ConstraintLayout
import com.seltalia.gnews.R

class NewcomerDialog(context: Context,listener : DialogListener,coins : Int,coupons : Int) : Dialog(context, R.style.dialog){

    private val lp: WindowManager.LayoutParams
    private val tv_icon: TextView
    private val try_onClick: ConstraintLayout
    private val iv_close : ImageView
    init {
        setContentView(R.layout.dialog_newcomer)
        lp = window!!.attributes
        lp.gravity = Gravity.CENTER
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.windowAnimations = R.style.DialogAnimBottom
        window!!.attributes = lp
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        // Returning true for the back key consumes it, so back does not close the dialog.
        setOnKeyListener(DialogInterface.OnKeyListener { dialog, keyCode, event -> keyCode == KeyEvent.KEYCODE_BACK })
        tv_icon = findViewById<TextView>(R.id.tv_icon)
        // For example, coins = 100 and coupons = 0 shows only the coin line. When both amounts are
        // 0 or less, no branch runs, and the label keeps the text from the layout.
        if (coins > 0 && coupons > 0)
            tv_icon.text = "点击领取\n${coins}金币，${coupons}提现券"
        else if (coins > 0 && coupons <= 0)
            tv_icon.text = "点击领取\n${coins}金币"
        else if (coupons > 0 && coins <= 0)
            tv_icon.text = "点击领取\n${coupons}提现券"

        try_onClick = findViewById<ConstraintLayout>(R.id.try_onClick)
        iv_close = findViewById<ImageView>(R.id.iv_close)
        // The same listener handles both views, so it gets the clicked view and can tell the two
        // apart.
        try_onClick.setOnClickListener(listener)
        iv_close.setOnClickListener(listener)
    }
}
