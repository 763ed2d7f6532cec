/*
 * Draws a row of five reward boxes over a tick progress bar and reports taps on them. setStatus or
 * setSingleStatus gives each box a headcount label, an icon for its status and a tag holding that
 * status. onClick reads the tag back and passes the box index and status to the BoxListener set
 * through setBoxListener. setProgress maps an invite count onto the bar through fixed piecewise
 * bands, separately from the boxes.
 */
package com.seltalia.gnews.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.seltalia.gnews.R
import com.seltalia.gnews.mvp.model.CashoutChallengeBean
import lib.core.app.common.helper.ClickFilter

class ProgressLayout @JvmOverloads constructor(ctx: Context, attr: AttributeSet? = null, index: Int = 0) :
    FrameLayout(ctx, attr, index), View.OnClickListener {
    private lateinit var titleView1: TextView
    private lateinit var titleView2: TextView
    private lateinit var titleView3: TextView
    private lateinit var titleView4: TextView
    private lateinit var titleView5: TextView

    private lateinit var tickProgress: TickProgress

    /**
     * Stays null until setBoxListener runs, so box taps before then are dropped by the safe calls
     * in onClick.
     */
    private var mBoxListener: BoxListener? = null

    interface BoxListener {
        fun clickBox(level: Int, id: Int)
    }

    init {
        val view = inflate(context, R.layout.layout_progress, this)

        titleView1 = view.findViewById(R.id.tv_box1)
        titleView2 = view.findViewById(R.id.tv_box2)
        titleView3 = view.findViewById(R.id.tv_box3)
        titleView4 = view.findViewById(R.id.tv_box4)
        titleView5 = view.findViewById(R.id.tv_box5)

        tickProgress = view.findViewById(R.id.tick_progress)

        initListener()
    }

    private fun initListener() {
        titleView1.setOnClickListener(this)
        titleView2.setOnClickListener(this)
        titleView3.setOnClickListener(this)
        titleView4.setOnClickListener(this)
        titleView5.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Taps that ClickFilter flags as too fast are ignored before any tag is read.
        if (ClickFilter.isFastClick(v)) return
        // A box whose status has not been set yet holds no tag: its tap does nothing.
        if (v?.tag == null) return
        when (v.id) {
            // The tag holds the status stored by setSingleStatus, so clickBox gets (box index,
            // status).
            R.id.tv_box1 -> mBoxListener?.clickBox(0, v.tag.toString().toInt())
            R.id.tv_box2 -> mBoxListener?.clickBox(1, v.tag.toString().toInt())
            R.id.tv_box3 -> mBoxListener?.clickBox(2, v.tag.toString().toInt())
            R.id.tv_box4 -> mBoxListener?.clickBox(3, v.tag.toString().toInt())
            R.id.tv_box5 -> mBoxListener?.clickBox(4, v.tag.toString().toInt())
        }
    }

    /**
     * 设置宝箱监听
     */
    fun setBoxListener(mBoxListener: BoxListener) {
        this.mBoxListener = mBoxListener
    }

    /**
     * 设置进度
     */
    fun setProgress(invite_num: Int) {
        //计算初始值
        val progress = when (invite_num) {
            in 0..10 -> (invite_num.div(10.0f)) * 0.1f
            in 11..50 -> 0.1f + ((invite_num - 10).div(40.0f)) * 0.1f
            in 51..100 -> 0.2f + ((invite_num - 50).div(50.0f)) * 0.1f
            in 101..500 -> 0.3f + ((invite_num - 100).div(400.0f)) * 0.3f
            in 501..1000 -> 0.6f + ((invite_num - 500).div(500.0f)) * 0.4f
            else -> 0.0f
        }

        // Each band maps linearly onto its share of the bar, with breakpoints 10→0.1, 50→0.2,
        // 100→0.3, 500→0.6 and 1000→1.0. For example, 30 gives 0.1 + (20/40)·0.1 = 0.15, and 300
        // gives 0.3 + (200/400)·0.3 = 0.45. Counts below 0 or above 1000 give 0.
        tickProgress.setProgress(progress)
    }

    /**
     * 设置状态
     * 0 未达成 1已达成 2已领取
     */
    fun setStatus(voInviteTaskAwards: List<CashoutChallengeBean.ListDTO>) {
        // List position i drives box i, and entries past the fifth find no box and change nothing.
        // A null status or needCount throws at the !! check.
        for (i in voInviteTaskAwards.indices) {
            val status = voInviteTaskAwards[i].status
            val needNum = voInviteTaskAwards[i].needCount
            setSingleStatus(i, status!!, needNum!!)
        }
    }


    /**
     * 设置宝箱状态
     */
    fun setSingleStatus(index: Int, status: Int, needNum: Int) {
        val boxView: TextView? = getBoxView(index)

        // An index outside 0..4 yields a null box, which makes every call below a no-op.
        boxView?.text = "${needNum}人"
        // The tag is set even for an unknown status, so such a box still reports its taps.
        boxView?.tag = status

        // A status other than 0, 1 or 2 keeps whatever icon the box already had under the new
        // label.
        when (status) {
            0 -> { //待邀请
                boxView?.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    null,
                    ContextCompat.getDrawable(context, R.mipmap.ic_box_gray)
                )

            }
            1 -> { //待打开
                boxView?.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    null,
                    ContextCompat.getDrawable(context, R.mipmap.ic_box_close)
                )
            }
            2 -> { //已打开
                boxView?.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    null,
                    ContextCompat.getDrawable(context, R.mipmap.ic_box_open)
                )

            }
            else -> {
            }
        }
    }

    /**
     * Maps 0..4 to the five boxes in layout order and anything else to null.
     */
    private fun getBoxView(index: Int): TextView? {
        return when (index) {
            0 -> titleView1
            1 -> titleView2
            2 -> titleView3
            3 -> titleView4
            4 -> titleView5
            else -> null
        }
    }

}
