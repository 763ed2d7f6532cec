/*
 * Runnable that RainResultCountdown posts. It dismisses the red-packet rain dialog, which it
 * reaches through the countdown chain.
 */
package com.obrevel.sdk.everyday_188;

/**
 * 关闭对话框
 */
public class DismissDialogTask implements Runnable {

    final RainResultCountdown resultCountdown;

    public DismissDialogTask(RainResultCountdown resultCountdown) {
        this.resultCountdown = resultCountdown;
    }

    @Override
    public void run() {
        resultCountdown.rainCountdown.dialog.dismiss();
    }
}
