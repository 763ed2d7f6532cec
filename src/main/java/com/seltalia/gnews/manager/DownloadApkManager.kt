/*
 * A single process-wide instance fetches an APK with OkHttp into a .tmp file beside its target,
 * and moves the file into place only after the whole body has been read. It then hands the path to
 * the listener and, if asked, to install. downloadApkNamed is the entry point. It records the
 * activity and app context that install and resumeInstallAfterPermission use later, and it answers
 * at once when the target already holds bytes. Otherwise it cancels any other running download
 * before start enqueues a new call. The fields call and downloadingFile mark the one live
 * download; network callbacks clear them only inside main-thread posts, and only while they still
 * refer to their own call, so a later download is never cleared by an earlier one's late result.
 */
package com.seltalia.gnews.manager

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import androidx.core.content.FileProvider
import com.seltalia.gnews.utils.LogUtil
import com.seltalia.gnews.utils.ToastUtils
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

/**
 * One shared APK download at a time, into the app's cache directory (cache/apk/<package>.apk),
 * with start / progress / success reported to the listener last set, on the main thread. A
 * finished APK is handed to the system installer through the app's FileProvider; where the app may
 * not install packages yet, the "install unknown apps" settings page is opened first and the
 * install is finished by [resumeInstallAfterPermission] when the caller comes back (onResume).
 */
class DownloadApkManager private constructor() {

    /** Start and success of a download. */
    interface DownloadListener {
        fun onDownloadStart()
        fun onDownloadSuccess(path: String)
    }

    /** A [DownloadListener] that also follows the bytes. */
    interface ProgressListener : DownloadListener {
        fun onDownloadProgress(cur: Int, total: Int)
    }

    /**
     * Connects within 15 s and waits up to 30 s on a read; a timeout ends in onFailure and so in
     * finishFailed.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Only one listener is held: setProgressListener and setDownloadListener replace each other,
     * and null removes it.
     */
    private var listener: DownloadListener? = null
    /**
     * Null when idle; together with downloadingFile it lets downloadApkNamed skip a second request
     * for the same target.
     */
    private var call: Call? = null
    private var downloadingFile: File? = null
    /**
     * Held weakly so a closed activity can be collected; install falls back to appContext when it
     * is gone.
     */
    private var activityRef: WeakReference<Activity>? = null
    private var appContext: Context? = null
    /**
     * Set by install while the permission is missing, and cleared by resumeInstallAfterPermission
     * once the install goes ahead.
     */
    private var pendingInstall: File? = null

    fun setProgressListener(listener: ProgressListener?) {
        this.listener = listener
    }

    fun setDownloadListener(listener: DownloadListener?) {
        this.listener = listener
    }

    /**
     * Downloads the APK at url, saved under the package name (or a name made from the url).
     * An APK already downloaded for that name is not fetched again: it is reported as a success
     * and installed. A download of the same file already running is left to go on.
     *
     * @param installWhenDone open the installer as soon as a new download finishes; without it
     * the caller installs by calling this again (e.g. from its "去安装" button)
     */
    @JvmOverloads
    fun downloadApkNamed(activity: Activity, url: String?, pkg: String?, installWhenDone: Boolean = true) {
        // Stored before the url check, so later installs always use the latest caller.
        activityRef = WeakReference(activity)
        appContext = activity.applicationContext
        if (url.isNullOrEmpty()) {
            ToastUtils.show("下载地址无效")
            return
        }
        // Example: pkg "com.a.b" gives cacheDir/apk/com.a.b.apk; with no pkg the same url always
        // maps to the same file.
        val target = apkFile(activity, fileName(url, pkg))
        // Any non-empty file counts as complete, because start only writes this path by renaming a
        // fully read .tmp; installWhenDone has no effect on this path.
        if (target.exists() && target.length() > 0) {
            notifySuccess(target)
            install(target)
            return
        }
        // File equality compares paths, so the same target already downloading gets no second
        // request and no second start event.
        if (call != null && downloadingFile == target) {
            return
        }
        // A download of a different file is cancelled, and its .tmp deleted, before the new one
        // starts.
        cancelDownload()
        start(url, target, installWhenDone)
    }

