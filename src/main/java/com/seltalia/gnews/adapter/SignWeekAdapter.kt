/*
 * Lays out a week of sign-in days as a row of cells joined by connector lines. Each cell marks
 * whether its day is signed and shows that day's coin or coupon reward. The signed-day count and
 * the per-day rewards come from the constructor or the two update methods. A cell whose index is
 * below signDays counts as signed.
 */
package com.seltalia.gnews.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.seltalia.gnews.R
import com.seltalia.gnews.mvp.model.WeekMsg

/**
 * 本周签到Adapter
 */
class SignWeekAdapter(
    private val mContext: Context,
    private var weekData: List<WeekMsg?>?,
    private var signDays: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Neither this method nor updateWeekData notifies the RecyclerView, so the caller must refresh
     * the adapter after changing either value.
     */
    fun updateSignDays(signDays: Int) {
        this.signDays = signDays
    }

    fun updateWeekData(weekData: List<WeekMsg?>?) {
        this.weekData = weekData
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as WeekViewHolder

        // Both branches set visibility because holders are recycled. The first cell hides its left
        // connector and the last cell hides its right one, so lines only join neighbouring days.
        when (position) {
            //第一天
            0 -> {
                holder.lineLeft.visibility = View.INVISIBLE
            }
            else -> {
                holder.lineLeft.visibility = View.VISIBLE
            }
        }
        when (position) {
            //最后一天
            itemCount - 1 -> {
                holder.lineRight.visibility = View.INVISIBLE
            }
            else -> {
                holder.lineRight.visibility = View.VISIBLE
            }
        }

        weekData?.let {
            // A null entry stops binding right after the connectors are set, and the rest of the
            // recycled cell is left unchanged.
            val weekMsg = it[position] ?: return
            holder.topIcon.visibility = View.GONE
            // signDays counts signed days from the start of the week; with signDays 3, cells 0–2
            // show "已签" in grey and cells 3–6 show "4天" to "7天" in orange.
            if (signDays > position) {
                holder.daysText.setTextColor(
                    ContextCompat.getColor(
                        mContext,
                        R.color.color_999
                    )
                )
                holder.daysText.text = "已签"
                //金币
                if (weekMsg.type == 0) {
                    //设置金币数
                    holder.coinText.text = "" + weekMsg.count
                    // In both branches the coin count is written only for type 0; any other type
                    // only swaps the icon.
                    holder.openSignIcon.setImageResource(R.mipmap.ic_task_sign_coin_unenable)
                } else {
                    holder.openSignIcon.setImageResource(R.mipmap.ic_task_sign_coupon_unenable)
                }

            } else {
                holder.daysText.setTextColor(
                    ContextCompat.getColor(
                        mContext,
                        R.color.color_FCA801
                    )
                )
                holder.daysText.text = "${position + 1}天"

                //金币
                if (weekMsg.type == 0) {
                    //设置金币数
                    holder.coinText.text = "" + weekMsg.count
                    holder.openSignIcon.setImageResource(R.mipmap.ic_task_sign_coin_enable)
                } else {
                    // The top icon is hidden for every bound cell above and shown again only for
                    // an unsigned day whose reward type is not 0.
                    holder.topIcon.visibility = View.VISIBLE
                    holder.openSignIcon.setImageResource(R.mipmap.ic_task_sign_coupon_enable)
                }

            }
        }


    }

    override fun getItemCount(): Int {
        // With no week data the row still has seven cells, and those cells show only their
        // connectors.
        return weekData?.size?:7
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return WeekViewHolder(
            LayoutInflater.from(mContext).inflate(
                R.layout.item_sign_in,
                parent, false
            )
        )
    }

    private inner class WeekViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val lineLeft: View = itemView.findViewById(R.id.v_line_left)
        val lineRight: View = itemView.findViewById(R.id.v_line_right)
        val daysText: TextView = itemView.findViewById(R.id.tv_days)
        val openSignIcon: ImageView = itemView.findViewById(R.id.iv_open_sign)
        val coinText: TextView = itemView.findViewById(R.id.tv_coin)
        val topIcon: ImageView = itemView.findViewById(R.id.iv_top)
    }
}
