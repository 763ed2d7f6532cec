/*
 * Shows the result of opening a packet. The constructor finds the three text views and gives the
 * confirm button and the close icon one shared listener. That listener dismisses and, when a
 * presenter has been set and its activity is still alive, reloads the page; without setPresenter
 * the dialog only closes.
 */
package core.sdk.lib.redpacket;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obrevel.sdk.R;

import java.util.Locale;

/** An opened red packet: title, the amount won and the new balance. */
public class RewardDialog extends Dialog {

    public TextView titleView;
    public TextView amountView;
    public TextView balanceView;
    private RedPacketPresenter presenter;

    public RewardDialog(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.obrevel_dialog_reward);
        titleView = findViewById(R.id.tv_title);
        amountView = findViewById(R.id.tv_amount);
        balanceView = findViewById(R.id.tv_balance);
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The page is reloaded so that it shows the new balance.
                if (presenter != null && !presenter.isGone()) {
                    presenter.loadData(false);
                }
            }
        };
        findViewById(R.id.btn_confirm).setOnClickListener(close);
        findViewById(R.id.iv_close).setOnClickListener(close);
    }

    public void setReward(String reward) {
        // A null reward shows as 0.00; any other string is shown as it is after the currency sign.
        amountView.setText("￥" + (reward == null ? "0.00" : reward));
    }

    public void setBalance(float balance) {
        // Locale.US keeps a dot as the decimal mark; a balance of 12.5 is shown with two decimals
        // as 12.50.
        balanceView.setText(String.format(Locale.US, "当前余额：%.2f元", balance));
    }

    public void setPresenter(RedPacketPresenter presenter) {
        this.presenter = presenter;
    }
}
