/*
 * Builds a confirmation dialog from a layout and exposes its views as public fields for the caller
 * to fill. setupButtons wires both buttons and must be called for them to act. The positive
 * handler reads positiveListener at tap time, so setPositiveButton may come before or after
 * setupButtons; show displays the dialog.
 */
package lib.core.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obrevel.sdk.R;

/** A title, a message, cancel and a positive button; either button closes it. */
public class ConfirmDialogBuilder {

    public final Dialog dialog;
    public TextView titleText;
    public TextView messageText;
    public TextView positiveButton;
    public TextView negativeButton;
    private View.OnClickListener positiveListener;

    public ConfirmDialogBuilder(Context context) {
        dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.obrevel_dialog_confirm);
        titleText = dialog.findViewById(R.id.tv_title);
        messageText = dialog.findViewById(R.id.tv_message);
        positiveButton = dialog.findViewById(R.id.btn_positive);
        negativeButton = dialog.findViewById(R.id.btn_negative);
    }

    /** Cancel closes; the positive button closes and runs the listener of setPositiveButton. */
    public void setupButtons() {
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel has no callback of its own; it only dismisses.
                dialog.dismiss();
            }
        });
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the listener means it runs with this dialog already closed.
                dialog.dismiss();
                if (positiveListener != null) {
                    positiveListener.onClick(v);
                }
            }
        });
    }

    /** An empty text keeps the button's own ("确定"). */
    public void setPositiveButton(String text, View.OnClickListener listener) {
        if (text != null && text.length() > 0) {
            positiveButton.setText(text);
        }
        // A null listener is allowed; the positive button then only closes the dialog.
        positiveListener = listener;
    }

    public void show() {
        dialog.show();
    }
}
