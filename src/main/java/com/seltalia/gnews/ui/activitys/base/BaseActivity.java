/*
 * Gives every screen a fixed start-up order in onCreate: layout, window style, extras, views,
 * data. The window hooks are read once, in applyWindowStyle, so changing their answers later has
 * no effect. One loading dialog per activity is built on first use and reused by every
 * showLoading, and hideLoading and onDestroy dismiss it. The start helper and the toast back the
 * BaseView contract.
 */
package com.seltalia.gnews.ui.activitys.base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.seltalia.gnews.WenshuApplication;
import com.seltalia.gnews.mvp.view.BaseView;
import com.seltalia.gnews.ui.widgets.seekbar.BubbleUtils;
import com.seltalia.gnews.utils.ToastUtils;
import com.seltalia.library.base.BaseAppCompatActivity;

/**
 * Base of the app's screens. onCreate sets the layout of {@link #getLayoutId()}, the window style
 * the hooks ask for, hands the intent extras to {@link #parseArguments(Bundle)}, then calls
 * {@link #initView()} and {@link #initData()}. Also the loading dialog, toasts and the start
 * helper of the MVP views.
 */
public abstract class BaseActivity extends BaseAppCompatActivity implements BaseView {

    protected Context mContext;

    private Dialog loadingDialog;
    private TextView loadingText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any hook runs, so parseArguments, initView and initData can all use it.
        mContext = this;
        int layoutId = getLayoutId();
        // A subclass that returns 0 sets no content here.
        if (layoutId != 0) {
            setContentView(layoutId);
        }
        // Runs after setContentView and before initView, so the window flags are in place before
        // any view is bound.
        applyWindowStyle();
        Intent intent = getIntent();
        // A missing intent gives null extras, so parseArguments must accept null.
        parseArguments(intent != null ? intent.getExtras() : null);
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog before super.onDestroy, while the window it belongs to is still
        // alive.
        hideLoading();
        super.onDestroy();
    }

    // ---- hooks ----

    /** The screen's layout; 0 sets none. */
    protected abstract int getLayoutId();

    /** Receives the intent extras (null when there are none), before initView and initData. */
    protected void parseArguments(Bundle arguments) {
    }

    /** Binds the views; runs after the layout is set. */
    protected void initView() {
    }

    /** Loads the screen's data; runs after initView. */
    protected void initData() {
    }

    /** Swipe-to-close; no swipe-back layout is in the app, so nothing applies it yet. */
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    /** Shows the theme's action bar when true (and the title bar is not hidden). */
    protected boolean needsToolbar() {
        return false;
    }

    /** Hides the theme's action bar when true, whatever needsToolbar says. */
    protected boolean isTitleBarHidden() {
        return false;
    }

    /** The content is drawn under a transparent status bar. */
    protected boolean shouldTranslucent() {
        return false;
    }

    /** The content is drawn under a transparent status bar. */
    protected boolean isImmersiveStatusBar() {
        return false;
    }

    /** The content is drawn under a transparent status bar (the status bar takes its colour). */
    protected boolean isStatusBarTinted() {
        return false;
    }

    /**
     * The content is drawn under a transparent status bar. Overrides Activity's query of the
     * system immersive flag, which no screen here sets.
     */
    @Override
    public boolean isImmersive() {
        return false;
    }

    /** With a transparent status bar, its icons are drawn dark (for light content). */
    protected boolean isDarkStatusBarText() {
        return true;
    }

    private void applyWindowStyle() {
        // getSupportActionBar returns null under a theme without an action bar. In that case only
        // the status bar step below applies.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (needsToolbar() && !isTitleBarHidden()) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
        }
        // Any one of the four hooks turns on the same transparent status bar. Which one fires
        // makes no difference to what follows.
        if (shouldTranslucent() || isImmersiveStatusBar() || isStatusBarTinted() || isImmersive()) {
            Window window = getWindow();
            // The translucent flag is cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS added, because
            // setStatusBarColor only takes effect with that pair.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            // LAYOUT_FULLSCREEN lets the content run under the status bar. LAYOUT_STABLE keeps the
            // insets fixed when the bars come and go.
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            if (isDarkStatusBarText()) {
                // LIGHT_STATUS_BAR draws dark icons. Without it, the icons stay light.
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            window.getDecorView().setSystemUiVisibility(flags);
        }
    }

    // ---- start helper ----

    public void openActivity(Class<?> cls) {
        openActivity(cls, null);
    }

    /** Starts cls with the bundle (if any) as its extras. */
    public void openActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    // ---- BaseView ----

    @Override
    public WenshuApplication getBaseApplication() {
        return (WenshuApplication) getApplication();
    }

    @Override
    public void showLoading(String message) {
        showLoading(message, true);
    }

    /** A modal spinner with the message (none when empty); cancelable lets back close it. */
    public void showLoading(String message, boolean cancelable) {
        // A finishing activity never shows the dialog.
        if (isFinishing()) {
            return;
        }
        // The dialog and its text view are built once and reused, so loadingText is not null past
        // this point.
        if (loadingDialog == null) {
            createLoadingDialog();
        }
        loadingText.setText(message);
        // An empty or null message hides the text. For example, showLoading("") shows the spinner
        // alone.
        loadingText.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        loadingDialog.setCancelable(cancelable);
        loadingDialog.setCanceledOnTouchOutside(false);
        // A second call while the dialog is showing only updates the text and the cancel settings,
        // so dialogs never stack.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    public void hideLoading() {
        // Before the first showLoading there is no dialog, and nothing happens.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void showToast(String message) {
        ToastUtils.show(message);
    }

    private void createLoadingDialog() {
        // 20dp of padding on every side. The text sits half that, 10dp, below the spinner.
        int pad = BubbleUtils.dp2px(20);
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(pad, pad, pad, pad);
        box.setBackgroundColor(0xCC000000);
        box.addView(new ProgressBar(this));
        loadingText = new TextView(this);
        loadingText.setTextColor(Color.WHITE);
        loadingText.setPadding(0, pad / 2, 0, 0);
        box.addView(loadingText);

        loadingDialog = new Dialog(this);
        // Must come before setContentView, because Dialog rejects window features requested after
        // its content is set.
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(box);
        Window window = loadingDialog.getWindow();
        if (window != null) {
            // The transparent window background and the cleared dim leave only the box visible
            // over the screen.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }
}
