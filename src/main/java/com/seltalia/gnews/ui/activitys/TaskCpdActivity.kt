/*
 * Switches between two fragments in one container by hiding and showing them, so each keeps its
 * state after its first visit. current holds the fragment on screen. showTab is its only writer,
 * and showCpdEmpty reads it so the empty page appears only over the download tab.
 */
package com.seltalia.gnews.ui.activitys

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.seltalia.gnews.R
import com.seltalia.gnews.ui.activitys.base.BaseActivity
import com.seltalia.gnews.ui.fragment.TaskCpdFragment
import com.seltalia.gnews.ui.fragment.TaskCpdHistoryFragment

/**
 * The app-download tasks: tab "下载任务" (TaskCpdFragment, the CPD grid) and tab "试玩任务"
 * (TaskCpdHistoryFragment, the server's use-app tasks). TaskCpdFragment calls [showCpdEmpty] when
 * it has no task to offer.
 */
class TaskCpdActivity : BaseActivity(), View.OnClickListener {

    private val cpdFragment by lazy { TaskCpdFragment() }
    private val historyFragment by lazy { TaskCpdHistoryFragment() }
    /**
     * Null until initData shows the first tab. showTab hides this fragment before it shows
     * another.
     */
    private var current: Fragment? = null

    override fun getLayoutId(): Int = R.layout.activity_task_cpd

    override fun initView() {
        findViewById<TextView>(R.id.tv_title).text = "试玩赚钱"
        findViewById<ImageView>(R.id.iv_left_icon).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_tab_cpd).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_tab_history).setOnClickListener(this)
    }

    override fun initData() {
        showTab(cpdFragment)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_left_icon -> finish()
            R.id.tv_tab_cpd -> showTab(cpdFragment)
            R.id.tv_tab_history -> showTab(historyFragment)
        }
    }

    /** No CPD task: the empty page covers the download tab. */
    fun showCpdEmpty() {
        // The empty page is also hidden on every tab switch, so returning to the download tab
        // leaves it hidden until showCpdEmpty is called again.
        if (current === cpdFragment) {
            findViewById<View>(R.id.ll_cpd_empty).visibility = View.VISIBLE
        }
    }

    private fun showTab(to: Fragment) {
        // Tapping the active tab again returns here, with no transaction and no colour change.
        if (current === to) return
        findViewById<View>(R.id.ll_cpd_empty).visibility = View.GONE
        val transaction = supportFragmentManager.beginTransaction()
        current?.let { transaction.hide(it) }
        // The first visit adds the fragment and later visits only show it, because FragmentManager
        // throws when an already added fragment is added again.
        if (to.isAdded) {
            transaction.show(to)
        } else {
            transaction.add(R.id.fl_task_cpd, to)
        }
        // Lets the switch go through even after the state was saved. The cost is that such a
        // switch is lost if the activity is recreated.
        transaction.commitAllowingStateLoss()
        current = to
        val selected = ContextCompat.getColor(this, R.color.color_ED4D40)
        val normal = ContextCompat.getColor(this, R.color.lay_text_main)
        findViewById<TextView>(R.id.tv_tab_cpd).setTextColor(if (to === cpdFragment) selected else normal)
        findViewById<TextView>(R.id.tv_tab_history).setTextColor(if (to === historyFragment) selected else normal)
    }
}
