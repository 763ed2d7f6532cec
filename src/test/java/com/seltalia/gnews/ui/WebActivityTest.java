/*
 * Checks WebActivity on its own: the title extra appears in the bar, the WebView loads the privacy
 * address, and the left icon finishes the screen. It does not extend StandInTest, so it starts its
 * own BackendStandIn and points ServerUrls at it through a system property. After each test it
 * clears the property and stops the server.
 */
package com.seltalia.gnews.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.seltalia.gnews.R;
import com.seltalia.gnews.config.ServerUrls;
import com.seltalia.gnews.server.BackendStandIn;
import com.seltalia.gnews.ui.activitys.WebActivity;
import com.seltalia.library.widgets.BrowserLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The in-app page: the title in the bar, the WebView on the given address. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    private BackendStandIn server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which getBaseUrl then reports.
        server = BackendStandIn.start(0);
        System.setProperty(ServerUrls.SERVER_PROPERTY, server.getBaseUrl());
    }

    @After
    public void tearDown() {
        // Cleared so later tests do not build addresses on the stopped server.
        System.clearProperty(ServerUrls.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void showsTitleAndLoadsUrl() {
        String url = ServerUrls.AppUrls.getPrivacyUrl();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("web_title", "《隐私政策》").putExtra("web_url", url);
        Activity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();

        assertEquals("《隐私政策》", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
        BrowserLayout browser = web.findViewById(R.id.browser_web);
        // The shadow WebView records the last URL passed to it; nothing is fetched.
        assertEquals(url, shadowOf(browser.getWebView()).getLastLoadedUrl());

        web.findViewById(R.id.iv_left_icon).performClick();
        assertTrue(web.isFinishing());
    }
}