    /** True when the APK for pkg has been downloaded completely. */
    fun isApkDownloaded(pkg: String): Boolean {
        // appContext is set only by downloadApkNamed, so before the first download this answers
        // false.
        val context = appContext ?: return false
        if (pkg.isEmpty()) return false
        // A null url makes the name come from pkg alone, the same name downloadApkNamed used for
        // that pkg.
        val file = apkFile(context, fileName(null, pkg))
        return file.exists() && file.length() > 0
    }

    /** Stops the running download and drops its partial file. */
    fun cancelDownload() {
        // After cancel the call's callbacks see isCanceled, so neither a success nor the failure
        // toast follows.
        call?.cancel()
        call = null
        // Only the partial .tmp is removed; a completed APK at the target path stays.
        downloadingFile?.let { File(it.path + ".tmp").delete() }
        downloadingFile = null
    }

    /**
     * Finishes an install that waited for the "install unknown apps" permission, once it has been
     * granted. Nothing happens otherwise.
     */
    fun resumeInstallAfterPermission() {
        val file = pendingInstall ?: return
        val context = activityRef?.get() ?: appContext ?: return
        if (canInstall(context)) {
            pendingInstall = null
            install(file)
        }
    }

    private fun start(url: String, target: File, installWhenDone: Boolean) {
        // Bytes go to target.apk.tmp, so the target path never holds a partial file that
        // downloadApkNamed or isApkDownloaded would take as finished.
        val tmp = File(target.path + ".tmp")
        downloadingFile = target
        // Request.Builder.url throws IllegalArgumentException for a malformed url; nothing is
        // enqueued then and no start event is sent.
        val request = try {
            Request.Builder().url(url).build()
        } catch (e: IllegalArgumentException) {
            downloadingFile = null
            ToastUtils.show("下载地址无效")
            return
        }
        val newCall = client.newCall(request)
        call = newCall
        // Posted, so onDownloadStart always reaches the listener on the main thread.
        mainHandler.post { listener?.onDownloadStart() }
        newCall.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                finishFailed(call, tmp, e)
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    response.use { resp ->
                        val body = resp.body()
                        // A non-2xx status or a missing body becomes an IOException, so the catch
                        // below treats it like a network failure.
                        if (!resp.isSuccessful || body == null) {
                            throw IOException("HTTP " + resp.code())
                        }
                        val total = body.contentLength()
                        var cur = 0L
                        var lastPercent = -1
                        tmp.parentFile?.mkdirs()
                        body.byteStream().use { input ->
                            FileOutputStream(tmp).use { output ->
                                val buffer = ByteArray(8 * 1024)
                                while (true) {
                                    val len = input.read(buffer)
                                    if (len == -1) break
                                    output.write(buffer, 0, len)
                                    cur += len
                                    // Progress is posted only when the whole percent changes.
                                    // Example: total 2,000,000 and cur 20,480 gives 1, so the next
                                    // post comes at 40,000 bytes or more.
                                    val percent = if (total > 0) (cur * 100 / total).toInt() else -1
                                    if (percent != lastPercent) {
                                        lastPercent = percent
                                        notifyProgress(cur, if (total > 0) total else cur)
                                    }
                                }
                            }
                        }
                    }
                    // A cancel that lands after the last read leaves a complete .tmp; it is
                    // deleted and nothing is reported.
                    if (call.isCanceled) {
                        tmp.delete()
                        return
                    }
                    if (target.exists()) target.delete()
                    // A failed rename is raised as an IOException and ends in finishFailed like
                    // any other error.
                    if (!tmp.renameTo(target)) throw IOException("rename failed")
                    mainHandler.post {
                        // The shared state is cleared only if no newer download has replaced this
                        // call meanwhile.
                        if (this@DownloadApkManager.call === call) {
                            this@DownloadApkManager.call = null
                            downloadingFile = null
                        }
                        notifySuccess(target)
                        // With installWhenDone false the APK waits; a later downloadApkNamed for
                        // it finds the file and installs it.
                        if (installWhenDone) install(target)
                    }
                } catch (e: IOException) {
                    // Read, write and rename errors all end here, including reads broken by
                    // cancelDownload.
                    finishFailed(call, tmp, e)
                }
            }
        })
    }

    /**
     * The partial file is always deleted; for a cancelled call nothing else happens, so a cancel
     * shows no error.
     */
    private fun finishFailed(call: Call, tmp: File, e: IOException) {
        tmp.delete()
        if (call.isCanceled) return
        LogUtil.error("DownloadApkManager", "download failed: " + e.message)
        mainHandler.post {
            if (this@DownloadApkManager.call === call) {
                this@DownloadApkManager.call = null
                downloadingFile = null
            }
            ToastUtils.show("下载失败，请重试")
        }
    }

    /**
     * Only a ProgressListener hears progress. Values above Int.MAX_VALUE are capped rather than
     * wrapped to negative numbers.
     */
    private fun notifyProgress(cur: Long, total: Long) {
        mainHandler.post {
            (listener as? ProgressListener)?.onDownloadProgress(
                cur.coerceAtMost(Int.MAX_VALUE.toLong()).toInt(),
                total.coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
            )
        }
    }

    /**
     * Runs on the calling thread: the caller's for an existing file, the main thread when posted
     * from start.
     */
    private fun notifySuccess(file: File) {
        listener?.onDownloadSuccess(file.absolutePath)
    }

    /**
     * Before Android O no per-app permission is needed; from O on, the app must be allowed to
     * request package installs.
     */
    private fun canInstall(context: Context): Boolean {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O ||
            context.packageManager.canRequestPackageInstalls()
    }

    private fun install(file: File) {
        val activity = activityRef?.get()
        // With no context known, nothing happens and no install is remembered.
        val context: Context = activity ?: appContext ?: return
        if (!canInstall(context)) {
            // The install waits for the permission; resumeInstallAfterPermission finishes it.
            pendingInstall = file
            val settings = Intent(
                Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                Uri.parse("package:" + context.packageName)
            )
            // Starting an activity from the application context requires FLAG_ACTIVITY_NEW_TASK.
            if (activity == null) settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                context.startActivity(settings)
            } catch (e: Exception) {
                LogUtil.logException(e)
            }
            return
        }
        val intent = Intent(Intent.ACTION_VIEW)
        // The installer gets a content URI from the FileProvider registered under AUTHORITY, with
        // read access granted, instead of a raw file path.
        val uri = FileProvider.getUriForFile(context, AUTHORITY, file)
        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            LogUtil.logException(e)
            ToastUtils.show("安装失败！")
        }
    }

    private fun apkFile(context: Context, name: String): File {
        return File(File(context.cacheDir, "apk"), "$name.apk")
    }

    private fun fileName(url: String?, pkg: String?): String {
        // Characters other than letters, digits, dot, underscore and dash become underscores; e.g.
        // "a b/c" gives "a_b_c".
        if (!pkg.isNullOrEmpty()) return pkg.replace(Regex("[^A-Za-z0-9._-]"), "_")
        // "apk_" followed by the url's hashCode in hex; an empty url still yields a name.
        return "apk_" + Integer.toHexString((url ?: "").hashCode())
    }

    companion object {
        private const val AUTHORITY = "com.seltalia.gnews.fileprovider"

        /**
         * Created on first getInstance; lazy without a mode argument is synchronized.
         */
        private val shared by lazy { DownloadApkManager() }

        @JvmStatic
        fun getInstance(): DownloadApkManager = shared
    }
}
