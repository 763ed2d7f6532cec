/*
 * Binds a fixed list of TzTaskBean rows into a RecyclerView, each with an icon, title, coin
 * reward, experience-time hint and an action button labelled by state. onCreateViewHolder always
 * returns a HistoryViewHolder, so the cast to TaskViewHolder in onBindViewHolder holds. Click
 * handlers are attached at bind time, and only for listeners already assigned. A tap first records
 * the position through selectAt and then forwards the view and position to the listener.
 */
package com.seltalia.gnews.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.seltalia.gnews.R
import com.seltalia.gnews.adapter.listener.OnItemChildClickListener
import com.seltalia.gnews.adapter.listener.OnItemClickListener
import com.seltalia.gnews.mvp.model.TzTaskBean
import lib.core.base.utils.ImageLoader

class TaskHistoryAdapter(private val dataList: List<TzTaskBean>, val context: Context) : RecyclerView.Adapter<ViewHolder>() {
    /**
     * Seconds shown in each row's hint; a new value appears only in rows bound after the change.
     */
    var exTime = 30
    /**
     * Only selectAt writes it, and nothing in this adapter reads it to style rows.
     */
    var selectedPosition = 0
        private set
    /**
     * Assigned directly as a property; rows bound before it is set get no row click handler.
     */
    lateinit var mOnItemClickListener: OnItemClickListener
    lateinit var mOnItemChildClickListener: OnItemChildClickListener

    fun setOnItemChildClickListener(listener: OnItemChildClickListener) {
        mOnItemChildClickListener = listener
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val bean = dataList[position]
        val holder = viewHolder as TaskViewHolder
        ImageLoader.loadImage(context, bean.icon, holder.avatar, R.mipmap.ic_cpd, R.mipmap.ic_cpd)
        holder.title.text = bean.title
        holder.coin.text = "+" + bean.coin + "金币"
        holder.text.text = "打开应用体验" + exTime + "秒，返回领取"
        // State codes 1 to 4 map to the labels for try, claim now, completed and continue trying.
        when (bean.state) {
            1 -> holder.submitButton.text = "去试玩"
            2 -> holder.submitButton.text = "立即领取"
            3 -> holder.submitButton.text = "已完成"
            4 -> holder.submitButton.text = "继续试玩"
        }
        if (::mOnItemClickListener.isInitialized) {
            holder.itemView.setOnClickListener { v: View ->
                selectAt(position)
                mOnItemClickListener.onItemClick(v, position)
            }
        }
        if (::mOnItemChildClickListener.isInitialized) {
            // A visible button gets a handler; a hidden one has any old listener cleared, so a
            // recycled view cannot fire for an earlier row.
            if (holder.submitButton.visibility == View.VISIBLE) {
                holder.submitButton.setOnClickListener { v: View ->
                    selectAt(position)
                    mOnItemChildClickListener.onItemChildClick(v, position)
                }
            } else {
                holder.submitButton.setOnClickListener(null)
            }
        }
    }

    /**
     * notifyDataSetChanged rebinds every row, which also refreshes the position each click lambda
     * captures.
     */
    private fun selectAt(position: Int) {
        selectedPosition = position
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_task_recy_cpd_history, parent, false)
        return HistoryViewHolder(view)
    }

    inner class HistoryViewHolder(view: View) : TaskViewHolder(view)

    open class TaskViewHolder(view: View) : ViewHolder(view) {
        val avatar: ImageView = view.findViewById(R.id.item_iv_avatar)
        val title: TextView = view.findViewById(R.id.item_tv_title)
        val coin: TextView = view.findViewById(R.id.item_tv_coin)
        val text: TextView = view.findViewById(R.id.item_tv_text)
        val submitButton: Button = view.findViewById(R.id.item_btn_submit)
    }

}
