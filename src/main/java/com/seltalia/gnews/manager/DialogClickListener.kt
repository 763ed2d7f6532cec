package com.seltalia.gnews.manager

import android.content.DialogInterface

// Forwards dialog clicks to a Kotlin function
internal class DialogClickListener(private val listener: (dialog: DialogInterface?, which: Int) -> Unit) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Both arguments pass through unchanged, and dialog may be null.
        listener(dialog, which)
    }
}
