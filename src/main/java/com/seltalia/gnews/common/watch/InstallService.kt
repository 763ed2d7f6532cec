/*
 * Started, non-foreground service that registers a receiver for package installs in onCreate. For
 * each new package other than this app, it broadcasts the name under "pkg" with action
 * com.seltalia.money.UPDATE_INSTALL_PKG to this app only, and InstallBroadcastWatcher listens for
 * that action. onDestroy unregisters only if registration happened.
 */
package com.seltalia.gnews.common.watch

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

class InstallService: Service() {

    private var registered = false

    private fun registerInstallReceiver() {
        registered = true
        val intentFilter = IntentFilter()
        //监听程序安装
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED)
        //添加scheme
        intentFilter.addDataScheme("package")
        //注册监听
        registerReceiver(installReceiver, intentFilter)
    }

    //安装监听
    private val installReceiver: BroadcastReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val packageName = "${intent.data}"
            // Text no longer than package: itself, or a null Uri read as null, is ignored.
            if (packageName.length <= 8) {
                return
            }
            val newPackageName = packageName.substring(8)
            //监听到安装的包名
            if(newPackageName != this@InstallService.packageName){
                try {
                    val installPkg = Intent()
                    installPkg.action = "com.seltalia.money.UPDATE_INSTALL_PKG"
                    installPkg.setPackage(this@InstallService.packageName)
                    installPkg.putExtra("pkg", newPackageName)
                    this@InstallService.sendBroadcast(installPkg)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        registerInstallReceiver()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The flag avoids unregistering a receiver that was never registered, which would throw
        // IllegalArgumentException.
        if (registered) {
            unregisterReceiver(installReceiver)
            registered = false
        }
        println("mcg __ onDestroyonDestroyonDestroy")
    }

    override fun onBind(intent: Intent?): Nothing? {
        return null
    }
}
