/*
 * Lists tasks as RecyclerView rows, each with an icon, a title, a coin reward and a button whose
 * text and background follow the task's state. Rows whose isShCpd flag is set use the view-type-0
 * holder, which also carries an ad container bound to the task's coralAd. Other rows use a plain
 * holder with a different layout. A tap on a row or its button records selectedPosition, rebinds
 * every row and then calls the matching listener, but only if that listener has been assigned.
 */
package com.seltalia.gnews.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.seltalia.gnews.R
import com.seltalia.gnews.adapter.listener.OnItemChildClickListener
import com.seltalia.gnews.adapter.listener.OnItemClickListener
import com.seltalia.gnews.mvp.model.TzTaskBean
import com.tz.sdk.core.ui.ADContainer
import lib.core.base.utils.ImageLoader
import java.lang.ref.WeakReference

class TaskAdapter(private val taskList: List<TzTaskBean>, val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Readable from outside but changed only here, by a row or button tap, before the listener
     * runs.
     */
    var selectedPosition = 0
        private set
    lateinit var mOnItemClickListener: OnItemClickListener
    lateinit var mOnItemChildClickListener: OnItemChildClickListener

    fun setOnItemChildClickListener(listener: OnItemChildClickListener) {
        mOnItemChildClickListener = listener
    }

    override fun getItemCount(): Int {
        return taskList.size
    }
    override fun getItemViewType(position: Int): Int {
        // isShCpd true gives type 0, which onCreateViewHolder maps to AdViewHolder; false gives
        // type 1 and CpdViewHolder.
        return if(taskList[position].isShCpd) 0 else 1
    }
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val taskBean = taskList[position]
        if(holder is AdViewHolder){
            holder.adContainer.setAdModel(taskBean.coralAd)
        }
        // Both holder kinds extend TaskViewHolder, so this cast holds for every row, ad rows
        // included.
        val viewHolder = holder as TaskViewHolder
        ImageLoader.loadImage(context, taskBean.icon, viewHolder.iconImage)
        viewHolder.titleText.text = taskBean.title
        // A coin value of 50 shows as "+50金币".
        viewHolder.coinText.text = "+" + taskBean.coin + "金币"
        // State 0 uses the switch background and states 1 to 4 use the gold one. Any other state
        // leaves the button's text and background as the recycled view last had them.
        when (taskBean.state) {
            0 -> {
                viewHolder.submitButton.text = "立即下载"
                viewHolder.submitButton.background = ContextCompat.getDrawable(context, R.drawable.shape_btn_switch)
            }
            1 -> {
                viewHolder.submitButton.text = "去试玩"
                viewHolder.submitButton.background = ContextCompat.getDrawable(context, R.drawable.shape_btn_gold_left)
            }
            2 -> {
                viewHolder.submitButton.text = "立即领取"
                viewHolder.submitButton.background = ContextCompat.getDrawable(context, R.drawable.shape_btn_gold_left)
            }
            3 -> {
                viewHolder.submitButton.text = "已完成"
                viewHolder.submitButton.background = ContextCompat.getDrawable(context, R.drawable.shape_btn_gold_left)
            }
            4 -> {
                viewHolder.submitButton.text = "继续试玩"
                viewHolder.submitButton.background = ContextCompat.getDrawable(context, R.drawable.shape_btn_gold_left)
            }
        }
        // The isInitialized checks keep an unassigned lateinit listener from throwing; without a
        // listener, this bind sets no handler on the row.
        if (::mOnItemClickListener.isInitialized) {
            viewHolder.itemView.setOnClickListener {
                selectedPosition = position
                notifyDataSetChanged()
                mOnItemClickListener.onItemClick(it, position)
            }
        }
        if (::mOnItemChildClickListener.isInitialized) {
            // A hidden button has its handler cleared, so a handler left from a recycled row
            // cannot fire.
            if (viewHolder.submitButton.visibility == View.VISIBLE) {
                viewHolder.submitButton.setOnClickListener {
                    selectedPosition = position
                    notifyDataSetChanged()
                    mOnItemChildClickListener.onItemChildClick(it, position)
                }
            } else {
                viewHolder.submitButton.setOnClickListener(null)
            }
        }
    }
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Type 0 inflates the layout that holds ad_container, the view that AdViewHolder looks up.
        if(viewType == 0){
            val itemView =  LayoutInflater.from(WeakReference<Context?>(context).get()!!).inflate(R.layout.item_task_recy, viewGroup, false)
            return AdViewHolder(itemView)
        }else{
            val itemView = LayoutInflater.from(context).inflate(R.layout.item_task_recy_cpd, viewGroup, false)
            return CpdViewHolder(itemView)
        }
    }


    /**
     * Holds the views shared by both row layouts, so each layout must define these ids; otherwise
     * findViewById returns null and the non-null field throws.
     */
    open class TaskViewHolder(itemView:View): RecyclerView.ViewHolder(itemView) {
        val iconImage: ImageView = itemView.findViewById(R.id.item_iv_avatar)
        val titleText: TextView = itemView.findViewById(R.id.item_tv_title)
        val coinText: TextView = itemView.findViewById(R.id.item_tv_coin)

        init {
            // looked up but not kept
            val itemText: TextView = itemView.findViewById(R.id.item_tv_text)
        }

        val submitButton: Button = itemView.findViewById(R.id.item_btn_submit)
    }

    inner class AdViewHolder(itemView:View):TaskViewHolder(itemView){
        val adContainer:ADContainer = itemView.findViewById(R.id.ad_container)
    }

    inner class CpdViewHolder(itemView:View):TaskViewHolder(itemView){

    }
}
