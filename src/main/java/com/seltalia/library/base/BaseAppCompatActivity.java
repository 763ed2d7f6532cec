/*
 * Subclasses choose a transition by overriding getTransitionMode. onCreate and finish then apply
 * the matching enter and exit animations, and null keeps the system defaults. The permission
 * dialog's Settings button leads to this app's details page in system settings. If that page
 * cannot be opened, the general Settings screen opens instead.
 */
package com.seltalia.library.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.seltalia.gnews.R;

/**
 * Base of every screen: plays the enter and exit animation that the screen's transition mode
 * names, and shows the "missing permission" dialog.
 */
public abstract class BaseAppCompatActivity extends AppCompatActivity {

    /** How a screen comes in and goes out. */
    public enum TransitionMode {
        /** Grows from the centre, shrinks back on close (dialog-like award screens). */
        SCALE,
        /** Slides up from the bottom, slides down on close (bottom sheets). */
        BOTTOM
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TransitionMode mode = getTransitionMode();
        if (mode != null) {
            // The new screen plays its enter animation, and 0 leaves the screen beneath it without
            // an animation.
            overridePendingTransition(enterAnim(mode), 0);
        }
    }

    @Override
    public void finish() {
        // overridePendingTransition must come right after super.finish() to affect the closing
        // transition. 0 leaves the revealed screen still while this one plays its exit animation.
        super.finish();
        TransitionMode mode = getTransitionMode();
        if (mode != null) {
            overridePendingTransition(0, exitAnim(mode));
        }
    }

    /** The screen's transition; null keeps the system's default animation. */
    protected TransitionMode getTransitionMode() {
        return null;
    }

    private static int enterAnim(TransitionMode mode) {
        // Any mode other than SCALE falls through to the bottom-sheet animations, and exitAnim
        // does the same.
        switch (mode) {
            case SCALE:
                return R.anim.scale_in;
            case BOTTOM:
            default:
                return R.anim.dialog_bottom_in;
        }
    }

    private static int exitAnim(TransitionMode mode) {
        switch (mode) {
            case SCALE:
                return R.anim.scale_out;
            case BOTTOM:
            default:
                return R.anim.dialog_bottom_out;
        }
    }

    /**
     * Tells the user that a permission the feature needs was refused, naming it (e.g. "存储"),
     * and offers this app's settings page, where it can be granted.
     */
    public void showMissingPermissionDialog(String permissionName) {
        // A finishing activity shows nothing, so no dialog is opened over a screen that is going
        // away.
        if (isFinishing()) {
            return;
        }
        // The dialog is not cancelable, so back presses and outside taps don't close it and only
        // the buttons do. Cancel just dismisses the dialog.
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("当前应用缺少必要权限(" + permissionName + ")\n\n请点击\"设置\"-\"权限\"-打开所需权限")
                .setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
                .setPositiveButton("设置", (dialog, which) -> {
                    dialog.dismiss();
                    openAppSettings();
                })
                .setCancelable(false)
                .show();
    }

    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" URI points the details screen at this app.
        intent.setData(Uri.parse("package:" + getPackageName()));
        try {
            startActivity(intent);
        } catch (Exception e) {
            // This fallback start is not wrapped in a try.
            startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    }
}
