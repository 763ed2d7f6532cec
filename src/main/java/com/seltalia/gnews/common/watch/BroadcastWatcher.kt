/*
 * Base for watchers that own a single broadcast receiver. start() runs the subclass's
 * startWatching with the construction context, and the subclass passes a receiver and filter to
 * register. stop() unregisters that receiver through the receiver field, which register and stop
 * share.
 */
package com.seltalia.gnews.common.watch

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.os.Build

abstract class BroadcastWatcher(private val context: Context?) {

    private var receiver: BroadcastReceiver? = null

    // 注销
    private fun unregister() {
        if (receiver != null) {
            context?.unregisterReceiver(receiver)
            receiver = null
        }
    }

    // 获取当前context
    protected fun getContext(): Context? {
        return context
    }

    // 外部化，便于继承
    abstract fun startWatching(context: Context?)

    // 内部化，便于继承
    protected open fun stop() {
        unregister()
    }

    // 正式的注册（使用构造时传入的context）
    protected fun register(context: Context, receiver: BroadcastReceiver, filter: IntentFilter) {
        this.receiver = receiver
        // Android 13 and later require an export flag; when not exported, the receiver gets only
        // this app's own and system broadcasts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.context?.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            this.context?.registerReceiver(receiver, filter)
        }
    }

    /**
     * The cast is unchecked, so T must match the actual subclass.
     */
    fun <T : BroadcastWatcher> start(): T {
        startWatching(context)
        return this as T
    }

}
