/*
 * Opens one address in a WebView under a title bar that follows the page's title. The back key and
 * the return button step back through the page history before closing. newIntent stores the
 * address, onCreate loads it, and onDestroy releases the WebView.
 */
package com.obrevel.sdk.webview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.obrevel.sdk.R;

import base.ui.core.activity.BaseActivity;

/** The SDK's web page (activity rules and the like): a title bar and a WebView. */
public class MyWebview extends BaseActivity {

    private static final String EXTRA_URL = "url";

    public WebView webView;

    /** type ("normaltype" from the rules button) is not read: every page here is a plain one. */
    public static Intent newIntent(Context context, String url, String type) {
        Intent intent = new Intent(context, MyWebview.class);
        intent.putExtra(EXTRA_URL, url);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.obrevel_activity_webview);
        final TextView titleView = findViewById(R.id.tv_title);
        findViewById(R.id.btn_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Setting a WebViewClient keeps the links a page follows inside this WebView instead of
        // handing them to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                titleView.setText(title);
            }
        });
        String url = getIntent().getStringExtra(EXTRA_URL);
        // Without an address the page stays blank, and only the title bar and return button work.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The WebView is destroyed together with the activity, and super.onDestroy runs after
            // it.
            webView.destroy();
        }
        super.onDestroy();
    }
}
