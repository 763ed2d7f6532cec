/*
 * Starts InAppInstallService, in foreground mode on Android O and later, and registers a
 * CallbackReceiver for the service's UPDATE_INSTALL_PKG broadcast. Each package name it reports
 * goes to the listener. stopWatching unregisters and then stops the service, and start does
 * nothing when the context is null.
 */
package com.seltalia.gnews.common.watch

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build

class InstallWatcher(context: Context?, private val listener: ServiceInstallListener?) : ReceiverWatcher(context) {

    interface ServiceInstallListener {

        fun installSuc(pkg: String?)
    }

    override fun startWatching(context: Context?) {
        if (context == null) return
        val receiver = ReceiverFactory.createCallbackReceiver(context, object : CallbackReceiver.ReceiverCallback {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent == null) return
                // Prefix match on the action; the registered filter already admits only this exact
                // action.
                if (intent.action!!.startsWith("com.seltalia.money.common.watch.UPDATE_INSTALL_PKG")) {
                    val pkg = intent.getStringExtra("pkg")
                    listener?.installSuc(pkg)
                }
            }

        })
        // From O on, background apps may not use startService. startForegroundService obliges the
        // service to call startForeground, which InAppInstallService does in onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(Intent(context, InAppInstallService::class.java))
        } else {
            context.startService(Intent(context, InAppInstallService::class.java))
        }
        val filter = IntentFilter()
        filter.addAction("com.seltalia.money.common.watch.UPDATE_INSTALL_PKG")
        register(context, receiver, filter)
    }

    fun stopWatching() {
        stop()
    }

    override fun stop() {
        super.stop()
        getContext()?.apply {
            stopService(Intent(this, InAppInstallService::class.java))
        }
    }

}
