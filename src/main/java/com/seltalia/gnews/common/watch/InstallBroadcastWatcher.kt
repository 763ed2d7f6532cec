/*
 * Starts InstallService and registers a FilteredReceiver for its UPDATE_INSTALL_PKG broadcast,
 * passing each reported package name to the listener. stop unregisters the receiver and then stops
 * the service. Start does nothing when the context is null.
 */
package com.seltalia.gnews.common.watch

import android.content.Context
import android.content.Intent
import android.content.IntentFilter

class InstallBroadcastWatcher(context: Context?, private val listener: PackageInstallListener?) : BroadcastWatcher(context) {

    override fun startWatching(context: Context?) {
        val receiver = ReceiverFactory.createFilteredReceiver(object : FilteredReceiver.InstallCallback {
            override fun onReceive(context: Context?, intent: Intent?) {
                if(intent == null) return
                if (intent.action!!.startsWith("com.seltalia.money.UPDATE_INSTALL_PKG")) {
                    // pkg is null if the extra is missing, and the listener receives it as is.
                    val pkg = intent.getStringExtra("pkg")
                    listener?.installSuc(pkg)
                }
            }

        })
        if (context != null) {
            context.startService(Intent(context, InstallService::class.java))
            val filter = IntentFilter()
            filter.addAction("com.seltalia.money.UPDATE_INSTALL_PKG")
            register(context, receiver, filter)
        }
    }

    fun stopWatching() {
        stop()
    }

    /**
     * Runs the base unregister first, then stops the service through the construction context.
     */
    override fun stop() {
        super.stop()
        getContext()?.apply {
            stopService(Intent(this, InstallService::class.java))
        }
    }

    interface PackageInstallListener {
        fun installSuc(pkg: String?)
    }

}
