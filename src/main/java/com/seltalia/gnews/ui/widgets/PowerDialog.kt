/*
 * Shows a centred, full-width dialog from the dialog_power layout that cannot be closed by the
 * back key or an outside tap, so the user has to pick one of its four clickable views. Both text
 * links and both buttons forward their clicks to the single listener passed in, which must tell
 * them apart itself. The dialog keeps no other state.
 */
package com.seltalia.gnews.ui.widgets

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.KeyEvent
import android.view.WindowManager
import android.widget.TextView
import com.seltalia.gnews.R

class PowerDialog(context: Context, listener: DialogListener) :
    Dialog(
        context,
        R.style.dialog
    ) {

    private val tv_dialogper_agreement: TextView
    private val tv_dialogper_policy: TextView
    private val btn_dialogper_back: TextView
    private val btn_dialogper_next: TextView
    private val listener: DialogListener
    private val lp: WindowManager.LayoutParams

    init {
        setContentView(R.layout.dialog_power)
        // The window's attributes are edited and then assigned back, because the assignment is
        // what applies the gravity, the full width and the bottom animation style.
        lp = window!!.attributes
        lp.gravity = Gravity.CENTER
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.windowAnimations = R.style.DialogAnimBottom
        window!!.attributes = lp
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        // Swallow the back key so the dialog can only be closed via its buttons
        this.setOnKeyListener { v: DialogInterface?, keyCode: Int, event: KeyEvent? -> keyCode == KeyEvent.KEYCODE_BACK }

        // These lookups only find the views because setContentView has already run.
        tv_dialogper_agreement = findViewById<TextView>(R.id.tv_dialogper_agreement)
        tv_dialogper_policy = findViewById<TextView>(R.id.tv_dialogper_policy)
        btn_dialogper_back = findViewById<TextView>(R.id.btn_dialogper_back)
        btn_dialogper_next = findViewById<TextView>(R.id.btn_dialogper_next)

        tv_dialogper_policy.setOnClickListener(listener)
        tv_dialogper_agreement.setOnClickListener(listener)
        btn_dialogper_back.setOnClickListener(listener)
        btn_dialogper_next.setOnClickListener(listener)

        this.listener = listener

    }
}
