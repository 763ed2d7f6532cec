/*
 * Drives the limited red-packet countdown that bindHomeData starts. Each tick writes the remaining
 * time to the floating timer and also to the button of the dialog from showLimitedRedPacketDialog
 * while it is open. On finish the floating timer becomes a claim button, and an open dialog's
 * button switches from its no-op listener to claim-and-dismiss.
 */
package com.obrevel.sdk.everyday_188;

import com.obrevel.sdk.R;

import core.sdk.lib.util.AppUtil;
import core.sdk.lib.listener.CountdownListener;

public class LimitedCountdownListener implements CountdownListener {
    final Everyday188Activity activity;
    final Everyday188ModelBean bean;

    public LimitedCountdownListener(Everyday188Activity activity, Everyday188ModelBean bean) {
        this.activity = activity;
        this.bean = bean;
    }

    @Override
    public void onTick(int countdown) {
        String format = AppUtil.formatTime(countdown);

        // Drops the first three characters. If formatTime returns hh:mm:ss, "00:04:59" becomes
        // "04:59".
        format = format.substring(3);
        activity.limitedCountdownView.setText(format);

        // redPacketDialog is null when no limited dialog is open. Ticks then update only the
        // floating timer.
        if (activity.redPacketDialog != null) {
            activity.redPacketDialog.openButton.setText(format);
        }
    }

    @Override
    public void onFinish() {
        activity.limitedCountdownView.setBackgroundResource(R.mipmap.tt_float_timered_open);
        activity.limitedCountdownView.setText(null);
        activity.limitedCountdownView.setOnClickListener(new ClaimClickListener(this));

        if (activity.redPacketDialog != null) {
            activity.redPacketDialog.openButton.setText(null);
            activity.redPacketDialog.setButtonBackground(R.mipmap.tt_redbox_btnkai_icon);
            activity.redPacketDialog.openButton.setOnClickListener(new ClaimAndDismissClickListener(this));
        }
    }
}
