/*
 * Binds each NewsChannel of the list to a grid cell, styles the cell by the channel's shown-state,
 * and forwards taps to one optional listener as positions into the same list. The list is only
 * read here, so a changed channel state appears once its cell is bound again.
 */
package com.seltalia.gnews.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.seltalia.gnews.R

/**
 * Channel grid of the news popup. The channel on show (unselected == false) is highlighted; a tap
 * reports the row's position.
 */
class NewsChannelAdapter(
    private val mContext: Context?,
    private val channels: List<NewsChannel>
) : RecyclerView.Adapter<NewsChannelAdapter.ChannelViewHolder>() {

    interface OnChannelClickListener {
        fun onChannelClick(position: Int)
    }

    private var listener: OnChannelClickListener? = null

    fun setOnChannelClickListener(listener: OnChannelClickListener?) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelViewHolder {
        // A null context falls back to the parent's, so the adapter also works when built without
        // one.
        val view = LayoutInflater.from(mContext ?: parent.context)
            .inflate(R.layout.item_news_channel, parent, false)
        return ChannelViewHolder(view)
    }

    override fun onBindViewHolder(holder: ChannelViewHolder, position: Int) {
        val channel = channels[position]
        holder.tvChannel.text = channel.name
        // Every styling property is set in both branches because cells are recycled and would
        // otherwise keep the previous channel's look.
        val current = !channel.isUnselected
        holder.tvChannel.isSelected = current
        holder.tvChannel.setTextColor(if (current) Color.WHITE else Color.parseColor("#333333"))
        holder.tvChannel.setBackgroundResource(
            if (current) R.drawable.widg_shape_channel_on else R.drawable.widg_shape_channel_off
        )
        holder.itemView.setOnClickListener {
            // Read at tap time rather than captured at bind, so the position stays current after
            // items move; NO_POSITION (item gone or layout pending) reports nothing.
            val pos = holder.adapterPosition
            if (pos != RecyclerView.NO_POSITION) {
                listener?.onChannelClick(pos)
            }
        }
    }

    override fun getItemCount(): Int = channels.size

    class ChannelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvChannel: TextView = itemView.findViewById(R.id.tv_channel)
    }
}
