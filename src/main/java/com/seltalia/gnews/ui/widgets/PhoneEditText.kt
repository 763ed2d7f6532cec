/*
 * Reformats its own text after every edit. The watcher keeps only the digits, rebuilds the spaced
 * form, writes it back in one replace and puts the cursor after the same count of digits. The
 * formatting flag stops that replace from re-entering the watcher.
 */
package com.seltalia.gnews.ui.widgets

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * Phone number field of the mobile login screen. It shows the digits grouped 3-4-4 with single
 * spaces ("138 0013 8000", 13 characters), which is the form MobileLoginActivity checks (length 13)
 * and strips (spaces removed) before sending; its prefill moves the cursor to length + 2 for the two
 * spaces. Only digits are kept, at most 11.
 */
class PhoneEditText(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {

    private var formatting = false

    init {
        inputType = InputType.TYPE_CLASS_PHONE
        // Caps typed input at the length of the formatted 11-digit form.
        filters = arrayOf(InputFilter.LengthFilter(13))
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                if (formatting || s == null) return
                val digits = s.filter { it.isDigit() }.take(11)
                val formatted = StringBuilder()
                for (i in digits.indices) {
                    if (i == 3 || i == 7) formatted.append(' ')
                    formatted.append(digits[i])
                }
                // Text already in the grouped form is left as it is, with the cursor where the
                // user put it.
                if (formatted.toString() == s.toString()) return
                // Keeps the cursor after the same number of digits it followed before.
                val cursor = selectionEnd.coerceIn(0, s.length)
                val digitsBefore = s.subSequence(0, cursor).count { it.isDigit() }
                formatting = true
                s.replace(0, s.length, formatted)
                formatting = false
                var pos = 0
                var seen = 0
                // Walks the new text until it has passed digitsBefore digits. For example, typing
                // "1380" gives "138 0", and a cursor after the 4th digit lands at index 5, past
                // the inserted space.
                while (pos < formatted.length && seen < digitsBefore) {
                    if (formatted[pos].isDigit()) seen++
                    pos++
                }
                // Capped at the current text length so setSelection never gets a position past the
                // end.
                setSelection(pos.coerceAtMost(text?.length ?: 0))
            }
        })
    }
}
