// Stand-in for the closed GroMore SDK (com.bytedance.msdk): an in-app splash ad. The app never
// loads one, so only showing into a container and destroying are here.
package com.bytedance.msdk.api.v2.ad.splash;

import android.view.ViewGroup;

public class GMSplashAd {

    /**
     * Draws nothing, while GroMore shows the splash ad in the container.
     */
    public void showAd(ViewGroup container) {
    }

    public void destroy() {
    }
}
