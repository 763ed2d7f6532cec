/*
 * Stores the owning dialog so that plain view clicks can be forwarded together with it.
 */
package com.seltalia.gnews.ui.widgets;

import android.app.Dialog;
import android.view.View;

/**
 * Click listener shared by the dialogs. A dialog sets it on its buttons; the helper that shows the
 * dialog hands the dialog over with {@link #setDialog}, and every click is then passed on to
 * {@link #onClick(Dialog, View)} together with that dialog. Listeners that only need the view can
 * override {@link #onClick(View)} instead.
 */
public abstract class DialogListener implements View.OnClickListener {

    /**
     * Null until setDialog runs. The last call wins, so one instance shared by two dialogs reports
     * the later one.
     */
    private Dialog dialog;

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        onClick(dialog, v);
    }

    /**
     * Empty by default, so a listener that overrides neither method ignores clicks.
     */
    public void onClick(Dialog dialog, View view) {
    }
}
