/*
 * Collects a feedback text and a type code from the form and passes both to FeedbackPresenter,
 * which reports back through the RefreshView callback showRefresh. The presenter is attached in
 * initView and detached in onDestroy, so its callbacks can reach this screen only between those
 * two points.
 */
package com.seltalia.gnews.ui.activitys

import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import com.seltalia.gnews.R
import com.seltalia.gnews.mvp.view.RefreshView
import com.seltalia.gnews.presenter.FeedbackPresenter
import com.seltalia.gnews.ui.activitys.base.BaseActivity
import lib.core.app.common.helper.ClickFilter

/**
 * "意见反馈": the user picks a type, writes the feedback and submits it (FeedbackPresenter); the
 * screen closes once the server took it.
 */
class FeedbackActivity : BaseActivity(), RefreshView {

    /**
     * Created on first access, which is the attachView call in initView.
     */
    private val feedbackPresenter by lazy { FeedbackPresenter() }

    override fun getLayoutId(): Int = R.layout.activity_feedback

    override fun initView() {
        feedbackPresenter.attachView(this)
        findViewById<TextView>(R.id.tv_title).text = "意见反馈"
        findViewById<ImageView>(R.id.iv_left_icon).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_feedback_submit).setOnClickListener {
            // Returns early when ClickFilter.isFastClick flags this view id, so a quick second tap
            // does not send the same feedback again.
            if (ClickFilter.isFastClick(it.id)) return@setOnClickListener
            submit()
        }
    }

    private fun submit() {
        val content = findViewById<EditText>(R.id.et_feedback_content).text.toString().trim()
        // The text is trimmed first, so input made only of spaces counts as empty and is never
        // sent.
        if (content.isEmpty()) {
            showToast("请输入反馈内容")
            return
        }
        // Any other id, including -1 when nothing is checked, falls to the else branch and sends
        // "1".
        val type = when (findViewById<RadioGroup>(R.id.rg_feedback_type).checkedRadioButtonId) {
            R.id.rb_feedback_bug -> "2"
            R.id.rb_feedback_other -> "3"
            else -> "1"
        }
        feedbackPresenter.submitFeedback(type, content)
    }

    /**
     * RefreshView callback: shows the thanks toast and closes, so the form cannot be sent again
     * from this screen.
     */
    override fun showRefresh() {
        showToast("提交成功，感谢您的反馈")
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        feedbackPresenter.detachView()
    }
}
