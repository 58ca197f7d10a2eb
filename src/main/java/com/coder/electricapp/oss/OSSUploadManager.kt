/*
 * Uploads the content behind a Uri with one OkHttp PUT to the storage base URL plus a generated
 * object key. It reports progress, then either success with the object's URL or failure, always on
 * the main thread. A singleton created on first use holds one OkHttpClient and one main-looper
 * Handler for all uploads. The request body streams the file from the ContentResolver while
 * counting bytes, and the enqueue callback turns the HTTP outcome into the caller's callbacks.
 */
package com.coder.electricapp.oss

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okio.BufferedSink
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * OSS 上传管理器
 * 以 HTTP PUT 把文件内容上传到对象存储的 <存储地址><对象名>，成功后回传该对象的地址。
 * 存储地址由系统属性 electricapp.storage.url 指定。
 */
class OSSUploadManager private constructor(context: Context) {

    companion object {
        private const val TAG = "OSSUploadManager"
        private const val DEFAULT_STORAGE_URL = "https://oss.service.example/oss/"

        @Volatile
        private var instance: OSSUploadManager? = null

        /**
         * Double-checked locking on the volatile field creates at most one instance, even when two
         * threads make the first call at the same time.
         */
        fun getInstance(context: Context): OSSUploadManager {
            return instance ?: synchronized(this) {
                instance ?: OSSUploadManager(context.applicationContext).also { instance = it }
            }
        }
    }

    private val client = OkHttpClient()
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * 上传文件
     * 对象名为 image|video/yyyyMMdd/<时间戳>_<文件名>；回调都在主线程执行。
     * @param onProgress 上传进度（0-100）
     * @param onSuccess 上传成功，参数为对象的远程地址
     * @param onFailure 上传失败，参数为错误信息
     */
    fun uploadFileByUri(
        context: Context,
        uri: Uri,
        filename: String,
        isVideo: Boolean,
        onProgress: (Int) -> Unit,
        onSuccess: (String) -> Unit,
        onFailure: (String) -> Unit
    ) {
        // The property is read on every call, so setting it before an upload changes the target
        // without recreating the singleton.
        val storageUrl = System.getProperty("electricapp.storage.url", DEFAULT_STORAGE_URL)
        val date = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
        // For example, a video named clip.mp4 becomes video/<yyyyMMdd>/<millis>_clip.mp4. The
        // millisecond timestamp separates repeated uploads of the same name.
        val objectKey = "${if (isVideo) "video" else "image"}/$date/${System.currentTimeMillis()}_$filename"
        // addPathSegments splits the key on slashes and percent-encodes each segment, so
        // characters such as spaces in filename are escaped in remoteUrl.
        val remoteUrl = storageUrl.toHttpUrl().newBuilder().addPathSegments(objectKey).build().toString()
        val resolver = context.contentResolver
        // 长度未知（-1）时按分块传输，进度只在结束时报告
        val length = try {
            resolver.openAssetFileDescriptor(uri, "r")?.use { it.length } ?: -1L
        } catch (e: Exception) {
            -1L
        }

        val body = object : RequestBody() {
            override fun contentType(): MediaType? = resolver.getType(uri)?.toMediaTypeOrNull()

            override fun contentLength(): Long = length

            override fun writeTo(sink: BufferedSink) {
                val input = resolver.openInputStream(uri) ?: throw IOException("无法读取文件: $uri")
                input.use {
                    val buffer = ByteArray(8192)
                    var sent = 0L
                    var lastProgress = 0
                    while (true) {
                        val read = it.read(buffer)
                        if (read == -1) break
                        sink.write(buffer, 0, read)
                        sent += read
                        // Progress is an integer percent and is posted only when it rises. A 1 MiB
                        // file read in 8192-byte chunks takes 128 reads but posts 100 updates.
                        // With an unknown length it stays 0 and nothing is posted here.
                        val progress = if (length > 0) (sent * 100 / length).toInt() else 0
                        if (progress > lastProgress) {
                            lastProgress = progress
                            mainHandler.post { onProgress(progress) }
                        }
                    }
                }
            }
        }

        Log.d(TAG, "开始上传: $filename -> $remoteUrl")
        client.newCall(Request.Builder().url(remoteUrl).put(body).build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.e(TAG, "上传失败: $filename", e)
                mainHandler.post { onFailure(e.message ?: "网络请求失败") }
            }

            override fun onResponse(call: Call, response: Response) {
                response.use {
                    // Only 2xx codes count as success. A final 100 is posted before onSuccess,
                    // which covers uploads that never reported progress.
                    if (it.isSuccessful) {
                        mainHandler.post {
                            onProgress(100)
                            onSuccess(remoteUrl)
                        }
                    } else {
                        mainHandler.post { onFailure("上传失败: HTTP ${it.code}") }
                    }
                }
            }
        })
    }
}
