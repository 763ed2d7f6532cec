/*
 * Handles the prepare countdown of the rain dialog built in showRedPackageRainDialog. It holds
 * that dialog's views so later stages can reach them. Each tick shows the seconds left before the
 * rain. When the count ends and the dialog is still showing, it hides the prepare layout, shows
 * the rain layout with its animation file and starts a countdown from 11 in 1000 ms ticks, handled
 * by RainResultCountdown.
 */
package com.obrevel.sdk.everyday_188;

import android.app.AlertDialog;
import android.view.View;

import com.obrevel.sdk.R;
import com.obrevel.sdk.customer_view.CountDownTextView;
import com.obrevel.sdk.gif.GifView2;

import core.sdk.lib.gif.RawFileSource;
import core.sdk.lib.listener.CountdownListener;

/**
 * 开始抢红包雨
 */
public class RedPacketRainCountdown implements CountdownListener {
    final Everyday188Activity activity;
    final CountDownTextView prepareCountdownView;
    final AlertDialog dialog;
    final View prepareLayout;
    final View rainLayout;
    final GifView2 gifView;
    final CountDownTextView countdownView;
    final DialogBean bean;

    public RedPacketRainCountdown(Everyday188Activity activity, CountDownTextView prepareCountdownView, AlertDialog dialog, View prepareLayout, View rainLayout, GifView2 gifView, CountDownTextView countdownView, DialogBean bean) {
        this.activity = activity;
        this.prepareCountdownView = prepareCountdownView;
        this.dialog = dialog;
        this.prepareLayout = prepareLayout;
        this.rainLayout = rainLayout;
        this.gifView = gifView;
        this.countdownView = countdownView;
        this.bean = bean;
    }

    @Override
    public void onTick(int countdown) {
        prepareCountdownView.setText(countdown + "s后 红包雨 开抢");
    }

    @Override
    public void onFinish() {
        // If the dialog was closed during preparation, the rain never starts.
        if (!dialog.isShowing()) return;

        prepareLayout.setVisibility(View.GONE);
        rainLayout.setVisibility(View.VISIBLE);
        gifView.setFile(new RawFileSource(R.raw.rain));

        countdownView.start(11, 1000, new RainResultCountdown(this));
    }
}
