/*
 * Shows sign-in reward tiers as RecyclerView rows, one per ListDTO. Each row has a progress bar of
 * completed days against a target, day labels, a reward text and a button. The list comes from the
 * constructor or from setData. One listener, registered through setOnSignItemClickListener,
 * receives the item of the row whose button is tapped.
 */
package com.seltalia.gnews.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.seltalia.gnews.R
import com.seltalia.gnews.mvp.model.SignMsgBean.ListDTO

class SignListAdapter(
    private val context: Context,
    private var signList: List<ListDTO>?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Stays null until set, and while it is null, button taps do nothing.
     */
    private var listener: OnSignItemClickListener? = null


    interface OnSignItemClickListener {
        fun onSignItemClick(item: ListDTO)
    }

    fun setOnSignItemClickListener(listener: OnSignItemClickListener) {
        this.listener = listener
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as ListViewHolder
        signList?.let {
            // max is set before progress because ProgressBar clamps progress to its current max;
            // for example, max 7 and complete 3 give a bar at 3/7 and an end label of "7天".
            holder.progressBar.max = it[position].max
            holder.progressBar.progress = it[position].complete
            holder.signDayText.text = "连续签到" + it[position].max + "天"
            holder.startDayText.text = "0天"
            holder.endDayText.text = "" + it[position].max + "天"
            //按钮状态
            holder.openButton.isEnabled = it[position].isStatus

            holder.openButton.text = it[position].buttonTest
            holder.cashText.text = it[position].text

            // The listener captures this bind's list and position, so a tap reports the item that
            // was shown when the row was last bound.
            holder.openButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    listener?.onSignItemClick(it[position])
                }
            })
        }
    }

    override fun getItemCount(): Int {
        // A null list gives zero rows, so onBindViewHolder never runs while the list is null.
        return signList?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ListViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.item_fragment_main_sign_list,
                parent, false
            )
        )
    }

    private class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cashText: TextView = itemView.findViewById(R.id.tv_cash)
        val signDayText: TextView = itemView.findViewById(R.id.tv_sign_day)
        val startDayText: TextView = itemView.findViewById(R.id.tv_start_day)
        val endDayText: TextView = itemView.findViewById(R.id.tv_end_day)
        val progressBar: ProgressBar = itemView.findViewById(R.id.pb)
        val openButton: Button = itemView.findViewById(R.id.btn_open)

    }

    /**
     * Replaces the list without notifying the RecyclerView, so the caller must trigger a refresh
     * for the rows to redraw.
     */
    fun setData(list: List<ListDTO>) {
        signList = list
    }
}
