/*
 * Opens the sudoku lottery dialog when the withdraw button is tapped, building a new dialog on
 * every tap. It fills the lottery view from the model's lottery data and channel units, hides the
 * countdown and lets cancel close the dialog. Submit goes to SubmitLotteryClickListener, which
 * carries this listener, the lottery view and the dialog on to the result callbacks.
 */
package com.obrevel.sdk.everyday_188;

import android.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;

import com.obrevel.sdk.R;

public class WithdrawClickListener implements View.OnClickListener {

    final Everyday188Activity activity;
    private final Everyday188ModelBean model;

    public WithdrawClickListener(Everyday188Activity activity, Everyday188ModelBean model) {
        this.activity = activity;
        this.model = model;
    }

    @Override
    public void onClick(View view) {
        final AlertDialog dialog = new AlertDialog.Builder(view.getContext()).create();
        // show() runs before the dim change and before setContentView, so the inflated layout
        // replaces the dialog's own content.
        dialog.show();
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.dimAmount = 0.8f;
        dialog.getWindow().setAttributes(layoutParams);

        View rootView = View.inflate(view.getContext(), R.layout.obrevel_dialog_sudoku_lottery_dialog, null);
        final SudokuLotteryView lotteryView = rootView.findViewById(R.id.sudokuLotteryView);

        lotteryView.setData(model.balanceChannelUnit, model.lotteryData);
        lotteryView.setBalanceSub(model.channelUnit);

        rootView.findViewById(R.id.tv_countdown).setVisibility(View.GONE);
        rootView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        View btnSubmit = rootView.findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(new SubmitLotteryClickListener(this, lotteryView, dialog));
        dialog.setContentView(rootView);
    }
}
