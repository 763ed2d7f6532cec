// Stand-in for the closed GroMore SDK (com.bytedance.msdk): one express feed ad. render() builds
// a plain labelled view and reports render success and show on the main thread.
package com.bytedance.msdk.api.v2.ad.nativeAd;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class GMNativeAd {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context context;
    private GMNativeExpressAdListener listener;
    private TextView expressView;
    private boolean destroyed;

    GMNativeAd(Context context) {
        this.context = context;
    }

    public void setNativeAdListener(GMNativeExpressAdListener listener) {
        this.listener = listener;
    }

    public void render() {
        MAIN.post(() -> {
            if (destroyed) {
                return;
            }
            expressView = new TextView(context);
            expressView.setText("广告");
            expressView.setGravity(Gravity.CENTER);
            GMNativeExpressAdListener l = listener;
            if (l != null) {
                l.onRenderSuccess(-1, -2);
                l.onAdShow();
            }
        });
    }

    public View getExpressView() {
        return expressView;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        expressView = null;
    }
}
