/*
 * Builds a centred, full-width alert from a layout and exposes its title, content, two buttons and
 * divider through setters. Clicks go through DialogListener: each listener setter stores this
 * dialog in the listener before attaching it to a button, so the listener's two-argument onClick
 * receives the dialog. The button text setters hide a button on empty text and then recompute the
 * divider, so callers can set either side in any order. setSingleBtn hides the right side
 * directly, without that recomputation.
 */
package com.seltalia.gnews.ui.widgets;

import android.content.Context;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.seltalia.gnews.R;

/**
 * iOS-style alert: an optional title, a content text and one or two buttons split by a divider.
 * Every button click goes to a {@link DialogListener}, which gets this dialog with the click, so it
 * can tell the buttons apart by id (dialog_btn_left / dialog_btn_right) and dismiss the dialog.
 */
public class CustomDialogAsApple extends BaseDialog {
    private final TextView dialog_tv_title;
    private final TextView dialog_tv_content;
    private final Button dialog_btn_left;
    private final Button dialog_btn_right;
    private final View dialog_v_line;

    public CustomDialogAsApple(Context context) {
        // Without a listener, no button reacts to clicks until one of the listener setters is
        // called.
        this(context, null);
    }

    public CustomDialogAsApple(Context context, DialogListener listener) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_custom_apple);

        // The window spans the screen width, takes only the height its content needs and sits
        // centred; touching outside it does not close it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
        setCanceledOnTouchOutside(false);

        dialog_tv_title = findViewById(R.id.dialog_tv_title);
        dialog_tv_content = findViewById(R.id.dialog_tv_content);
        // Lets the content text be scrolled by touch when it is longer than its view can show.
        dialog_tv_content.setMovementMethod(ScrollingMovementMethod.getInstance());
        dialog_btn_left = findViewById(R.id.dialog_btn_left);
        dialog_btn_right = findViewById(R.id.dialog_btn_right);
        dialog_v_line = findViewById(R.id.dialog_v_line);

        if (listener != null) {
            setDialogListener(listener);
        }
    }

    /**
     * One listener for both buttons.
     */
    public void setDialogListener(DialogListener listener) {
        setLeftClickListener(listener);
        setRightClickListener(listener);
    }

    public void setLeftClickListener(DialogListener listener) {
        if (listener != null) {
            // This runs once per side, so a listener shared by both buttons is given the same
            // dialog twice. A null listener skips it, and the line below then removes the button's
            // click handler.
            listener.setDialog(this);
        }
        dialog_btn_left.setOnClickListener(listener);
    }

    public void setRightClickListener(DialogListener listener) {
        if (listener != null) {
            listener.setDialog(this);
        }
        dialog_btn_right.setOnClickListener(listener);
    }

    /**
     * The title is made visible here, so a dialog with no setTitle call keeps whatever visibility
     * the layout gives the title.
     */
    public void setTitle(String titleStr) {
        dialog_tv_title.setVisibility(View.VISIBLE);
        dialog_tv_title.setText(titleStr);
    }

    public void setContent(String str) {
        dialog_tv_content.setText(str);
    }

    public void setContent(Spanned str) {
        dialog_tv_content.setText(str);
    }

    public void setContentGravity(int gravity) {
        dialog_tv_content.setGravity(gravity);
    }

    public void setLeft(String leftStr) {
        dialog_btn_left.setText(leftStr);
        // Null or empty text hides the button. For example, setLeft("") with a visible right
        // button leaves only the right button and no divider.
        dialog_btn_left.setVisibility(TextUtils.isEmpty(leftStr) ? View.GONE : View.VISIBLE);
        updateDivider();
    }

    public void setRight(String rightStr) {
        dialog_btn_right.setText(rightStr);
        dialog_btn_right.setVisibility(TextUtils.isEmpty(rightStr) ? View.GONE : View.VISIBLE);
        updateDivider();
    }

    /**
     * Only the left button stays.
     */
    public void setSingleBtn() {
        // This skips updateDivider, so a later setRight with text shows the right button and the
        // divider again.
        dialog_btn_right.setVisibility(View.GONE);
        dialog_v_line.setVisibility(View.GONE);
    }

    /**
     * The divider shows only between two visible buttons.
     */
    private void updateDivider() {
        // Only VISIBLE counts, so a button left INVISIBLE by the layout also hides the divider.
        boolean both = dialog_btn_left.getVisibility() == View.VISIBLE
                && dialog_btn_right.getVisibility() == View.VISIBLE;
        dialog_v_line.setVisibility(both ? View.VISIBLE : View.GONE);
    }
}
