/*
 * Claim-button listener for the limited red-packet dialog. It claims the packet by its id with
 * code "2", the same code the floating timer uses, and then dismisses that dialog.
 */
package com.obrevel.sdk.everyday_188;

import android.view.View;

public class ClaimAndDismissClickListener implements View.OnClickListener {

    final LimitedCountdownListener listener;

    public ClaimAndDismissClickListener(LimitedCountdownListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        listener.activity.presenter.receiveRedPackage(listener.bean.limitedRedPackage.id, "2");
        listener.activity.redPacketDialog.dismiss();
    }
}
