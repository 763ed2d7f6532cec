/*
 * Callback given to the lottery view's startLottery. On success it closes the lottery dialog and
 * shows a new dimmed result dialog, built on the activity reached through the listener chain. The
 * dialog's text shows the reward from the saved result bean, and its button closes it.
 */
package com.obrevel.sdk.everyday_188;

import android.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.obrevel.sdk.R;
import com.obrevel.sdk.http.OnResultAdapter;

import org.json.JSONObject;

public class LotteryResultSuccessCallback extends OnResultAdapter {
    private final LotteryResultCallback callback;
    private final WithdrawLotteryResultBean result;

    public LotteryResultSuccessCallback(LotteryResultCallback callback, WithdrawLotteryResultBean result) {
        this.callback = callback;
        this.result = result;
    }

    @Override
    public void onSuccess(JSONObject data) {
        // The lottery dialog is closed first, so only the result dialog remains.
        callback.submitListener.dialog.dismiss();

        // 提交成功显示中奖结果
        final AlertDialog dialog = new AlertDialog.Builder(callback.submitListener.withdrawListener.activity).create();
        dialog.show();
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.dimAmount = 0.8f;
        dialog.getWindow().setAttributes(layoutParams);

        View rootView = View.inflate(callback.submitListener.withdrawListener.activity, R.layout.obrevel_withdraw_lottery_result_dialog_transfer_out_to_wx_activity2, null);

        TextView tvReward = rootView.findViewById(R.id.tv_reward);
        tvReward.setText(result.reward);

        rootView.findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The content is set after show() and replaces the dialog's default content with the
        // result layout.
        dialog.setContentView(rootView);
    }
}
