/*
 * Foreground service that listens for newly installed packages. For each one other than this app,
 * it broadcasts an UPDATE_INSTALL_PKG intent to this app only, with the package name under "pkg".
 * onCreate shows the foreground notification first and then registers the receiver, and onDestroy
 * unregisters only when registered is set. onBind returns null, so it is used only as a started
 * service.
 */
package com.seltalia.gnews.common.watch

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import com.seltalia.gnews.R

class InAppInstallService : Service() {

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
    private val installReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The data is a Uri such as package:com.example.app; a null Uri becomes the text null,
            // which the length check rejects.
            val packageName = "${intent.data}"
            if (packageName.length <= 8) {
                return
            }
            // Drops the 8-character package: prefix, so package:com.example.app gives
            // com.example.app.
            val newPackageName = packageName.substring(8)
            //监听到安装的包名
            if (newPackageName != this@InAppInstallService.packageName) {
                try {
                    val installPkg = Intent()
                    installPkg.action = "com.seltalia.money.common.watch.UPDATE_INSTALL_PKG"
                    // Limits delivery to this app, where InstallWatcher listens for this action.
                    installPkg.setPackage(context.packageName)
                    installPkg.putExtra("pkg", newPackageName)
                    context.sendBroadcast(installPkg)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Seconds since the epoch at creation, so each service instance creates and uses its own
     * channel id.
     */
    private val channelId = "${System.currentTimeMillis() / 1000}"

    // 1.创建一个通知栏图标
    private fun buildNotification(): Notification {
        val builder = Notification.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher_main)
                .setContentTitle("正在进行下载任务")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(channelId)
        }
        return builder.build()
    }

    // 2.启动前台服务，显示通知
    private fun startForegroundNotification() {
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(channelId, "ggh", NotificationManager.IMPORTANCE_LOW)
            manager.createNotificationChannel(notificationChannel)
        }
        val notification = buildNotification()
        // From O on, a service started with startForegroundService must call this soon after it
        // starts, which is why onCreate runs it before anything else.
        startForeground(1, notification)
    }

    override fun onCreate() {
        super.onCreate()
        startForegroundNotification()
        registerInstallReceiver()
    }

    override fun onDestroy() {
        super.onDestroy()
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
