// Stand-in for the closed tz "coral" app-download ad SDK (com.tz.sdk): the view an ad is bound
// to, so the SDK can see its show and clicks. Here it is a plain frame that tracks nothing.
package com.tz.sdk.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tz.sdk.coral.ad.CoralAD;

public class ADContainer extends FrameLayout {

    public ADContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdModel(CoralAD ad) {
    }
}
