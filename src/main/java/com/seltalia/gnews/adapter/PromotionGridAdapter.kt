/*
 * Shows one page of a shared promotion list in a grid: getCount clips the page window to the
 * list's end, getItem turns a page-local position into a list index, and getView fills a recycled
 * or new cell with that item's title and icon.
 */
package com.seltalia.gnews.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.seltalia.gnews.R
import com.seltalia.gnews.mvp.model.BannerBean
import lib.core.base.utils.ImageLoader

/**
 * One page of the promotion grid: the items [page * pageSize, min(size, (page + 1) * pageSize))
 * of the whole list, so positions are page-local.
 */
class PromotionGridAdapter(
    private val activity: Activity,
    private val list: List<BannerBean.ListBean>,
    private val page: Int,
    private val pageSize: Int
) : BaseAdapter() {

    private val start: Int
        get() = page * pageSize

    override fun getCount(): Int {
        val remaining = list.size - start
        // With 19 items and pageSize 8: page 2 starts at 16 and shows 3 items, page 3 has
        // remaining -5 and shows 0.
        return if (remaining <= 0) 0 else Math.min(remaining, pageSize)
    }

    override fun getItem(position: Int): BannerBean.ListBean = list[start + position]

    /**
     * The id is the list-wide index, so ids stay distinct across pages.
     */
    override fun getItemId(position: Int): Long = (start + position).toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView
            ?: LayoutInflater.from(activity).inflate(R.layout.item_promotion_grid, parent, false)
        val item = getItem(position)
        view.findViewById<TextView>(R.id.tv_promotion_title).text = item.title
        ImageLoader.loadImage(
            activity, item.icon, view.findViewById<ImageView>(R.id.iv_promotion_icon),
            R.drawable.widg_shape_icon_placeholder, R.drawable.widg_shape_icon_placeholder
        )
        return view
    }
}
