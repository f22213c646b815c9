/*
 * Streams a URL to a fixed file under AppConfig.DEFAULT_SAVE_APK_PATH using one shared
 * OkHttpClient, and reports through OnDownloadListener. download only builds and enqueues the
 * request. The body is read later on OkHttp's background thread, so every listener callback
 * arrives off the calling thread. A download ends with either onDownloadSuccess with the written
 * file or onDownloadFailed, after any number of onDownloading byte counts.
 */
package com.soltenia.topik.utils

import android.content.Context
import android.util.Log
import com.soltenia.topik.app.AppConfig
import com.soltenia.topik.ext.logInfo
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

object DownloadUtil {


    /**
     * Holds the last caller's application context, so no screen is kept alive; a later download
     * call replaces it.
     */
    private var context: Context? = null
    private val TAG = "TAG"
    private val okHttpClient = OkHttpClient()


    fun download(
        context: Context?,
        url: String?,
        listener: OnDownloadListener
    ) {
        this.context = context?.applicationContext

        // The builder throws for a null or malformed URL, on the caller's thread, before anything
        // is enqueued.
        val request = Request.Builder().url(url).build()
        val call = okHttpClient.newCall(request)
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                if (e != null) {
                    e.printStackTrace()
                }
                listener.onDownloadFailed()
                logInfo(this, "down:onFailure()")
            }

            override fun onResponse(call: Call, response: Response) {
                var `is`: InputStream? = null
                val buf = ByteArray(4096)
                var len = 0
                var fos: FileOutputStream? = null
                try {
                    // A missing body leaves the stream null, so the !! below throws and the catch
                    // reports failure.
                    `is` = response.body()?.byteStream()
                    val dir = File(AppConfig.DEFAULT_SAVE_APK_PATH, "apk/")
                    if (!dir.mkdirs()) {//目录已存在或创建失败
                        dir.createNewFile()
                    }
                    // Every download uses the same name, so a new download overwrites the previous
                    // file.
                    val apkFile = File(dir.absoluteFile, AppConfig.DEFAULT_APK_NAME)
                    Log.w(TAG, "最终路径：" + apkFile)
                    fos = FileOutputStream(apkFile)

                    var progress = 0L
                    len = `is`!!.read(buf)
                    while (len != -1) {
                        fos.write(buf, 0, len)
                        progress += len
                        // The count is the bytes written so far, not a percentage; after three
                        // full reads it is 12288.
                        listener.onDownloading(progress.toInt())
                        len = `is`!!.read(buf)
                    }
                    fos.flush()

                    // 下载完成
                    listener.onDownloadSuccess(apkFile)
                } catch (e: Exception) {
                    logInfo(this, "down:Exception${e.toString()}")
                    // Failures after the response arrives also end here, so onDownloadFailed may
                    // follow earlier onDownloading calls.
                    listener.onDownloadFailed()
                } finally {
                    // Each stream closes in its own try, so an error closing the input still lets
                    // the output close.
                    try {
                        `is`?.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }

                    try {
                        fos?.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }

                }
            }
        })
    }


    /**
     * Implementations receive these calls on OkHttp's worker thread, not the main thread.
     */
    interface OnDownloadListener {
        /**
         * 下载成功
         */
        fun onDownloadSuccess(file: File)

        /**
         * @param progress
         * 下载进度
         */
        fun onDownloading(progress: Int)

        /**
         * 下载失败
         */
        fun onDownloadFailed()
    }
}
