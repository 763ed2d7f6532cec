// Stand-in for the closed tz "coral" app-download ad SDK (com.tz.sdk): the view an ad is bound
// to, so the SDK can see its show and clicks. Here it only holds the ad.
package com.tz.sdk.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tz.sdk.coral.ad.CoralAD;

public class ADContainer extends FrameLayout {

    private CoralAD adModel;

    public ADContainer(Context context) {
        super(context);
    }

    public ADContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdModel(CoralAD ad) {
        adModel = ad;
    }

    public CoralAD getAdModel() {
        return adModel;
    }
}
