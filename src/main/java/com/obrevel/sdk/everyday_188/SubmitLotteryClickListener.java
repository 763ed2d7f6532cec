/*
 * Submit button of the lottery dialog. Each tap builds a LotteryResultCallback that holds this
 * listener, then runs a LotteryTask for the lottery view's task_id on the app executor. The
 * callback later reaches the dialog and the lottery view through this object.
 */
package com.obrevel.sdk.everyday_188;

import android.app.AlertDialog;
import android.view.View;

import core.sdk.lib.app.AppGlobals;
import core.sdk.lib.app.AppRuntime;
import core.sdk.lib.redpacket.LotteryTask;
import core.sdk.lib.redpacket.RedPacketPresenter;

public class SubmitLotteryClickListener implements View.OnClickListener {

    final WithdrawClickListener withdrawListener;
    final SudokuLotteryView lotteryView;
    final AlertDialog dialog;

    public SubmitLotteryClickListener(WithdrawClickListener withdrawListener, SudokuLotteryView lotteryView, AlertDialog dialog) {
        this.withdrawListener = withdrawListener;
        this.lotteryView = lotteryView;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        RedPacketPresenter presenter = withdrawListener.activity.presenter;
        String taskId = lotteryView.task_id;
        LotteryResultCallback callback = new LotteryResultCallback(this);
        // AppGlobals is initialised before its instance is cast to AppRuntime and its executor is
        // used.
        AppGlobals.init(presenter.context);
        ((AppRuntime) AppGlobals.instance).getExecutor().execute(new LotteryTask(presenter, taskId, callback));
    }
}
