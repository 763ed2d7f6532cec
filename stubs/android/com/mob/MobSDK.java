// Stand-in for the closed MobSDK (com.mob.MobSDK), the base of ShareSDK. The privacy grant is only
// logged; the callback the app passes is null and is not called.
package com.mob;

import android.util.Log;

public final class MobSDK {

    private MobSDK() {
    }

    public static void submitPolicyGrantResult(boolean granted, Object callback) {
        Log.i("MobSDK", "submitPolicyGrantResult " + granted);
    }
}
