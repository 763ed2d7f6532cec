/*
 * Builds the two receiver kinds: the filtered one with the application context from
 * WenshuApplication, and the callback one with whatever context the caller passes.
 */
package com.seltalia.gnews.common.watch

import android.content.Context
import com.seltalia.gnews.WenshuApplication

object ReceiverFactory {

    fun createFilteredReceiver(callback: FilteredReceiver.InstallCallback): FilteredReceiver {
        return FilteredReceiver(WenshuApplication.getContext(), callback)
    }

    fun createCallbackReceiver(context: Context, callback: CallbackReceiver.ReceiverCallback): CallbackReceiver {
        return CallbackReceiver(context, callback)
    }

}
