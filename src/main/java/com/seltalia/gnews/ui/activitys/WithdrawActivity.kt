/*
 * Shows a withdrawal screen where the user picks one cash option from a three-column grid, then
 * either withdraws or is sent off to earn what is missing. Each onResume asks WithdrawPresenter
 * for data, which arrives in showWithdraw. showWithdraw stores the WithdrawBean, preselects an
 * option, fills the detail panel through refreshItemDetails and binds the single WithdrawAdapter.
 * Taps on grid cells come back through selectItem. The withdraw button either plays a hint
 * animation or passes the selected item to the adapter's handleItemClick. withdrawBean and
 * selectedIndex are the state all handlers share, and the button handlers check the index with
 * getOrNull first.
 */
package com.seltalia.gnews.ui.activitys

import android.animation.Animator
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.seltalia.gnews.R
import com.seltalia.gnews.ad.HalfAdManager
import com.seltalia.gnews.ad.express.ExpressAdLoader
import com.seltalia.gnews.adapter.WithdrawAdapter
import com.seltalia.gnews.mvp.model.WithdrawBean
import com.seltalia.gnews.mvp.model.WithdrawItemBean
import com.seltalia.gnews.mvp.view.WithdrawView
import com.seltalia.gnews.presenter.WithdrawPresenter
import com.seltalia.gnews.ui.activitys.base.BaseActivity
import com.seltalia.gnews.ui.widgets.seekbar.BubbleUtils
import com.seltalia.gnews.utils.GridSpacingDecoration
import com.seltalia.gnews.utils.SpanUtils
import com.seltalia.gnews.utils.TimeUtils
import kotlinx.android.synthetic.main.activity_withdraw.*
import kotlinx.android.synthetic.main.activity_withdraw.view.*

class WithdrawActivity : BaseActivity(), WithdrawView, View.OnClickListener {
    // Last data delivered by the presenter. It is null until the first showWithdraw and again
    // after onDestroy, and the click handlers do nothing while it is null.
    private var withdrawBean: WithdrawBean? = null
    private var adapter: WithdrawAdapter? = null
    // Index into withdrawBean.list of the option shown in the detail panel. It survives data
    // refreshes and changes only when showWithdraw finds an item with withdrawals left or a cell
    // is tapped.
    private var selectedIndex = 0
    private val withdrawPresenter: WithdrawPresenter by lazy { WithdrawPresenter() }
    // Set only after the half-screen ad was actually shown, so a failed showHalfScreen leaves it
    // false.
    private var adShown = false
    // Unit id passed in by the caller. When it is non-empty, showWithdraw clicks the matching item
    // once and then clears it.
    private var unitId = ""

