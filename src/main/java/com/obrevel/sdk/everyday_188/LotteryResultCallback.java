/*
 * Handles the result of the lottery submit request. A failure closes the lottery dialog. A success
 * casts the result to WithdrawLotteryResultBean and passes its id, with a
 * LotteryResultSuccessCallback, to the lottery view's startLottery.
 */
package com.obrevel.sdk.everyday_188;

import com.obrevel.sdk.http.OnResultAdapter;

public class LotteryResultCallback extends OnResultAdapter {

    final SubmitLotteryClickListener submitListener;

    public LotteryResultCallback(SubmitLotteryClickListener submitListener) {
        this.submitListener = submitListener;
    }

    @Override
    public void onFail(String code) {
        submitListener.dialog.dismiss();
    }

    @Override
    public void onSuccessObject(Object result) {
        final WithdrawLotteryResultBean bean = (WithdrawLotteryResultBean) result;

        submitListener.lotteryView.startLottery(bean.id, new LotteryResultSuccessCallback(this, bean));
    }
}
