/*
 * Passes the context and theme straight to Dialog. Subclasses add their own content and behaviour.
 */
package com.seltalia.gnews.ui.widgets;

import android.app.Dialog;
import android.content.Context;

/** Base of the app's own dialogs: a plain Dialog with the given theme. */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
