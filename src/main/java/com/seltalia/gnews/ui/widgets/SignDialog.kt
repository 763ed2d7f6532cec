/*
 * Shows a non-cancellable sign-in dialog whose eight-cell grid marks how many days have been
 * signed. The close and sign views both send their clicks to the given listener. The adapter turns
 * signDay into a state for each cell: cells whose position is below signDay show as signed, the
 * first six cells use an icon and the last two use a two-line text badge.
 */
package com.seltalia.gnews.ui.widgets

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import com.seltalia.gnews.R

/**
 * 签到
 */
class SignDialog(context: Context, listener: DialogListener, signDay: Int) :
    Dialog(
        context,
        R.style.dialog
    ) {

    init {
        setContentView(R.layout.dialog_sign)
        val lp: WindowManager.LayoutParams = this.window!!.attributes
        lp.gravity = Gravity.CENTER
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.windowAnimations = R.style.DialogAnimBottom
        this.window!!.attributes = lp
        this.setCancelable(false)
        this.setCanceledOnTouchOutside(false)
        // Returning true only for KEYCODE_BACK consumes that key, so back does nothing while other
        // keys pass through.
        this.setOnKeyListener { v: DialogInterface?, keyCode: Int, event: KeyEvent? -> keyCode == KeyEvent.KEYCODE_BACK }
        val ivClose = findViewById<View>(R.id.iv_close)
        ivClose.setOnClickListener(listener)
        val tvSign = findViewById<View>(R.id.tv_sign)
        tvSign.setOnClickListener(listener)
        //数据适配器
        val gridview = findViewById<GridView>(R.id.grid_view)
        // A transparent selector hides the grid's default press highlight.
        gridview.selector = ColorDrawable(Color.TRANSPARENT)
        gridview.adapter = MyGridAdapter(signDay, context)
    }

    /**
     * signDay counts the days already signed; for example, signDay 3 marks positions 0–2 as signed
     * and labels position 3 as day 4.
     */
    class MyGridAdapter(val signDay: Int, val context: Context) :
        BaseAdapter() {
        override fun getItemId(position: Int): Long {
            return 0
        }

        override fun getItem(position: Int): Any? {
            return null
        }

        override fun getCount(): Int {
            // The grid always has eight cells, whatever signDay is.
            return 8
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var convertView = convertView
            val viewHolder: ViewHolder
            // A fresh cell is inflated once and its views are cached in a ViewHolder on its tag; a
            // recycled cell reuses that holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_gv_sign, null)
                viewHolder = ViewHolder()
                viewHolder.text = convertView.findViewById(R.id.tv)
                viewHolder.text2 = convertView.findViewById(R.id.tv2)
                viewHolder.img = convertView.findViewById(R.id.iv)
                convertView.tag = viewHolder
            } else {
                viewHolder = convertView.tag as ViewHolder
            }

            // Visibility is reset in both branches because a recycled cell may come from the other
            // kind of position.
            if (position >= 6){
                viewHolder.img?.visibility = View.GONE
                viewHolder.text2?.visibility = View.VISIBLE

                if (position == 6){
                    viewHolder.text2?.text = "现金\n红包"

                }else{
                    viewHolder.text2?.text = "最高\n10元"
                }

                if (position < signDay){
                    viewHolder.text?.text = "已签"
                }else {
                    // While unsigned, the last cell is labelled day 30 instead of day 8.
                    if (position >= 7) {
                        viewHolder.text?.text = "第30天"
                    } else {
                        viewHolder.text?.text = "第${position + 1}天"
                    }
                }
            }else{
                viewHolder.img?.visibility = View.VISIBLE
                viewHolder.text2?.visibility = View.GONE
                // Signed icon cells switch to the ic_sign_unenable image, and unsigned ones use
                // ic_sign_enable.
                if (position < signDay){
                    viewHolder.img?.setImageResource(R.mipmap.ic_sign_unenable)
                    viewHolder.text?.text = "已签"
                }else{
                    viewHolder.img?.setImageResource(R.mipmap.ic_sign_enable)
                    viewHolder.text?.text = "第${position + 1}天"
                }
            }
            return convertView!!
        }

        class ViewHolder {
            var text: TextView? = null
            var text2: TextView? = null
            var img: ImageView? = null
        }


    }
}
