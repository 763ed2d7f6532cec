/*
 * One click listener serves the back icon, the cover and the claim button, and tells them apart by
 * view id.
 */
package com.seltalia.gnews.ui.activitys

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.seltalia.gnews.R
import com.seltalia.gnews.ui.activitys.base.BaseActivity

/**
 * Scratch card "刮刮乐" (the "card" promotion of the my page, and the turntable's card once its
 * 7-day progress qualifies). Tapping the cover reveals the red packet; claiming it opens the
 * red-packet video screen for CHALLENGE_CARD (amount decided by the server, like the turntable's
 * CHALLENGE_TURN), and this card closes.
 */
class EraseActivity : BaseActivity(), View.OnClickListener {

    override fun getLayoutId(): Int = R.layout.activity_erase

    override fun initView() {
        findViewById<TextView>(R.id.tv_title).text = "刮刮乐"
        findViewById<ImageView>(R.id.iv_left_icon).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_erase_cover).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_erase_claim).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_left_icon -> finish()
            R.id.tv_erase_cover -> {
                // Hiding the cover and showing the claim button is the whole reveal, and nothing
                // is requested until the claim.
                v.visibility = View.GONE
                findViewById<TextView>(R.id.tv_erase_claim).visibility = View.VISIBLE
            }
            R.id.tv_erase_claim -> {
                val bundle = Bundle()
                // RedAwardActivity receives its coin value, carrier type and an empty extra id
                // through these keys.
                bundle.putInt("main_cur_coin", -1)
                bundle.putString("main_carrier_type", "CHALLENGE_CARD")
                bundle.putString("main_extra_id", "")
                openActivity(RedAwardActivity::class.java, bundle)
                // Because this screen finishes right after starting the red-packet screen, going
                // back from there skips the card, so it can't be claimed twice from the same
                // screen.
                finish()
            }
        }
    }
}
