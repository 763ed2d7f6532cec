// Stand-in for the closed GroMore SDK (com.bytedance.msdk): its dp -> px helper, with the real
// conversion.
package com.bytedance.msdk.adapter.util;

import android.content.Context;

public class UIUtils {

    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
