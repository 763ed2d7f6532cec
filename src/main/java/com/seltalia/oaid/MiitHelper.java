/*
 * The id is built on the calling thread, and only the listener call is posted to the main looper.
 * The listener therefore always runs later on the main thread, even when initDeviceIds is itself
 * called on the main thread.
 */
package com.seltalia.oaid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.seltalia.gnews.utils.DeviceUuidFactory;

/**
 * Reads the device's anonymous id (OAID) and hands it to its listener on the main thread. No OAID
 * supplier SDK is part of this build, so the id is the app's own persistent device UUID.
 */
public class MiitHelper {

    public interface IdsListener {
        void OnIdsAvalid(String ids);
    }

    private final IdsListener listener;

    public MiitHelper(IdsListener listener) {
        this.listener = listener;
    }

    public void initDeviceIds(Context context) {
        String ids = new DeviceUuidFactory().getDeviceUuid().toString();
        new Handler(Looper.getMainLooper()).post(() -> listener.OnIdsAvalid(ids));
    }
}
