/*
 * Final stage of the red-packet rain. Each tick shows the seconds left. When the count ends while
 * the dialog is still open, it claims the packet with code "3" and dismisses the dialog 1000 ms
 * later.
 */
package com.obrevel.sdk.everyday_188;

import core.sdk.lib.app.AppGlobals;
import core.sdk.lib.app.AppRuntime;
import core.sdk.lib.listener.CountdownListener;

/**
 * 红包雨结果
 */
public class RainResultCountdown implements CountdownListener {
    final RedPacketRainCountdown rainCountdown;

    public RainResultCountdown(RedPacketRainCountdown rainCountdown) {
        this.rainCountdown = rainCountdown;
    }

    @Override
    public void onTick(int countdown) {
        rainCountdown.countdownView.setText(countdown + "s");
    }

    @Override
    public void onFinish() {
        // If the dialog was closed early, the claim and the delayed dismiss are both skipped.
        if (!rainCountdown.dialog.isShowing()) return;

        rainCountdown.activity.presenter.receiveRedPackage(rainCountdown.bean.id, "3");

        ((AppRuntime) AppGlobals.instance).getMainHandler().postDelayed(new DismissDialogTask(this), 1000);
    }
}
