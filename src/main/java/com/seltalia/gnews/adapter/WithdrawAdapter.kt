/*
 * Shows the withdrawal options in withdrawBean's list as cards and decides what a chosen option
 * does. Binding styles each card from its selected flag, its remaining frequency and its position.
 * A card tap only reports the position through WithdrawPositionListener. handleItemClick is a
 * separate entry point that acts on an option: it ignores exhausted options, sends those whose
 * status is false to a task screen or a toast, and passes the rest to WithdrawItemListener.
 */
package com.seltalia.gnews.adapter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.seltalia.gnews.R
import com.seltalia.gnews.ad.express.ExpressAdLoader
import com.seltalia.gnews.mvp.model.WithdrawBean
import com.seltalia.gnews.mvp.model.WithdrawItemBean
import com.seltalia.gnews.ui.activitys.AwardActivity
import com.seltalia.gnews.utils.JumpActivityUtils
import com.seltalia.gnews.utils.ToastUtils
import lib.core.base.utils.listener.OnViewClickListener

/**
 * withdrawBean is a var, but assigning it does not notify the adapter, so the caller must refresh
 * the view.
 */
class WithdrawAdapter(
    val context: Context, var withdrawBean: WithdrawBean?,
    private val listener: WithdrawItemListener?
) : RecyclerView.Adapter<ViewHolder>() {
    /**
     * Receives card taps; while it is null, taps do nothing.
     */
    private var itemListener: WithdrawPositionListener? = null

    fun setOnItemListener(onItemListener: WithdrawPositionListener) {
        itemListener = onItemListener
    }

    /**
     * Zero rows while the bean or its list is null.
     */
    override fun getItemCount(): Int = withdrawBean?.list?.size ?: 0

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = withdrawBean?.list?.get(position)
        if (item != null && holder is WithdrawViewHolder) {
            if (item.isSelectedItem) {
                holder.amountView.setTextColor(ContextCompat.getColor(context, R.color.color_FF5A54))
                holder.backgroundView.background =
                    ContextCompat.getDrawable(context, R.drawable.ic_withdraw_item_selected)
                holder.backgroundView.setPadding(0, 0, 0, 0)
            } else {
                holder.amountView.setTextColor(ContextCompat.getColor(context, R.color.black))
                holder.backgroundView.background =
                    ContextCompat.getDrawable(context, R.drawable.bg_withdraw_item_round_ash)
            }
            // An option with no frequency left gets the plain label background and black amount
            // text, which overrides the red selected colour set above.
            if (item.frequency <= 0) {
                holder.labelView.background =
                    ContextCompat.getDrawable(context, R.drawable.bg_withdraw_item_title_line_none)
                holder.amountView.setTextColor(ContextCompat.getColor(context,R.color.black))
            } else {
                // Label colour follows position: indexes 0–1 get the default line, 2–3 blue and 4
                // or more gold, so the fifth card (index 4) is gold.
                if (position >= 4) {
                    holder.labelView.background =//金色
                            ContextCompat.getDrawable(
                                context,
                                R.drawable.bg_withdraw_item_title_line_yellow
                            )
                } else if (position >= 2) {
                    holder.labelView.background =//蓝色
                            ContextCompat.getDrawable(
                                context,
                                R.drawable.bg_withdraw_item_title_line_blue
                            )
                } else {
                    holder.labelView.background =
                            ContextCompat.getDrawable(
                                context,
                                R.drawable.bg_withdraw_item_title_line
                            )
                }
            }
            // Amounts of one yuan or more drop decimals and smaller ones keep one: 5.0 shows as 5元
            // and 0.3 as 0.3元, while %.0f rounds, so 1.5 shows as 2元.
            if (item.cash >= 1) {
                holder.amountView.text = String.format("%.0f", item.cash) + "元"
            } else {
                holder.amountView.text = String.format("%.1f", item.cash) + "元"
            }
            holder.labelView.text = item.topText
            holder.coinView.text = "约 ${item.coin} 金币"
            holder.backgroundView.setOnClickListener(object : OnViewClickListener() {
                override fun onViewClick(v: View?) {
                    // Reports the position captured at bind time, not the item, and does not call
                    // handleItemClick.
                    itemListener?.onPositionSelected(position)
                }

            })
        }
    }

    /**
     * Null options and those with frequency at or below zero are ignored. When status is false,
     * the option's needDo action runs and the method returns without reaching the listener.
     */
    fun handleItemClick(item: WithdrawItemBean?) {
        if (item == null || item.frequency<=0) {
            return
        }
        if (item.status == false) {
            // needDo values other than doTask and tips do nothing.
            when (item.needDo) {
                "doTask" -> {
                    try {
                        // A null carrierType throws here and is caught below, so the tap has no
                        // effect; carrier types other than HIGH_ACTIVITY also do nothing.
                        when (item.carrierType!!) {
                            JumpActivityUtils.Companion.CarrierType.HIGH_ACTIVITY.name -> {//高额返活动入口
                                // Calls ExpressAdLoader.release with the HIGH_ACTIVITY key, then
                                // opens AwardActivity with the option's coin count and a fixed
                                // carrier-type extra.
                                ExpressAdLoader.release("HIGH_ACTIVITY")
                                val intent = Intent(context, AwardActivity::class.java)
                                val bundle = Bundle()
                                bundle.putInt("main_cur_coin", item.coin)
                                bundle.putString("main_carrier_type", "TEMP_HIGH_ACTIVITY")
                                intent.putExtras(bundle)
                                context.startActivity(intent)
                            }
                            else -> {

                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
                "tips" -> {
                    // Shows the option's own failure text.
                    ToastUtils.show(item.failTips)
                }
            }
            return
        }
        // Reached only by options with frequency left whose status is not false.
        listener?.onItemSelected(item)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.item_withdraw, parent, false)
        return WithdrawViewHolder(view)
    }

    /**
     * Receives options that pass handleItemClick's checks.
     */
    interface WithdrawItemListener {
        fun onItemSelected(item: WithdrawItemBean)
    }

    /**
     * Receives the adapter position of a tapped card.
     */
    interface WithdrawPositionListener {
        fun onPositionSelected(position: Int)
    }

    private inner class WithdrawViewHolder(itemView: View) : ViewHolder(itemView) {
        val amountView: TextView = itemView.findViewById(R.id.tv_amount)
        val coinView: TextView = itemView.findViewById(R.id.tv_coin)
        val labelView: TextView = itemView.findViewById(R.id.tv_label)
        val backgroundView: ViewGroup = itemView.findViewById(R.id.bg)
    }


}
