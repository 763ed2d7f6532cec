/*
 * Shows a centred dialog with a title, scrolling content, up to two buttons and an ad slot. The
 * constructor inflates the layout, sets the window size, binds both buttons to one DialogListener
 * and requests an express ad, whose view goes into the ad frame when it loads or renders. Setters
 * change texts, colours and sizes afterwards. setLeft and setRight each hide the other button and
 * the divider while that button has no text, and the second of the two calls shows them again. The
 * back key is swallowed, so the dialog is not closed by back.
 */
package com.seltalia.gnews.ui.widgets;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.seltalia.gnews.R;
import com.seltalia.gnews.ad.express.ExpressAdCallback;
import com.seltalia.gnews.ad.express.ExpressAdLoader;
import com.seltalia.gnews.utils.ViewUtils;

/**
 * 转盘提现弹窗
 *
 */
public class TurntableDrawcashDialog extends BaseDialog {
    private WindowManager.LayoutParams lp;
    /**
     * Used to resolve colour resources and to check that the hosting Activity is not finishing
     * before ad views are added.
     */
    private Context context;
    /**
     * Receives clicks from both buttons, so it must tell them apart from the clicked view.
     */
    private DialogListener listener;
    private TextView dialog_tv_title;
    private TextView dialog_tv_content;
    private Button dialog_btn_left;
    private Button dialog_btn_right;
    private View dialog_v_line;
    /**
     * Holds the ad view; each successful load or render replaces all of its children.
     */
    private FrameLayout frameLayout;

    public TurntableDrawcashDialog(Context context, DialogListener listener) {
        super(context, R.style.dialog);
        this.context = context;
        this.listener = listener;
        setContentView(R.layout.dialog_turn_drawcash);

        // Stretches the dialog to full width, sizes its height to the content and centres it.
        lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.windowAnimations = R.style.DialogAnimBottom;
        getWindow().setAttributes(lp);

        // Returning true for the back key consumes it, so back neither cancels nor dismisses the
        // dialog.
        setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);

        dialog_tv_title = findViewById(R.id.dialog_tv_title);
        dialog_tv_content = findViewById(R.id.dialog_tv_content);
        // Lets long content scroll inside the text view.
        dialog_tv_content.setMovementMethod(ScrollingMovementMethod.getInstance());
        dialog_btn_left = findViewById(R.id.dialog_btn_left);
        dialog_btn_right = findViewById(R.id.dialog_btn_right);
        dialog_v_line = findViewById(R.id.dialog_v_line);
        frameLayout = findViewById(R.id.fl_ad_award);
        initListener();
        initExpress();
    }

    private void initExpress() {
        try {
            ExpressAdLoader.INSTANCE.loadAd(new ExpressAdCallback() {
                @Override
                public void loadSuccess(FrameLayout frameLayout) {
                    // The ad view is added only while the hosting Activity is not finishing; with
                    // a context that is not an Activity, it is never added.
                    if (context instanceof Activity) {
                        if (!((Activity) context).isFinishing()) {
                            TurntableDrawcashDialog.this.frameLayout.removeAllViews();
                            TurntableDrawcashDialog.this.frameLayout.addView(frameLayout);
                        }
                    }
                }

                @Override
                public boolean renderSuccess(FrameLayout frameLayout) {
                    if (context instanceof Activity){
                        if (!((Activity) context).isFinishing()){
                            // Detaches the rendered view from any earlier parent first, because a
                            // view can have only one parent and addView throws otherwise.
                            ViewUtils.removeFromParent(frameLayout);
                            TurntableDrawcashDialog.this.frameLayout.removeAllViews();
                            TurntableDrawcashDialog.this.frameLayout.addView(frameLayout);
                        }
                    }
                    return false;
                }

                @Override
                public void loadFail() {

                }
            },"","");
        } catch (Exception e) {
            // A failure while starting the ad request is printed, and the dialog still shows,
            // without an ad.
            e.printStackTrace();
        }
    }

    private void initListener() {
        // With a null listener the buttons get no click handler.
        if (listener != null) {
            dialog_btn_left.setOnClickListener(listener);
            dialog_btn_right.setOnClickListener(listener);
        }
    }

    public void setContent(String str) {
        dialog_tv_content.setText(str);
    }

    public void setContent(Spanned str) {
        dialog_tv_content.setText(str);
    }

    /**
     * colorDef is a colour resource id resolved through the context, not a colour value.
     */
    public void setContentColor(int colorDef) {
        dialog_tv_content.setTextColor(ContextCompat.getColor(context, colorDef));
    }

    public void setContentGravity(int gravity) {
        dialog_tv_content.setGravity(gravity);
    }

    /**
     * The size is in pixels, not sp.
     */
    public void setContentSize(int sizePx) {
        dialog_tv_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx);
    }

    /**
     * Only stores the listener; the buttons keep the one bound in the constructor.
     */
    public void setDialogListener(DialogListener listener) {
        this.listener = listener;
    }

    public void setLeft(String leftStr) {
        dialog_btn_left.setText(leftStr);
        if (TextUtils.isEmpty(dialog_btn_right.getText())) {
            dialog_btn_right.setVisibility(View.GONE);
            dialog_v_line.setVisibility(View.GONE);
        } else {
            dialog_btn_left.setVisibility(View.VISIBLE);
            dialog_v_line.setVisibility(View.VISIBLE);
        }
    }

    public void setLeftColor(int colorDef) {
        dialog_btn_left.setTextColor(ContextCompat.getColor(context, colorDef));
    }

    public void setRight(String rightStr) {
        dialog_btn_right.setText(rightStr);
        if (TextUtils.isEmpty(dialog_btn_left.getText())) {
            dialog_btn_left.setVisibility(View.GONE);
            dialog_v_line.setVisibility(View.GONE);
        } else {
            dialog_btn_right.setVisibility(View.VISIBLE);
            dialog_v_line.setVisibility(View.VISIBLE);
        }
    }

    public void setRightColor(int colorDef) {
        dialog_btn_right.setTextColor(ContextCompat.getColor(context, colorDef));
    }

    public void setRightDelay(String rightStr, final int delay) {
        dialog_btn_right.setText(rightStr);
        // When the left button has no text, the right button keeps its label and enabled state,
        // and no countdown starts.
        if (TextUtils.isEmpty(dialog_btn_left.getText())) {
            dialog_btn_left.setVisibility(View.GONE);
            dialog_v_line.setVisibility(View.GONE);
        } else {
            dialog_btn_right.setVisibility(View.VISIBLE);
            dialog_v_line.setVisibility(View.VISIBLE);
            // Stays disabled until the timer finishes, and the label shows a counter in brackets
            // meanwhile.
            dialog_btn_right.setEnabled(false);
            new CountDownTimer(1000 * delay, 1000) {
                @Override
                public void onFinish() {
                    // Puts back the plain label and enables the button when the countdown ends.
                    dialog_btn_right.setText(rightStr);
                    dialog_btn_right.setEnabled(true);
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    // Whole seconds left plus one, so 2500 ms remaining shows (3).
                    String valTime = String.valueOf((int) (millisUntilFinished / 1000 + 1));
                    dialog_btn_right.setText(rightStr + "(" + valTime + ")");
                }
            }.start();
        }
    }

    public void setTitle(String titleStr) {
        dialog_tv_title.setVisibility(View.VISIBLE);
        dialog_tv_title.setText(titleStr);
    }

    /**
     * The size is in pixels, not sp.
     */
    public void setTitleSize(int sizePx) {
        dialog_tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx);
    }
}