    // An empty default means a missing bundle or key leaves unitId empty, which turns the
    // automatic click off.
    override fun parseArguments(bundle: Bundle?) {
        super.parseArguments(bundle)
        bundle?.let {
            unitId = it.getString("WITHDRAW_UNIT_ID", "")
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_withdraw

    override fun initView() {
        withdrawPresenter.attachView(this)
        header.tv_title.text = "提现"
        header.tv_title.setTextColor(ContextCompat.getColor(mContext, R.color.black))
        tv_right_subtitle.visibility = View.VISIBLE
        tv_right_subtitle.text = "提现记录"
        tv_right_subtitle.setOnClickListener(this)
        tv_right_subtitle.setTextColor(ContextCompat.getColor(mContext, R.color.gray))
        iv_left_icon.visibility = View.VISIBLE
        iv_left_icon.setImageResource(R.mipmap.ic_arrow_back)
        iv_left_icon.setPadding(BubbleUtils.dp2px(10), BubbleUtils.dp2px(10), BubbleUtils.dp2px(10), BubbleUtils.dp2px(10))
        iv_left_icon.setOnClickListener(this)
        tv_go_coupons.setOnClickListener(this)
        tv_withdraw.setOnClickListener(this)
        // Three columns, matching the span count given to GridSpacingDecoration, so the 12f
        // spacing lines up with the grid.
        val layoutManager = GridLayoutManager(this, 3)
        layoutManager.isAutoMeasureEnabled = true
        recy_view.layoutManager = layoutManager
        recy_view.addItemDecoration(GridSpacingDecoration(3, 12f, 12f))

        // Called only from initView, so the ad is tried once per activity instance and not on each
        // resume.
        showAdOnce()
    }

    // Runs for every presenter response, and a response follows each onResume. It must therefore
    // handle repeated calls that reuse the adapter and an old selectedIndex.
    override fun showWithdraw(bean: WithdrawBean) {
        this.withdrawBean = bean
        tv_gold.text = bean.coin.toString()
        tv_coupons.text = bean.di.toString()
        ruleText.text = bean.ruleText
        tv_withdrawal_reminder.text = "今天剩余提现${bean.surplus}次"
        // Preselects the first item with withdrawals left (frequency > 0). If every item is used
        // up, no item is marked and the details panel shows the previously selected item as used up.
        this.withdrawBean?.list?.getOrNull(this.selectedIndex)?.let { refreshItemDetails(it) }
        // Example: frequencies [0, 0, 2, 1] make the loop skip indices 0 and 1 and select index 2.
        val size = this.withdrawBean?.list?.size ?: 0
        for (i in 0 until size) {
            if (this.withdrawBean?.list?.get(i)!!.frequency <= 0){
                continue
            }
            this.selectedIndex = i
            this.withdrawBean?.list?.get(this.selectedIndex)!!.isSelectedItem = true
            refreshItemDetails(this.withdrawBean?.list!![this.selectedIndex]!!)
            break
        }
        setupRecyclerView(bean)
        // With no requested unit id there is nothing to click automatically.
        if (TextUtils.isEmpty(unitId)) return
        // The click runs 500 ms later on the main thread. Clearing unitId on a match stops later
        // responses from clicking again. An id that matches no item stays set and is tried again
        // on the next response.
        Handler(Looper.getMainLooper()).postDelayed({
            bean.list?.forEach { item ->
                if (TextUtils.equals(unitId, item?.unitId)){
                    adapter?.handleItemClick(item)
                    unitId = ""
                }
            }
        }, 500)
    }

    // Also hides any loading indicator when the screen finishes.
    override fun finish() {
        super.finish()
        hideLoading()
    }

    /**
     * 点击item 选中和取消选中 同一时刻只选中一个
     */
    private fun selectItem(position: Int) {
        // Each item's flag is rewritten so that only the tapped one is selected. position must lie
        // inside the list, because get on a shorter list throws.
        this.selectedIndex = position
        for (index in 0 until (this.withdrawBean?.list?.size ?: 0)) {
            this.withdrawBean?.list?.get(index)!!.isSelectedItem = position == index
        }
        this.withdrawBean?.let {
            it.list?.get(this.selectedIndex)?.isSelectedItem = true
            refreshItemDetails(it.list?.get(this.selectedIndex)!!)
        }
        // The adapter gets the same bean back and redraws every cell, since both the old and the
        // new selection changed.
        this.adapter?.withdrawBean = this.withdrawBean
        adapter?.notifyDataSetChanged()
    }

    // Rebuilds the button and progress panel from the wallet totals in withdrawBean and the given
    // item. withdrawBean must already be set.
    private fun refreshItemDetails(itemBean: WithdrawItemBean){
        // Example: wallet coin 500, item coin 300 and frequency 1 enable the button with the
        // confirm label. Frequency 0 disables it with the come-back-tomorrow label whatever the
        // coins. A wallet coin of 200 disables it with the not-enough-coins label.
        tv_withdraw.isEnabled = withdrawBean!!.coin >= itemBean.coin && itemBean.frequency > 0

        if (itemBean.frequency <= 0) {
            tv_withdraw.text = "明日再来"
        } else {
            if (withdrawBean?.coin!! < itemBean.coin) {
                tv_withdraw.text = "金币不足"
            } else {
                tv_withdraw.text = "确认提现"
            }
        }

        val spanUtils = SpanUtils()
        spanUtils.append("所需金币：")
        spanUtils.append(itemBean.coin.toString())
        spanUtils.setBold()
        spanUtils.setForegroundColor(ContextCompat.getColor(this, R.color.color_FF5A54))
        tv_need_coin.text = spanUtils.create()

        // The progress panel is hidden only for items that need no coupons and are not of the
        // reading carrier type. Otherwise it tracks either reading progress or coupon count.
        if (itemBean.di == 0 && (itemBean.carrierType == null || itemBean.carrierType != "BAIDU_NEWS")){
            sbcl.visibility = View.GONE
        }else{
            sbcl.visibility = View.VISIBLE
            if (itemBean.carrierType != null && itemBean.carrierType == "BAIDU_NEWS"){
                // Reading items compare complete against max, and TimeUtils turns max into minutes
                // for the text. The side button always offers to go and finish the reading.
                tv_info.text = "阅读${TimeUtils.toMinutes(itemBean.max!!)}分钟资讯即可提现${itemBean.cash}元"
                pb_withdraw.max = itemBean.max!!
                pb_withdraw.progress = itemBean.complete!!
                tv_count.text = "${itemBean.complete}/${itemBean.max}"
                tv_go_coupons.background = ContextCompat.getDrawable(this@WithdrawActivity, R.drawable.shape_red)
                tv_go_coupons.setTextColor(Color.WHITE)
                tv_go_coupons.text = "去完成"
            }else{
                // Example: the wallet holds 2 coupons and the item needs 5. The text says 3 are
                // missing, the bar shows 2/5 and the button turns red for fetching coupons.
                // Holding 7 shows 7/5 with the bar full and a gray reached button.
                if (withdrawBean!!.di >= itemBean.di) {
                    tv_info.text = "${itemBean.cash}元提现需消耗${itemBean.di}张提现券"
                } else {
                    tv_info.text =
                        "${itemBean.cash}元提现需消耗${itemBean.di}张提现券，还差${itemBean.di - withdrawBean!!.di}张提现券即可提现"
                }
                pb_withdraw.max = itemBean.di
                pb_withdraw.progress = withdrawBean!!.di
                tv_count.text = "${withdrawBean!!.di}/${itemBean.di}"
                if (withdrawBean!!.di < itemBean.di) {
                    tv_go_coupons.background =
                        ContextCompat.getDrawable(this@WithdrawActivity, R.drawable.shape_red)
                    tv_go_coupons.setTextColor(Color.WHITE)
                    tv_go_coupons.text = "领提现券"
                } else {
                    tv_go_coupons.background =
                        ContextCompat.getDrawable(this@WithdrawActivity, R.drawable.shape_gury)
                    tv_go_coupons.setTextColor(Color.GRAY)
                    tv_go_coupons.text = "已达标"
                }
            }
        }
    }

    // Creates the adapter on the first response and afterwards only swaps its bean, so the
    // constructor listener is set once.
    private fun setupRecyclerView(withdrawBean: WithdrawBean) {
        if (adapter == null) {
            adapter = WithdrawAdapter(this, withdrawBean, object : WithdrawAdapter.WithdrawItemListener {
                    // Packs the item's unit id, cash and carrier type, plus the bean's addCoin (0
                    // when absent), into a bundle for AwardActivity. The express ad for
                    // CARRIER_WITH_CASH is released before opening it.
                    override fun onItemSelected(item: WithdrawItemBean) {
                        val bundle = Bundle()
                        bundle.putString("mUnitId", item?.unitId)
                        bundle.putInt("addCoin", this@WithdrawActivity.withdrawBean?.addCoin ?: 0)
                        bundle.putDouble("mCash", item?.cash ?: 0.0)
                        bundle.putString("main_extra_id", item?.carrierType)
                        bundle.putString("main_carrier_type", "WITHDRAWAL_WELFARE_SUCCEED")

                        ExpressAdLoader.release("CARRIER_WITH_CASH")
                        openActivity(AwardActivity::class.java, bundle)
                    }
                })
        } else {
            adapter?.withdrawBean = withdrawBean
        }
        // Reassigned on every response, as is the position listener below, which routes cell taps
        // to selectItem.
        recy_view.adapter = adapter
        adapter?.setOnItemListener(object : WithdrawAdapter.WithdrawPositionListener {
                override fun onPositionSelected(position: Int) {
                    selectItem(position)
                }
            })
    }

    // Shows hint_text, then 200 ms later starts the shiny border on sbcl and flashes the text
    // between white and red.
    private fun showHintAnimation() {
        hint_text.visibility = View.VISIBLE
        hint_text.postDelayed({
            sbcl.startShinyBorder()
            val anim = ObjectAnimator.ofInt(
                hint_text,
                "textColor",
                Color.WHITE,
                ContextCompat.getColor(this@WithdrawActivity, R.color.color_FF5A54)
            )
            anim.duration = 300
            anim.setEvaluator(ArgbEvaluator())
            // Six repeats in REVERSE mode make seven 300 ms passes, about 2.1 s, ending on red.
            // onAnimationEnd then hides the text.
            anim.repeatCount = 6
            anim.repeatMode = ValueAnimator.REVERSE
            anim.start()
            anim.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    hint_text.visibility = View.GONE
                }

                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationRepeat(animation: Animator) {}
            })

        }, 200)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_left_icon -> {
                finish()
            }
            R.id.tv_right_subtitle -> {
                openActivity(DrawcashRecordActivity::class.java)
            }
            // Sends the user to MainActivity to earn what is missing. The reading carrier type
            // opens FRAGMENT_TAG_ONE, and any other or null carrier type opens FRAGMENT_TAG_FOUR.
            R.id.tv_go_coupons -> {
                withdrawBean?.let {
                    if (it.list?.getOrNull(selectedIndex) == null) return
                    val intent = Intent(this, MainActivity::class.java)
                    if (it.list!![selectedIndex]!!.carrierType != null){
                        if (it.list!![selectedIndex]!!.carrierType == "BAIDU_NEWS"){
                            intent.putExtra("type", "FRAGMENT_TAG_ONE")
                        }else{
                            intent.putExtra("type", "FRAGMENT_TAG_FOUR")
                        }
                    }else{
                        intent.putExtra("type", "FRAGMENT_TAG_FOUR")
                    }
                    startActivity(intent)
                }
            }
            // A withdrawal that is not yet earned plays the hint instead. Only when the check
            // passes does the item go to the adapter's handleItemClick.
            R.id.tv_withdraw -> {
                withdrawBean?.let {
                    if (it.list?.getOrNull(selectedIndex) == null) return
                    val withdrawItemBean = it.list?.get(selectedIndex)!!

                    if (withdrawItemBean.carrierType != null && withdrawItemBean.carrierType == "BAIDU_NEWS"){
                        if (withdrawItemBean.complete!! <withdrawItemBean.max!!){
                            showHintAnimation()
                            return
                        }
                    }else{
                        // Items needing no coupons (di 0) pass this check. Example: an item
                        // needing 5 coupons while the wallet holds 3 plays the hint.
                        if (withdrawItemBean.di != 0 && withdrawItemBean.di > it.di) {
                            showHintAnimation()
                            return
                        }
                    }
                    adapter?.handleItemClick(it.list?.get(selectedIndex))
                }
            }
        }
    }

    // Asks HalfAdManager whether a half-screen ad may show for this activity and, if so, shows the
    // withdrawal one under CARRIER_WITH_CASH.
    private fun showAdOnce() {
        if (adShown) return
        if (!HalfAdManager.getInstance().showHalfScreen(this)) {
            return
        }
        HalfAdManager.getInstance().showWithdrawHalfScreen("CARRIER_WITH_CASH", null)
        adShown = true
    }

    // Clears the bean, closes any half-screen ad and detaches the presenter.
    override fun onDestroy() {
        super.onDestroy()
        withdrawBean = null
        HalfAdManager.getInstance().closeHalfScreen()
        withdrawPresenter.detachView()
    }

    // Requests data on every resume, including the first, so showWithdraw runs again whenever the
    // user returns to this screen.
    override fun onResume() {
        super.onResume()
        withdrawPresenter.requestWithdraw()
    }

    override fun isImmersive(): Boolean = false
}
