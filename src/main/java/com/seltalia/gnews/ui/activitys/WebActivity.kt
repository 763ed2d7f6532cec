/*
 * Shows one URL in a BrowserLayout, with a title taken from the extras. The back key and the title
 * bar's left icon both go through goBack, which walks the page's history before closing. onDestroy
 * frees the browser.
 */
package com.seltalia.gnews.ui.activitys

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.seltalia.gnews.R
import com.seltalia.gnews.ui.activitys.base.BaseActivity
import com.seltalia.library.widgets.BrowserLayout

/**
 * An H5 page (agreements, promotions) under the title bar. Extras: "web_title" (the bar's title)
 * and "web_url" (the page). Back goes back in the page first, then closes.
 */
class WebActivity : BaseActivity(), View.OnClickListener {

    private var webTitle = ""
    private var webUrl = ""

    override fun getLayoutId(): Int = R.layout.activity_web

    override fun parseArguments(bundle: Bundle?) {
        super.parseArguments(bundle)
        // A missing bundle and a missing key both give "", so neither field is ever null.
        webTitle = bundle?.getString("web_title", "") ?: ""
        webUrl = bundle?.getString("web_url", "") ?: ""
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_title).text = webTitle
        findViewById<ImageView>(R.id.iv_left_icon).setOnClickListener(this)
    }

    override fun initData() {
        // An empty URL loads nothing, which leaves the page blank under the title.
        if (webUrl.isNotEmpty()) {
            findViewById<BrowserLayout>(R.id.browser_web).loadUrl(webUrl)
        }
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.iv_left_icon) {
            goBack()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack()
            // Returning true consumes the key, so the default back handling never runs and goBack
            // alone decides whether to finish.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun goBack() {
        val browser = findViewById<BrowserLayout>(R.id.browser_web)
        if (browser.canGoBack()) {
            browser.goBack()
        } else {
            finish()
        }
    }

    override fun onDestroy() {
        // Destroyed before super.onDestroy, while the view is still in place. The safe call skips
        // it if the lookup gives null.
        findViewById<BrowserLayout>(R.id.browser_web)?.destroy()
        super.onDestroy()
    }
}
