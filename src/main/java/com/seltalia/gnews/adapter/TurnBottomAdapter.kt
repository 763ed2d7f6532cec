/*
 * Feeds a grid from a possibly null list of bottom items; getView looks up the item by position
 * and writes its title, reward title and icon into a recycled or new cell.
 */
package com.seltalia.gnews.adapter

import android.app.Activity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.seltalia.gnews.R
import com.seltalia.gnews.mvp.model.TurnBean
import lib.core.base.utils.ImageLoader

/**
 * Bottom grid of the turntable page: one cell per bottom item with its icon and title, and the
 * reward title under it when a reward can be claimed. A null list gives no cells.
 */
class TurnBottomAdapter(
    private val activity: Activity,
    private val bottoms: List<TurnBean.Bottom>?
) : BaseAdapter() {

    override fun getCount(): Int = bottoms?.size ?: 0

    override fun getItem(position: Int): TurnBean.Bottom? = bottoms?.get(position)

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView
            ?: LayoutInflater.from(activity).inflate(R.layout.item_turn_bottom, parent, false)
        val item = getItem(position)
        // A null item leaves an empty title instead of the text of the cell this view was recycled
        // from.
        view.findViewById<TextView>(R.id.tv_turn_bottom_title).text = item?.title ?: ""
        val tvReward = view.findViewById<TextView>(R.id.tv_turn_bottom_reward)
        tvReward.text = item?.rewardTitle ?: ""
        // Visibility is set both ways on every bind because a recycled cell may come from an item
        // that had a reward; null and empty reward titles both hide the line.
        tvReward.visibility = if (TextUtils.isEmpty(item?.rewardTitle)) View.GONE else View.VISIBLE
        ImageLoader.loadImage(
            activity, item?.icon, view.findViewById<ImageView>(R.id.iv_turn_bottom_icon),
            R.drawable.widg_shape_icon_placeholder, R.drawable.widg_shape_icon_placeholder
        )
        return view
    }
}
