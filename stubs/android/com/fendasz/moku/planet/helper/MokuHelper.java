// Stand-in for the closed Moku task-wall SDK (com.fendasz.moku.planet.helper.MokuHelper). There is no
// task wall here: startSdk only logs the options it was started with.
package com.fendasz.moku.planet.helper;

import android.content.Context;
import android.util.Log;

import com.fendasz.moku.planet.entity.MokuOptions;
import com.fendasz.moku.planet.exception.MokuException;

public final class MokuHelper {

    private MokuHelper() {
    }

    public static void startSdk(Context context, MokuOptions options) throws MokuException {
        Log.i("MokuHelper", "startSdk " + options);
    }
}
