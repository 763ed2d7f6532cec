/*
 * Broadcast receiver that forwards every received context and intent unchanged to the
 * ReceiverCallback given at construction.
 */
package com.seltalia.gnews.common.watch

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class CallbackReceiver(context: Context, private val callback: ReceiverCallback) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        callback.onReceive(context, intent)
    }

    /**
     * Implemented by the caller to handle each delivery.
     */
    interface ReceiverCallback {

        fun onReceive(context: Context?, intent: Intent?)
    }



}
