// Stand-in for the closed tz "coral" app-download ad SDK (com.tz.sdk): the ad request. There is
// no ad service here, so every request answers on the main thread with an empty list.
package com.tz.sdk.core.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tz.sdk.coral.ad.CoralAD;
import com.tz.sdk.coral.callback.CoralADListener;
import com.tz.sdk.core.ad.ADSource;
import com.tz.sdk.core.ad.ADType;

import java.util.ArrayList;
import java.util.Map;

public class ADLoader {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public ADLoader(Context context) {
    }

    public ADLoader get(ADType type) {
        return this;
    }

    public ADLoader from(ADSource source) {
        return this;
    }

    public ADLoader count(int count) {
        return this;
    }

    public ADLoader reward(boolean reward) {
        return this;
    }

    public ADLoader with(Map<String, Object> params) {
        return this;
    }

    public void load(final CoralADListener listener) {
        MAIN.post(() -> {
            if (listener != null) {
                listener.onAdLoaded(new ArrayList<CoralAD>());
            }
        });
    }
}
