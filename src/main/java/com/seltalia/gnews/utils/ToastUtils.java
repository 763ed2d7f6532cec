package com.seltalia.gnews.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.seltalia.gnews.WenshuApplication;

/** Short toasts over the application context, from any thread; empty texts show nothing. */
public class ToastUtils {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ToastUtils() {
    }

    public static void show(String message) {
        if (TextUtils.isEmpty(message) || WenshuApplication.getContext() == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(WenshuApplication.getContext(), message, Toast.LENGTH_SHORT).show();
        } else {
            mainHandler.post(() -> Toast.makeText(WenshuApplication.getContext(), message, Toast.LENGTH_SHORT).show());
        }
    }

    public static void showToast(String message) {
        show(message);
    }

    public static void showSuccess(String message) {
        show(message);
    }
}
