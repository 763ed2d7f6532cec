// Stand-in for the closed Moku task-wall SDK (com.fendasz.moku.planet.utils.PhoneInfoUtils). Apps can no
// longer read the IMEI, so it answers "".
package com.fendasz.moku.planet.utils;

import android.content.Context;

public final class PhoneInfoUtils {

    private static final PhoneInfoUtils INSTANCE = new PhoneInfoUtils();

    private PhoneInfoUtils() {
    }

    public static PhoneInfoUtils getInstance() {
        return INSTANCE;
    }

    public String getPhoneImeiNum(Context context) {
        return "";
    }
}
