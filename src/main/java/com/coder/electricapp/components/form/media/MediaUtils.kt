/*
 * Helpers for media form fields: the permission list to request, a MediaInfo built from a local
 * file or content Uri or from a remote URL, a readable size string, and cache-directory temp files
 * for camera output. Type detection uses the MIME type first and falls back to the file extension
 * through the two extension sets.
 */
package com.coder.electricapp.components.form.media

import android.Manifest
import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.Build
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 媒体文件工具类：媒体信息、所需权限、拍照/录像文件
 */
object MediaUtils {

    /**
     * 媒体文件信息
     */
    data class MediaInfo(
        val uri: Uri,
        val type: MediaType,
        val fileName: String,
        val fileSize: Long,
        val mimeType: String?
    )

    enum class MediaType {
        IMAGE,
        VIDEO
    }

    /**
     * Compared against lowercased extensions, only after the MIME type gave no answer.
     */
    private val imageExtensions = setOf("jpg", "jpeg", "png", "gif", "webp", "bmp", "heic", "heif")
    private val videoExtensions = setOf("mp4", "3gp", "mov", "mkv", "webm", "avi", "m4v")

    /**
     * 拍照、录像和读取相册所需的权限（Android 13 起读取图片/视频分开申请）
     */
    fun getRequiredPermissions(): List<String> {
        // TIRAMISU is API 33, where media reads split into image and video permissions.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            listOf(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        } else {
            listOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        }
    }

    /**
     * 读取本地文件（file:// 或 content://）的媒体信息；不是图片或视频时返回 null
     */
    fun getMediaInfo(context: Context, uri: Uri): MediaInfo? {
        return try {
            // Defaults used when no name or size is found; size stays 0 when the provider leaves
            // SIZE null.
            var fileName = uri.lastPathSegment ?: "file"
            var fileSize = 0L
            if (uri.scheme == ContentResolver.SCHEME_FILE) {
                // A file Uri without a path returns null from the whole call.
                val file = File(uri.path ?: return null)
                fileName = file.name
                fileSize = file.length()
            } else {
                // Indexes 0 and 1 follow the projection order, DISPLAY_NAME then SIZE; a null
                // cursor or empty result keeps the defaults.
                context.contentResolver.query(
                    uri, arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE), null, null, null
                )?.use { cursor ->
                    if (cursor.moveToFirst()) {
                        cursor.getString(0)?.let { fileName = it }
                        if (!cursor.isNull(1)) fileSize = cursor.getLong(1)
                    }
                }
            }
            // The resolver's type wins and the extension lookup is the fallback; a file that is
            // neither image nor video returns null, as does any exception above.
            val mimeType = context.contentResolver.getType(uri) ?: getMimeType(fileName)
            val type = getMediaType(mimeType, fileName) ?: return null
            MediaInfo(uri = uri, type = type, fileName = fileName, fileSize = fileSize, mimeType = mimeType)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 由远程地址生成媒体信息（大小未知记为0，类型不明时按图片）；地址为空时返回 null
     */
    fun createMediaInfoFromUrl(url: String): MediaInfo? {
        if (url.isBlank()) return null
        val uri = Uri.parse(url)
        val fileName = uri.lastPathSegment ?: url.substringAfterLast('/')
        val mimeType = getMimeType(fileName)
        // An unrecognized type falls back to IMAGE, so any non-blank URL yields a MediaInfo.
        val type = getMediaType(mimeType, fileName) ?: MediaType.IMAGE
        return MediaInfo(uri = uri, type = type, fileName = fileName, fileSize = 0L, mimeType = mimeType)
    }

    /**
     * 文件大小格式化，例如 1536 显示为 "1.5 KB"
     */
    fun formatFileSize(size: Long): String {
        return when {
            size < 1024 -> "$size B"
            // Example: 1536 bytes gives 1536 / 1024.0 = 1.5, shown as 1.5 KB; the default locale
            // decides the decimal separator.
            size < 1024 * 1024 -> String.format(Locale.getDefault(), "%.1f KB", size / 1024.0)
            size < 1024L * 1024 * 1024 -> String.format(Locale.getDefault(), "%.1f MB", size / (1024.0 * 1024))
            else -> String.format(Locale.getDefault(), "%.1f GB", size / (1024.0 * 1024 * 1024))
        }
    }

    /**
     * 拍照用的文件，位于缓存目录（FileProvider 的 cache-path）；
     * 文件名含 image / video，故障报修按本地路径区分图片和视频
     */
    fun createImageFile(context: Context): File {
        // createTempFile inserts a unique part before the suffix, so two photos in the same second
        // still get different files.
        return File.createTempFile("image_${timeStamp()}_", ".jpg", context.cacheDir)
    }

    /**
     * 录像用的文件，位于缓存目录（FileProvider 的 cache-path）
     */
    fun createVideoFile(context: Context): File {
        return File.createTempFile("video_${timeStamp()}_", ".mp4", context.cacheDir)
    }

    /**
     * Locale.US keeps the stamp's digits ASCII whatever the device locale.
     */
    private fun timeStamp(): String = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())

    private fun getMimeType(fileName: String): String? {
        // A name without a dot gives an empty extension for the lookup.
        val extension = fileName.substringAfterLast('.', "").lowercase(Locale.ROOT)
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
    }

    private fun getMediaType(mimeType: String?, fileName: String): MediaType? {
        val extension = fileName.substringAfterLast('.', "").lowercase(Locale.ROOT)
        return when {
            mimeType?.startsWith("image/") == true -> MediaType.IMAGE
            mimeType?.startsWith("video/") == true -> MediaType.VIDEO
            extension in imageExtensions -> MediaType.IMAGE
            extension in videoExtensions -> MediaType.VIDEO
            else -> null
        }
    }
}
