/*
 * Same lifecycle as BroadcastWatcher but typed to CallbackReceiver. start runs startWatching,
 * register records the receiver and registers it on the construction context, and stop unregisters
 * it.
 */
package com.seltalia.gnews.common.watch

import android.content.Context
import android.content.IntentFilter
import android.os.Build

abstract class ReceiverWatcher(private val context: Context?) {

    private var receiver: CallbackReceiver? = null

    // 外部化，便于继承
    abstract fun startWatching(context: Context?)

    // 注销
    private fun unregister() {
        if (receiver != null) {
            context?.unregisterReceiver(receiver)
        }
    }

    // 获取当前context
    protected fun getContext(): Context? {
        return context
    }

    // 内部化，便于继承
    protected open fun stop() {
        unregister()
    }

    // 正式的注册（使用构造时传入的context）
    protected fun register(context: Context, receiver: CallbackReceiver, filter: IntentFilter) {
        // Registration goes through the construction context; when that is null, nothing is
        // registered, though the receiver is still recorded.
        this.receiver = receiver
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.context?.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            this.context?.registerReceiver(receiver, filter)
        }
    }

    fun <T : ReceiverWatcher> start(): T {
        startWatching(context)
        return this as T
    }

}
