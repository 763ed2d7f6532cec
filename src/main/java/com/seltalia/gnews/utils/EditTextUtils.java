/*
 * Puts a field into typing state. It makes the field focusable, focuses it with the cursor after
 * the last character, and asks the input method for the keyboard on a later turn of the field's
 * message queue.
 */
package com.seltalia.gnews.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/** EditText helpers. */
public class EditTextUtils {

    private EditTextUtils() {
    }

    /**
     * Gives the field the focus, puts the cursor at the end and opens the soft keyboard once the
     * field is laid out.
     */
    public static void focusAndShowKeyboard(final EditText editText) {
        if (editText == null) {
            return;
        }
        // Both focusable flags are set first because requestFocus does nothing on a view that
        // cannot take focus, so a field made non-focusable in its layout would otherwise stay
        // unfocused.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        editText.setSelection(editText.getText().length());
        // The keyboard request is posted rather than made at once, so it runs after the pending
        // layout of the newly focused field.
        editText.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) editText.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
    }
}
