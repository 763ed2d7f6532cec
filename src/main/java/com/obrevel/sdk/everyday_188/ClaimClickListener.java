/*
 * Click listener for the floating limited timer once its countdown has ended. It claims the packet
 * by its id with code "2" and leaves the screen as it is.
 */
package com.obrevel.sdk.everyday_188;

import android.view.View;

/**
 * 领取限时红包
 */
public class ClaimClickListener implements View.OnClickListener {

    final LimitedCountdownListener listener;

    public ClaimClickListener(LimitedCountdownListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        listener.activity.presenter.receiveRedPackage(listener.bean.limitedRedPackage.id, "2");
    }
}
