/*
 * Shows the daily sign-in screen and lets the user claim today's reward. initData attaches
 * SignPresenter and wires the button and the reward list. Each onResume, which onHiddenChanged
 * also calls when the fragment is shown, asks the presenter to loadSignMsg. The result arrives in
 * showSignMsg, which fills the button, the hint, the reward list and the week grid and keeps
 * todayMsg for the button click. A pulse animation runs on the enabled button and is stopped in
 * onPause.
 */
package com.seltalia.gnews.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.seltalia.gnews.R
import com.seltalia.gnews.ad.express.ExpressAdLoader
import com.seltalia.gnews.ad.interstitial.GroMoreInterstitialManager
import com.seltalia.gnews.presenter.SignPresenter
import com.seltalia.gnews.mvp.view.SignView
import com.seltalia.gnews.adapter.SignListAdapter
import com.seltalia.gnews.adapter.SignWeekAdapter
import com.seltalia.gnews.mvp.model.SignMsgBean
import com.seltalia.gnews.ui.activitys.AwardActivity
import com.seltalia.gnews.ui.activitys.RedAwardActivity
import com.seltalia.gnews.ui.fragment.base.BaseFragment
import kotlinx.android.synthetic.main.fragment_main_sign.*

class SignFragment : BaseFragment(), SignListAdapter.OnSignItemClickListener,
    SignView, View.OnClickListener {

    private val mSignPresenter: SignPresenter by lazy { SignPresenter() }
    private var signAdapter: SignListAdapter? = null
    // Handed to SignListAdapter in initData and refilled in place by showSignMsg, so the adapter
    // always sees the current rows.
    private val signList: MutableList<SignMsgBean.ListDTO> = ArrayList()
    // Stays null until the first showSignMsg; a click before that opens RedAwardActivity with only
    // the carrier type.
    private var todayMsg: SignMsgBean.TodayMsg? = null
    // Handle of the running pulse, kept so stopAnimation can stop it; null when no pulse is
    // running.
    private var animator: YoYo.YoYoString? = null

    private fun showWeekGrid(msgBean: SignMsgBean) {
        // A new layout manager and adapter are set on every showSignMsg call; 7 columns place
        // seven week entries on each row.
        rv_sign_list.layoutManager = GridLayoutManager(mContext, 7)

        rv_sign_list.adapter = SignWeekAdapter(mContext, msgBean.weekMsg, msgBean.weekComplete)
    }


    private fun startPulseAnimation(view: View) {
        // Stops any earlier pulse first, so repeated showSignMsg calls do not stack endless
        // animations on the button.
        stopAnimation()
        view.postDelayed({
            // repeat(-1) loops without end, so only stopAnimation ends it.
            animator = YoYo.with(Techniques.Pulse)
                .duration(1000)
                .repeat(-1)
                .playOn(view)
        }, 200)
    }

    private fun stopAnimation() {
        animator?.stop()
        animator = null
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_main_sign

    }

    override fun showSignMsg(signMsg: SignMsgBean) {
        // The presenter result can arrive after the activity is gone or finishing, so views are
        // left untouched then.
        if (activity == null || activity!!.isFinishing) {
            return
        }

        this.todayMsg = signMsg.todayMsg
        btnSign.text = signMsg.buttonText
        // Remaining days are 365 minus complete; for example, complete = 300 gives 65.
        tv_sign_hint.text = "还需连续签到${365 - signMsg.complete}天，直接到账"
        btnSign.isEnabled = signMsg.isButttonStatus

        // The pulse starts only when the button is enabled.
        if (signMsg.isButttonStatus == true) {
            startPulseAnimation(btnSign)
        }
        signList.clear()
        signList.addAll(signMsg.list)
        signAdapter?.setData(signList)
        signAdapter?.notifyDataSetChanged()
        showWeekGrid(signMsg)
    }

    override fun initData() {
        mSignPresenter.attachView(this)
        btnSign.setOnClickListener(this)
        signAdapter = SignListAdapter(mContext, signList)
        rv_list.adapter = signAdapter
        signAdapter?.setOnSignItemClickListener(this)

    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btnSign -> {
                // Asks for an interstitial load for the current activity before the reward screen
                // opens.
                GroMoreInterstitialManager.getInstance().requestLoad(
                    activity,
                    "SENCEFULL_PRE"
                )
                val bundle = Bundle()
                todayMsg?.let {
                    // type 0 sends the count as coins; any other type sends it as coupons.
                    if (it.type == 0) {
                        bundle.putInt("main_cur_coin", it.count)
                    } else {
                        bundle.putInt("main_cur_coupons", it.count)
                    }
                }
                bundle.putString("main_carrier_type", "SIGN")
                openActivity(RedAwardActivity::class.java, bundle)
            }
        }
    }

    // Drops list data, the adapter and the presenter's view link when the fragment is destroyed.
    override fun onDestroy() {
        super.onDestroy()
        signList.clear()
        signAdapter = null
        todayMsg = null
        mSignPresenter.detachView()

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // In show/hide transactions a fragment gets no lifecycle pause or resume, so they are called
    // by hand: hiding stops the pulse, showing reloads the sign data.
    override fun onHiddenChanged(hidden: Boolean) {
        if (hidden) {
            onPause()

        } else {
            onResume()
        }
        super.onHiddenChanged(hidden)
    }

    override fun onPause() {
        super.onPause()
        stopAnimation()

    }

    override fun onResume() {
        super.onResume()
        // Every resume refetches, so the screen reflects a sign-in made on RedAwardActivity after
        // the user returns.
        mSignPresenter.loadSignMsg()
    }

    override fun onSignItemClick(bean: SignMsgBean.ListDTO) {
        // Rows whose status is false ignore taps; a true row opens AwardActivity with its unit id
        // and cash.
        if (bean.isStatus) {
            val bundle = Bundle()
            bundle.putString("main_carrier_type", "WITHDRAWAL_SIGN_SUCCEED")
            bundle.putString("mUnitId", bean.unitId.toString())
            bundle.putDouble("mCash", bean.cash)
            val intent = Intent(getContext(), AwardActivity::class.java)
            intent.putExtras(bundle)
            ExpressAdLoader.release("")
            startActivity(intent)
        }
    }

}
