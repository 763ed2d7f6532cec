/*
 * Forwards to com.hjq.toast.ToastUtils.show, whose simple name is the same as this class's, so it
 * is written out in full.
 */
package com.seltalia.gnews.utils;

/** Toasts from any thread, through the hjq ToastUtils; empty texts show nothing. */
public class ToastUtils {

    private ToastUtils() {
    }

    public static void show(String message) {
        com.hjq.toast.ToastUtils.show(message);
    }
}
