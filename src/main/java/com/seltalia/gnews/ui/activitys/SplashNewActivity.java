/*
 * Launch screen that gates startup on a remote switch and a one-time agreement dialog, then waits
 * out a short countdown before opening MainActivity. initView drops duplicate launches.
 * checkAgreementThenProceed then either hands control to the application's switch-off path or
 * calls checkPermissionDialog. That method shows PowerDialog until the user agrees; agreeing
 * stores flags in TrayStore, runs the application's post-agreement setup and calls startSplash,
 * and later launches skip the dialog. startSplash starts the ring animation, initializes TanzhiSdk
 * and starts the countdown, whose finish opens MainActivity.
 */
package com.seltalia.gnews.ui.activitys;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.seltalia.gnews.R;
import com.seltalia.gnews.config.AppSwitchConfig;
import com.seltalia.gnews.config.ServerUrls;
import com.seltalia.gnews.manager.TrayStore;
import com.seltalia.gnews.ui.activitys.base.BaseActivity;
import com.seltalia.gnews.ui.widgets.CycleProgress;
import com.seltalia.gnews.ui.widgets.DialogListener;
import com.seltalia.gnews.ui.widgets.PowerDialog;
import com.seltalia.gnews.ui.widgets.countdowntimer.CountDownTimerSupport;
import com.seltalia.gnews.ui.widgets.countdowntimer.OnCountDownTimerListener;
import com.seltalia.tanzhi.TanzhiSdk;

public class SplashNewActivity extends BaseActivity {
    /**
     * Kept in a field so finish can dismiss it and the click handler can check that it is still
     * showing.
     */
    PowerDialog permissionDialog;

    // 动画进度条
    private CycleProgress progressBar;
    /**
     * Countdown length passed to CountDownTimerSupport in startCountDown.
     */
    private int countdownDuration = 50;

    // 倒计时工具
    CountDownTimerSupport countDownTimer = null;

    /**
     * If the SDK init throws, the countdown is skipped and MainActivity opens at once; the ring
     * animation has started in both cases.
     */
    private void startSplash() {
        progressBar.startOneAnim();
        try {
            TanzhiSdk.instance.init(this);
            startCountDown();
        } catch (Exception ignored) {
            goToMain();
        }
    }

    /**
     * With the switch off, neither the dialog nor the countdown runs, and the next step is left to
     * the application.
     */
    private void checkAgreementThenProceed() {
        if (!AppSwitchConfig.getInstance().isSwitchOn()) {
            getBaseApplication().onSwitchOff();
        } else {
            checkPermissionDialog();
        }
    }

    private void goToMain() {
        openActivity(MainActivity.class);
    }

    private void showPermissionDialog() {

        Bundle bundle = new Bundle();
        // Both web links reuse one Bundle. Each click overwrites web_title and web_url before
        // opening WebActivity.
        permissionDialog = new PowerDialog(this, new DialogListener() {
            @SuppressLint("NonConstantResourceId")
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // Declining only shows a toast and the dialog stays up. Since onKeyDown also
                    // blocks the back key, the user can only agree or read the documents.
                    case R.id.btn_dialogper_back:
                        if (permissionDialog != null && permissionDialog.isShowing()) {
                            showToast("请您同意授权,否则将无法使用APP功能");
                        }
                        break;
                    case R.id.btn_dialogper_next:
                        if (permissionDialog != null && permissionDialog.isShowing()) {
                            permissionDialog.dismiss();
                        }
                        // Storing false makes checkPermissionDialog skip the dialog on every later
                        // launch.
                        TrayStore.getInstance().putBoolean("loan_permission_flag", false);
                        TrayStore.getInstance().putBoolean("is_first_agree_btn", false);
                        // Runs before startSplash, which then initializes TanzhiSdk.
                        getBaseApplication().initAfterAgreement();
                        startSplash();
                        break;
                    case R.id.tv_dialogper_agreement:
                        bundle.putString("web_title", getString(R.string.register_name));
                        bundle.putString("web_url", ServerUrls.AppUrls.getRegisterUrl());
                        openActivity(WebActivity.class, bundle);
                        break;
                    case R.id.tv_dialogper_policy:
                        bundle.putString("web_title", getString(R.string.privacy_name));
                        bundle.putString("web_url", ServerUrls.AppUrls.getPrivacyUrl());
                        openActivity(WebActivity.class, bundle);
                        break;
                    default:
                        break;
                }
            }
        });
        permissionDialog.show();
    }

    private void checkPermissionDialog() {
        // The flag defaults to true, so a fresh install always shows the dialog.
        if (TrayStore.getInstance().getBoolean("loan_permission_flag", true)) {
            showPermissionDialog();
        } else {
            startSplash();
        }
    }

    @Override
    protected void initView() {
        // When this activity is launched on top of an existing task, such as from the launcher
        // while the app is already running, it closes instead of restarting the flow.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        progressBar = findViewById(R.id.progressBar);

        checkAgreementThenProceed();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash_gromore;
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public void finish() {
        // Dismissing the dialog here keeps it from outliving the finishing activity's window.
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the timer keeps onFinish from opening MainActivity after the splash is gone.
        if (countDownTimer != null) {
            countDownTimer.stop();
            countDownTimer = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 拦截返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consuming back keeps the user from leaving during the agreement dialog or the
            // countdown.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 启动倒计时
    public void startCountDown() {
        // 先停止之前的倒计时
        if (countDownTimer != null) {
            // Stopping an earlier timer prevents two onFinish calls, and so two MainActivity
            // launches, if startCountDown runs again.
            countDownTimer.stop();
            countDownTimer = null;
        }

        // 创建新的倒计时器
        countDownTimer = new CountDownTimerSupport(countdownDuration, 50);
        countDownTimer.setOnCountDownTimerListener(new OnCountDownTimerListener() {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // 倒计时完成，跳转到主页
                if (!isFinishing()) {
                    // 完成进度动画
                    if (progressBar != null) {
                        // Moves the ring to its finished state without animating, just before
                        // leaving.
                        progressBar.setCompleteNoAnim();
                    }
                    goToMain();
                }
            }
        });
        countDownTimer.start();
    }


}
