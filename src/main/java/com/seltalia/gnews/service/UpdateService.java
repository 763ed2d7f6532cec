/*
 * Downloads an APK in the background, shows its progress in an ongoing notification and opens the
 * system installer when the download is done. A client binds with the extras "path" and
 * "app_name". onBind then resolves the target file under the cache directory, posts the
 * notification and calls startDownload, which runs downloadFile on a worker thread. downloadFile
 * sends percentages to a main-thread Handler, and the worker then sends one completion or failure
 * message. The Handler updates the shared RemoteViews and passes progress to an optional
 * ProgressListener. After either outcome, stopService removes the notification and stops the
 * service three seconds later.
 */
package com.seltalia.gnews.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.seltalia.gnews.R;
import com.seltalia.gnews.ui.activitys.MainActivity;
import com.seltalia.gnews.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateService extends Service {

    /**
     * Static, so it holds the name from the last onBind for the whole process; the "app_name"
     * extra overwrites it.
     */
    static String appName = "gold_Android";
    /**
     * Static target file, shared with installApk. It stays null until onBind resolves a name
     * inside the cache directory.
     */
    static File apkFile;           //下载路径;

    //通知栏;
    Notification notification;
    /**
     * Custom layout used as the notification's content view. Progress and failure updates change
     * it and then post the same notification again under notificationId.
     */
    RemoteViews notificationView;
    Intent launchIntent;
    PendingIntent pendingIntent;
    NotificationCompat.Builder notificationBuilder;
    NotificationManager notificationManager;
    //通知栏id;
    int notificationId = 11;
    /**
     * Download source, read from the "path" extra in onBind before startDownload is called.
     */
    String downloadUrl = null;

    /**
     * Returned from every onBind, so a bound client can reach this service to call
     * setProgressListener or installApk.
     */
    public class LocalBinder extends Binder {
        //返回本地服务;
        public UpdateService getService() {
            return UpdateService.this;
        }
    }

    private void openInstaller(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        } else {
            Uri apkUri = FileProvider.getUriForFile(getApplicationContext(), "com.seltalia.gnews.fileprovider", file);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * 下载文件并返回已下载的字节数;
     *
     * @param handler     接收进度消息;
     * @param path        下载地址;
     * @param newFilePath 新文件路径;
     * @return 已下载的字节数;
     */
    private long downloadFile(Handler handler, String path, String newFilePath) throws Exception {
        int oldProgress = 0;    //记录旧值用于减少更新频率
        int filesize = 0;
        URL url = new URL(path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(5 * 1000);
        connection.setReadTimeout(5 * 1000);
        // Returns -1 when the server sends no length.
        int maxProgress = connection.getContentLength();
        // Only a 404 is rejected explicitly; other error statuses surface when getInputStream
        // throws.
        if (connection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
            throw new Exception("fail!");
        }
        InputStream is = connection.getInputStream();
        OutputStream os = new FileOutputStream(newFilePath, false);   // 如果存在同名文件,则覆盖;
        byte[] buff = new byte[1 * 1024];
        int len = 0;
        // 文件大小未知或不足100字节时不按百分比计算进度
        int step = maxProgress / 100;
        // Each chunk is written and counted. A progress message goes out on the first chunk, and
        // after that whenever filesize / step - 1 reaches oldProgress, so the value rises by at
        // most one per chunk. Example: for 10000 bytes step is 100. The first chunk sends 1, and
        // once filesize reaches 200 the test 200/100 - 1 = 1 >= 1 sends 2. With an unknown length,
        // or one under 100 bytes, step is 0 and only the first 1 is sent.
        while ((len = is.read(buff)) != -1) {
            os.write(buff, 0, len);  //保存文件;
            filesize += len;
            //发送进度;
            if (oldProgress == 0 || (step > 0 && filesize / step - 1 >= oldProgress)) {
                oldProgress++;
                //发送进度;
                Message progressMsg = new Message();
                // what 3 is the progress case in startDownload's Handler, with the percentage in
                // arg1.
                progressMsg.what = 3;
                progressMsg.arg1 = oldProgress;
                handler.sendMessage(progressMsg);
            }
        }
        if (connection != null) {
            connection.disconnect();
        }
        is.close();
        os.close();
        // Total bytes written; startDownload treats 0 as a failure.
        return filesize;
    }

    private void stopService() {
        // The Handler is bound to the calling thread's Looper. The delay keeps the final
        // notification text visible for three seconds before the notification is cancelled and the
        // service stops.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                //取消通知;
                if (notificationManager != null) {
                    notificationManager.cancel(notificationId);
                }
                stopSelf();
            }
        }, 3000L);
    }

    /**
     * Opens the installer for the file from the last successful resolve. If there is none, it
     * shows a toast and ends the process.
     */
    public void installApk() {
        if (apkFile != null) {
            openInstaller(apkFile);
        } else {
            ToastUtils.show("安装失败！");
            System.exit(0);
        }
    }

    // 状态栏显示
    public void showNotification() {
        // Kept in a field because the Handler and stopService use it later, so this must run
        // before startDownload.
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // From API 26 on, a notification shows only on a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel("update", "APP更新", NotificationManager.IMPORTANCE_LOW));
        }
        notificationBuilder = new NotificationCompat.Builder(this, "update");
        launchIntent = new Intent(this, MainActivity.class);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Android 12 and later require the mutability flag. Tapping the notification brings
        // MainActivity forward, and SINGLE_TOP reuses it when it is already on top.
        pendingIntent = PendingIntent.getActivity(this, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE);
        notificationBuilder.setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setOngoing(true)
                .setDefaults(64)
                .setSmallIcon(R.mipmap.ic_launcher_main);
        // After build() this view becomes the notification's contentView. Later setTextViewText
        // and setProgressBar calls, followed by notify with the same id, redraw the entry in
        // place.
        notificationView = new RemoteViews(getPackageName(), R.layout.notification_item);
        notificationView.setImageViewResource(R.id.image, R.mipmap.ic_launcher_main);
        notificationView.setTextViewText(R.id.notificationTitle, "正在下载");
        notificationView.setTextViewText(R.id.notificationPercent, "0%");
        notificationView.setProgressBar(R.id.notificationProgress, 100, 0, false);
        notificationBuilder.setTicker("APP更新"); //第一次提示消息的时候显示在通知栏上;
        notification = notificationBuilder.build();
        notification.contentView = notificationView;
        notificationManager.notify(notificationId, notification);
    }

    // 开始下载;
    public void startDownload() {
        //发送消息时用;
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The Handler is created without a Looper argument, so messages run on the thread
                // that called startDownload, which is the main thread when called from onBind. The
                // codes are 1 for done, 2 for failure and 3 for progress; any other code just
                // stops the service.
                switch (msg.what) {
                    case 1:
                        //下载完成;
                        if (listener != null) {
                            listener.onDownloadComplete();
                        }
                        // Uses the static apkFile that onBind set.
                        openInstaller(apkFile);                   //打开APK安装程序;
                        stopService();
                        break;
                    case 2:
                        // 失败;
                        notificationView.setTextViewText(R.id.notificationPercent, "下载错误");
                        // A maximum of 0 empties the progress bar next to the error text.
                        notificationView.setProgressBar(R.id.notificationProgress, 0, 0, false);
                        notificationManager.notify(notificationId, notification);
                        stopService();
                        break;
                    case 3:
                        //progress;
                        notificationView.setTextViewText(R.id.notificationPercent, "" + msg.arg1 + "%");
                        notificationView.setProgressBar(R.id.notificationProgress, 100, msg.arg1, false);
                        notificationManager.notify(notificationId, notification);
                        if (listener != null) {
                            listener.onProgress(msg.arg1);    //更新进度
                        }
                        break;
                    default:
                        stopService();
                        break;
                }
            }
        };

        // One Message is created up front, and each run sends it exactly once, as either done or
        // failure.
        final Message resultMessage = new Message();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Blocking network and file I/O, which is why this runs on the worker thread.
                    long length = downloadFile(handler, downloadUrl, apkFile.toString());
                    if (length > 0) {
                        //发送下载完成的消息;
                        resultMessage.what = 1;
                        handler.sendMessage(resultMessage);
                    } else {
                        // Nothing was downloaded: reported as a failure.
                        resultMessage.what = 2;
                        handler.sendMessage(resultMessage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    resultMessage.what = 2;
                    handler.sendMessage(resultMessage);
                }
            }
        }).start();
    }

    /**
     * Optional. Its callbacks run on the Handler's thread, and when it is null, progress goes only
     * to the notification.
     */
    private ProgressListener listener;

    public void setProgressListener(ProgressListener progressListener) {
        this.listener = progressListener;
    }

    public interface ProgressListener {
        void onProgress(int progress);
        void onDownloadComplete();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Missing extras stop the service, and so does a name that resolves outside the cache
        // directory. The binder is returned in every case.
        if (intent != null && intent.getExtras() != null) {
            downloadUrl = intent.getExtras().getString("path");
            appName = intent.getExtras().getString("app_name");
            apkFile = resolveApkFile(appName);
            if (apkFile != null) {
                showNotification();
                startDownload();
            } else {
                stopService();
            }
        } else {
            stopService();
        }
        return new LocalBinder();
    }

    /**
     * Builds <cache>/<name>.apk and makes both paths canonical, so ".." segments resolve before
     * the prefix test. Example: "gold_Android" gives cacheDir/gold_Android.apk, which is returned.
     * "../x" resolves to the cache's parent, fails the test and gives null. A null name becomes
     * "null.apk" through string concatenation.
     */
    private File resolveApkFile(String name) {
        try {
            File baseDir = getCacheDir().getCanonicalFile();
            File file = new File(baseDir, name + ".apk").getCanonicalFile();
            if (file.getPath().startsWith(baseDir.getPath() + File.separator)) {
                return file;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

}
