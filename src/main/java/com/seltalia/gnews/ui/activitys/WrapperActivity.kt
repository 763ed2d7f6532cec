/*
 * Reads an integer page type from the launch bundle, and in initData adds the matching fragment to
 * the frame container while a back icon finishes the activity. The type is set in parseArguments
 * and read in loadFragment, so it only takes effect if parseArguments runs before initData.
 */
package com.seltalia.gnews.ui.activitys

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.seltalia.gnews.R
import com.seltalia.gnews.ui.activitys.base.BaseActivity
import com.seltalia.gnews.ui.fragment.SignFragment
import com.seltalia.gnews.ui.fragment.TurnTableFragment

// Hosts the page selected by "wrapper_type"
class WrapperActivity : BaseActivity(), View.OnClickListener {

    // 3.turnTable 4.signing
    private var wrapperType = 0
    private var fragment : Fragment? = null

    override fun parseArguments(bundle: Bundle?) {
        super.parseArguments(bundle)
        if (bundle != null) {
            // A null bundle or a missing key leaves the type at 0.
            wrapperType = bundle.getInt("wrapper_type", 0)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_wrapper
    }

    override fun needsToolbar(): Boolean {
        return false
    }

    override fun initData() {
        findViewById<ImageView>(R.id.iv_left_icon).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_left_icon).setImageResource(R.mipmap.ic_arrow_back)
        // The fragment is added before the back icon gets its listener, so the page content is
        // attached first.
        loadFragment()
        initListener()
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_left_icon).setOnClickListener(this)
    }

    private fun loadFragment() {
       when(wrapperType) {
         4 -> {
             // Type 4 shows the header layout and sets its title, while type 3 hides the header.
             findViewById<View>(R.id.layoutWrapper).visibility = View.VISIBLE
             findViewById<TextView>(R.id.tv_title).text = "签到"
             fragment = SignFragment()
         }

           3 -> {
               findViewById<View>(R.id.layoutWrapper).visibility = View.GONE
               fragment = TurnTableFragment()
           }
       }
        // The isAdded check keeps the same instance from being added twice.
        // commitAllowingStateLoss lets the add go through even after state has been saved, and in
        // that case the transaction may not be restored.
        if (!fragment!!.isAdded) {
            supportFragmentManager.beginTransaction().add(R.id.flWrapper, fragment!!).commitAllowingStateLoss()
        }
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.iv_left_icon -> finish()
        }
    }
}
