/*
 * Shows a web page in an embedded view and sends link navigations from it to VideoWebActivity
 * instead of following them in place. initData calls initView, which first installs a
 * WebViewClient on blShortVedio's webView and then loads the address that
 * NewsDataManager.buildBaiduUrl returns for "1033". The presenter and the VideoView callbacks do
 * no work.
 */
package com.seltalia.gnews.ui.fragment

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.seltalia.gnews.R
import com.seltalia.gnews.presenter.NewsWebPresenter
import com.seltalia.gnews.mvp.view.VideoView
import com.seltalia.gnews.manager.NewsDataManager
import com.seltalia.gnews.mvp.model.HomeRuningMsgBean
import com.seltalia.gnews.mvp.model.MainVideoMsgBean
import com.seltalia.gnews.ui.activitys.VideoWebActivity
import com.seltalia.gnews.ui.fragment.base.BaseFragment
import kotlinx.android.synthetic.main.fragment_main_shortvedio.*

class ShortVedioFragment : BaseFragment(), VideoView {
    private val newsWebPresenter: NewsWebPresenter by lazy { NewsWebPresenter() }

    private fun initView() {
        // The ?. call means a null webView gets no client, yet the page load below still runs.
        blShortVedio.webView?.apply {
            webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    val bundle = Bundle()
                    bundle.putString("NEWS_URL", url)
                    openActivity(VideoWebActivity::class.java, bundle)
                    // Returning true keeps the embedded view on its current page, so the tapped
                    // URL reaches only VideoWebActivity, under the NEWS_URL key.
                    return true
                }
            }
        }
        blShortVedio?.loadUrl(NewsDataManager.buildBaiduUrl("1033"))
    }

    override fun onRefreshDone() {
    }

    override fun showHomeRunningMsg(data: HomeRuningMsgBean) = Unit
    override fun showMainVideoMsg(data: MainVideoMsgBean) {

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_main_shortvedio
    }

    override fun initData() {
        initView()
    }

    override fun onLoadEnd() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
