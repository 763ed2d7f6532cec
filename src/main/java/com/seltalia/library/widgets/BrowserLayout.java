/*
 * A vertical LinearLayout built in code: a 2 dp progress bar on top and a WebView filling the
 * rest. The WebView's chrome client feeds load progress into the bar. After destroy() the WebView
 * is gone and every forwarding method becomes a no-op.
 */
package com.seltalia.library.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * WebView with a thin loading bar above it. The bar follows the page's load progress and hides
 * when the page is done. Callers reach the WebView itself through getWebView() (to set their own
 * WebViewClient); the common calls are forwarded.
 */
public class BrowserLayout extends LinearLayout {

    /**
     * Not final because destroy() sets it to null; every forwarding method checks for that.
     */
    private WebView webView;
    private final ProgressBar progressBar;

    @SuppressLint("SetJavaScriptEnabled")
    public BrowserLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        // A horizontal bar with a maximum of 100 matches the 0 to 100 range of onProgressChanged.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        // A two-layer drawable: a transparent track, and a fill whose ClipDrawable shows the fill
        // from the start edge in proportion to progress. The fill layer gets the id
        // android.R.id.progress below; that id is how the ProgressBar finds the layer to clip.
        progressBar.setProgressDrawable(new LayerDrawable(new android.graphics.drawable.Drawable[]{
                new ColorDrawable(Color.TRANSPARENT),
                new ClipDrawable(new ColorDrawable(Color.parseColor("#FF5A54")), Gravity.START, ClipDrawable.HORIZONTAL)
        }));
        ((LayerDrawable) progressBar.getProgressDrawable()).setId(1, android.R.id.progress);
        // 2 dp in px, truncated by the cast; at density 2.75 that is 5.5, giving 5.
        int barHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                context.getResources().getDisplayMetrics());
        addView(progressBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight));

        webView = new WebView(context);
        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage serve pages that need them. A wide viewport with overview
        // mode fits the page's width to the view.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // A plain WebViewClient keeps followed links loading in this WebView instead of handing
        // them to another app. Callers can replace it through getWebView().
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
                // The bar is hidden at 100, and the next load shows it again when it reports less.
                progressBar.setVisibility(newProgress >= 100 ? GONE : VISIBLE);
            }
        });
        // Height 0 with weight 1 lets the WebView take all the height left below the bar.
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /**
     * Null after destroy().
     */
    public WebView getWebView() {
        return webView;
    }

    public void loadUrl(String url) {
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    public boolean canGoBack() {
        return webView != null && webView.canGoBack();
    }

    public void goBack() {
        if (webView != null) {
            webView.goBack();
        }
    }

    /**
     * Stops the page and frees the WebView; the layout stays empty afterwards.
     */
    public void destroy() {
        if (webView != null) {
            // The WebView is stopped, detached, then destroyed. Setting it to null makes
            // getWebView return null and the other calls do nothing; the progress bar stays in the
            // layout.
            webView.stopLoading();
            removeView(webView);
            webView.destroy();
            webView = null;
        }
    }
}
