/*
 * Shows a closed red packet as a dialog. The constructor inflates the layout, keeps the views in
 * public fields for the caller to fill, and wires the close icon to dismiss. The open button does
 * nothing until setupOpenButton installs a handler that closes the dialog and then runs
 * onOpenClickListener.
 */
package core.sdk.lib.redpacket;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrevel.sdk.R;

/**
 * A closed red packet: sender avatar and nickname, title, optional description, an optional
 * countdown line and the open button.
 */
public class RedPacketDialog extends Dialog {

    public ImageView avatarView;
    public TextView nicknameView;
    public TextView titleView;
    public TextView descriptionView;
    public View countdownLayout;
    public TextView openButton;
    /** What opening does; read when the button is tapped, so it may be set after setupOpenButton. */
    public View.OnClickListener onOpenClickListener;

    public RedPacketDialog(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.obrevel_dialog_red_packet);
        // Taps outside the card are ignored, so only the close icon, the open button or the back
        // key end the dialog.
        setCanceledOnTouchOutside(false);
        avatarView = findViewById(R.id.iv_avatar);
        nicknameView = findViewById(R.id.tv_nickname);
        titleView = findViewById(R.id.tv_title);
        descriptionView = findViewById(R.id.tv_description);
        countdownLayout = findViewById(R.id.layout_countdown);
        openButton = findViewById(R.id.btn_open);
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setAvatar(int resId) {
        avatarView.setImageResource(resId);
    }

    /** The line under the title; null hides it. */
    public void setDescription(String description) {
        descriptionView.setText(description);
        // GONE also removes the line's space from the layout; a non-null text brings the line
        // back.
        descriptionView.setVisibility(description == null ? View.GONE : View.VISIBLE);
    }

    public void setButtonBackground(int resId) {
        openButton.setBackgroundResource(resId);
    }

    /** Opening closes the packet and runs {@link #onOpenClickListener}. */
    public void setupOpenButton() {
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the listener runs with the packet already closed.
                dismiss();
                if (onOpenClickListener != null) {
                    onOpenClickListener.onClick(v);
                }
            }
        });
    }
}
