/*
 * Lets the user build an ordered list of images and videos from the camera or the gallery, shows
 * them as 80dp tiles with delete and preview, and can upload each new item to OSS. Every selection
 * path (photo, video, gallery) appends to mediaList, capped at maxCount, and then reports through
 * onMediaSelected and onLocalPathsChanged. When OSS upload is enabled, each new item goes through
 * uploadToOSS. Per-file maps keyed by "uri_fileName" track progress and remote URLs, and a shared
 * uploadingCount decides when remote URLs are reported. Camera capture needs cameraFile to be set
 * before a launcher starts, and each result callback clears it.
 */
package com.coder.electricapp.components.form.media

import android.net.Uri
import android.util.Log
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.FileProvider
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import coil.compose.AsyncImage
import coil.request.ImageRequest
import coil.request.videoFrameMillis
import com.coder.electricapp.ui.theme.MediaUploadBackgroundGray
import com.coder.electricapp.ui.theme.MediaUploadIconGray
import com.coder.electricapp.api.repository.UserOssFileRepository
import com.coder.electricapp.oss.OSSUploadManager
import com.coder.electricapp.ui.theme.ElectricAppTheme
import com.coder.electricapp.ui.theme.GreenPrimary
import com.coder.electricapp.ui.theme.MapServiceTextColor
import com.coder.electricapp.ui.theme.MediaUploadBorderGray
import com.coder.electricapp.ui.theme.MediaUploadLabelGray
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File
import java.security.MessageDigest
import java.util.UUID

/**
 * 通用媒体上传组件（图片/视频可控，预览/增删）
 */
@OptIn(ExperimentalPermissionsApi::class, ExperimentalLayoutApi::class)
@Composable
fun MediaUploadComponent(
    modifier: Modifier = Modifier,
    title: String = "上传图片/视频",
    maxCount: Int = 9,
    allowImage: Boolean = true,
    allowVideo: Boolean = true,
    isReadOnly: Boolean = false,
    enableOssUpload: Boolean = false, // 选择后是否上传到OSS
    description: String = "故障图片可以是配电箱、电表开关等，单个文件大小不超过5MB",
    errorText: String? = null,
    initialImageUrls: List<String> = emptyList(), // 从详情页面传来的图片地址
    initialFormValue: String = "", // 表单初始值
    onMediaSelected: (List<MediaUtils.MediaInfo>) -> Unit = {},
    onFormValueChange: (String) -> Unit = {}, // 表单值变化回调
    onLocalPathsChanged: (List<String>) -> Unit = {}, // 本地路径变化回调
    onRemoteUrlsChanged: (List<String>) -> Unit = {},
    onUploadError: (String) -> Unit = {},
    onOssFileIdsChanged: (List<String>) -> Unit = {},
    onOssFileSyncError: (String) -> Unit = {},
) {
    val ctx = LocalContext.current
    // True when rendered by the preview tooling; it is used to skip the activity launchers and the
    // OSS and repository singletons, which need a running app.
    val inEditMode = LocalInspectionMode.current
    // The ordered selection that drives the tiles; it is always replaced with a new list, never
    // mutated, so Compose sees each change.
    var mediaList by remember { mutableStateOf<List<MediaUtils.MediaInfo>>(emptyList()) }
    var formValueState by remember { mutableStateOf(initialFormValue) } // 表单值状态
    var showSourceDialog by remember { mutableStateOf(false) }
    var previewVisible by remember { mutableStateOf(false) }
    var previewMedia by remember { mutableStateOf<MediaUtils.MediaInfo?>(null) }
    // File is Serializable, so rememberSaveable can keep the target file across activity
    // recreation while the camera app is in front.
    var cameraFile by rememberSaveable { mutableStateOf<File?>(null) }
    // Once set, this stops the LaunchedEffect below from refilling the list with initialImageUrls
    // after the user has removed an item.
    var hasUserDeletedInitialImage by remember { mutableStateOf(false) } // 标记用户是否删除过初始图片

    // 智能初始化：当组件加载时自动显示传入的图片
    LaunchedEffect(initialImageUrls, initialFormValue) {
        // Re-runs whenever initialImageUrls or initialFormValue changes, but fills the list only
        // if URLs exist, nothing is selected yet and the user has not deleted anything. For
        // example, three URLs from a detail page give up to three items, because mapNotNull drops
        // any URL that createMediaInfoFromUrl turns into null.
        if (initialImageUrls.isNotEmpty() && mediaList.isEmpty() && !hasUserDeletedInitialImage) {
            val initialMediaList = initialImageUrls.mapNotNull { url ->
                MediaUtils.createMediaInfoFromUrl(url)
            }
            mediaList = initialMediaList
            // The form value is reset to the caller's initial value and reported together with the
            // prefilled list.
            formValueState = initialFormValue
            onFormValueChange(formValueState)
            // Prefilled remote items are reported as selected but never passed to uploadToOSS, so
            // they get no entries in the upload maps.
            onMediaSelected(initialMediaList) // 不自动上传OSS
            Log.d("MediaUploadComponent", "初始化显示远程图片: ${initialImageUrls.size}张")
        }
    }

    // 远程OSS地址和上传状态管理（按文件隔离）
    var remoteOssUrls by remember { mutableStateOf<Map<String, String>>(emptyMap()) } // key: fileKey, value: remoteUrl
    // These maps share one key format, "uri_fileName", with the tile rendering and deletion code.
    // Each update assigns a new map so that the state change triggers recomposition.
    var uploadingFiles by remember { mutableStateOf<Map<String, Boolean>>(emptyMap()) } // key: fileKey, value: isUploading
    var uploadProgress by remember { mutableStateOf<Map<String, Int>>(emptyMap()) } // key: fileKey, value: progress
    // Counts uploads that have started but not yet succeeded or failed, across all files. Remote
    // URLs are reported only when it falls back to zero.
    var uploadingCount by remember { mutableStateOf(0) } // 上传中的文件数量
    // Passed to the repository on each successful upload; the delete handler removes the deleted
    // file's key from it.
    var localPathToUriMap by remember { mutableStateOf<Map<String, String>>(emptyMap()) } // 本地路径映射，key: fileKey, value: 用于数据库查找的标识

    // OSS 上传管理器
    val uploadManager = if (enableOssUpload && !inEditMode) remember { OSSUploadManager.getInstance(ctx) } else null

    // UserOssFile 仓库（用于数据库操作）
    val userOssFileRepository = if (enableOssUpload && !inEditMode) remember { UserOssFileRepository.getInstance(ctx) } else null

    // 生成MD5哈希
    fun generateMD5(input: String): String {
        // Produces the 32-character lowercase hex MD5 of the input: "%02x" renders each byte as
        // two hex digits. The fallback UUID with its dashes stripped is also 32 hex characters.
        return try {
            val md = MessageDigest.getInstance("MD5")
            val digest = md.digest(input.toByteArray())
            digest.joinToString("") { "%02x".format(it) }
        } catch (e: Exception) {
            // 如果MD5生成失败，使用UUID作为备选
            UUID.randomUUID().toString().replace("-", "")
        }
    }

    // 获取文件类型
    fun getFileType(fileName: String): String {
        // Returns the text after the last dot, or an empty string when there is no dot. For
        // example, "a.tar.gz" gives "gz" and "README" gives "".
        return fileName.substringAfterLast(".", "")
    }

    // 从OSS URL中提取相对路径
    fun extractPathFromOssUrl(remoteUrl: String): String {
        // Keeps only the URL path without its leading slash, so a path of /folder/a.jpg becomes
        // folder/a.jpg. The query string is not part of the path, and a URL with no path yields
        // "".
        return try {
            val uri = Uri.parse(remoteUrl)
            uri.path?.removePrefix("/") ?: ""
        } catch (e: Exception) {
            ""
        }
    }

    // OSS 上传函数
    fun uploadToOSS(mediaInfo: MediaUtils.MediaInfo) {
        // Both conditions are checked, so a null manager (preview mode or OSS disabled) makes the
        // call a no-op.
        if (uploadManager != null && enableOssUpload) {
            // The counter is raised before the upload starts, so a fast success callback cannot
            // see zero while this file is still pending.
            uploadingCount++
            val isVideoFile = mediaInfo.type == MediaUtils.MediaType.VIDEO
            // The same "uri_fileName" key is built at render, delete and final collection. Two
            // items with the same URI and file name share one entry in every map.
            val fileKey = "${mediaInfo.uri}_${mediaInfo.fileName}"
            uploadingFiles = uploadingFiles + (fileKey to true)
            uploadProgress = uploadProgress + (fileKey to 0)

            // The callbacks update only the per-key maps and the counter. onSuccess records the
            // remote URL and saves a database row; onFailure drops the key and reports the error
            // without storing a URL.
            uploadManager.uploadFileByUri(
                context = ctx,
                uri = mediaInfo.uri,
                filename = mediaInfo.fileName,
                isVideo = isVideoFile,
                onProgress = { progress ->
                    uploadProgress = uploadProgress + (fileKey to progress)
                    println("上传进度: ${mediaInfo.fileName} - $progress%")
                },
                onSuccess = { remoteUrl ->
                    uploadingCount--
                    uploadingFiles = uploadingFiles - fileKey
                    uploadProgress = uploadProgress - fileKey
                    remoteOssUrls = remoteOssUrls + (fileKey to remoteUrl)
                    println("文件上传成功: ${mediaInfo.fileName}")
                    println("远程OSS地址: $remoteUrl")

                    // 异步保存文件信息到数据库
                    if (userOssFileRepository != null) {
                        // Adding the current time to the URI and name gives a new id each time the
                        // same file is uploaded again; the MD5 turns the result into a fixed
                        // 32-character string.
                        val id = generateMD5(mediaInfo.uri.toString() + "_" + mediaInfo.fileName + "_" + System.currentTimeMillis())
                        val fileType = getFileType(mediaInfo.fileName)
                        // The relative object path taken from the remote URL is what the
                        // repository stores as the file's path.
                        val path = extractPathFromOssUrl(remoteUrl)

                        // The save runs on the IO dispatcher in a scope not tied to this
                        // composition. It receives mediaList, uploadingCount and the form value as
                        // they are at the moment this upload succeeds.
                        CoroutineScope(Dispatchers.IO).launch {
                            userOssFileRepository.saveFile(
                                id = id,
                                mediaInfo = mediaInfo,
                                fileType = fileType,
                                path = path,
                                mediaKey = fileKey,
                                onOssFileIdsChanged = onOssFileIdsChanged,
                                onOssFileSyncError = onOssFileSyncError,
                                localPathToUriMap = localPathToUriMap,
                                mediaList = mediaList,
                                uploadingCount = uploadingCount,
                                formValue = formValueState,
                                onFormValueChange = onFormValueChange
                            )
                        }
                    }

                    // 当所有文件上传完成后，回传远程地址
                    if (uploadingCount == 0) {
                        // The URLs are collected in mediaList order. Items with no URL, such as
                        // failed uploads or prefilled remote items, are skipped. For example,
                        // three picks with one failure give a list of two.
                        val allRemoteUrls = mediaList.mapNotNull { mediaInfo ->
                            val fileKey = "${mediaInfo.uri}_${mediaInfo.fileName}"
                            remoteOssUrls[fileKey]
                        }
                        onRemoteUrlsChanged(allRemoteUrls)
                    }
                },
                onFailure = { error ->
                    uploadingCount--
                    uploadingFiles = uploadingFiles - fileKey
                    uploadProgress = uploadProgress - fileKey
                    println("文件上传失败: ${mediaInfo.fileName} - $error")
                    onUploadError("${mediaInfo.fileName}: $error")
                }
            )
        }
    }

    // 相册多选（支持部分图片/视频）
    val galleryLauncher = if (!inEditMode) rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetMultipleContents()
    ) { uris ->
        val newItems = uris.mapNotNull { MediaUtils.getMediaInfo(ctx, it) }
        // If both allowImage and allowVideo are false, the else branch rejects every returned
        // item.
        val filtered = newItems.filter {
            when {
                allowImage && allowVideo -> true
                allowImage -> it.type == MediaUtils.MediaType.IMAGE
                allowVideo -> it.type == MediaUtils.MediaType.VIDEO
                else -> false
            }
        }
        // Only the part that fits is uploaded. For example, with maxCount 9, 7 items present and 4
        // picked, accepted holds 2 items and the list keeps its first 9 entries.
        val accepted = filtered.take((maxCount - mediaList.size).coerceAtLeast(0))
        // Items beyond the cap are dropped, so they are neither shown nor uploaded.
        mediaList = (mediaList + filtered).take(maxCount)
        onMediaSelected(mediaList)
        // 更新本地路径
        val newLocalPaths = mediaList.map { it.uri.toString() }
        // Local paths are the URI strings of every current item, including prefilled remote ones,
        // not only the new picks.
        onLocalPathsChanged(newLocalPaths)
        Log.d("MediaUploadComponent", "更新本地路径: $newLocalPaths")
        // 自动上传到OSS
        if (enableOssUpload) {
            // Only newly accepted items are uploaded; items already in the list are not uploaded
            // again.
            accepted.forEach { mediaInfo ->
                uploadToOSS(mediaInfo)
            }
        }
    } else null

    // 相机拍照/录像
    val cameraImageLauncher = if (!inEditMode) rememberLauncherForActivityResult(
        contract = ActivityResultContracts.TakePicture()
    ) { success ->
        if (success && cameraFile != null) {
            // The media info is read through a file URI built from cameraFile, while the camera
            // itself wrote through the FileProvider URI created when the capture started.
            val info = MediaUtils.getMediaInfo(ctx, Uri.fromFile(cameraFile))
            info?.let {
                // The cap still applies here, although the add button is already hidden once the
                // list is full.
                mediaList = (mediaList + it).take(maxCount)
                onMediaSelected(mediaList)
                // 更新本地路径
                val newLocalPaths = mediaList.map { item -> item.uri.toString() }
                onLocalPathsChanged(newLocalPaths)
                Log.d("MediaUploadComponent", "相机拍照更新本地路径: $newLocalPaths")
                // 自动上传到OSS
                if (enableOssUpload) {
                    uploadToOSS(it)
                }
            }
        }
        // Cleared on success, failure and cancel alike, so a stale file is never picked up by a
        // later result.
        cameraFile = null
    } else null

    val cameraVideoLauncher = if (!inEditMode) rememberLauncherForActivityResult(
        contract = ActivityResultContracts.CaptureVideo()
    ) { success ->
        if (success && cameraFile != null) {
            // cameraFile is a delegated state property, so Kotlin cannot smart-cast it after the
            // null check; the check above makes the non-null assertion hold.
            val file = cameraFile!!
            // The authority must match a FileProvider declared in the app manifest; otherwise
            // getUriForFile throws IllegalArgumentException.
            val uri = FileProvider.getUriForFile(
                ctx,
                ctx.packageName + ".fileprovider",
                file
            )
            // 检查录制文件是否存在且非空
            if (file.exists() && file.length() > 0) {
                MediaUtils.getMediaInfo(ctx, uri)?.let {
                    mediaList = (mediaList + it).take(maxCount)
                    onMediaSelected(mediaList)
                    // 更新本地路径
                    val newLocalPaths = mediaList.map { localPath -> localPath.uri.toString() }
                    onLocalPathsChanged(newLocalPaths)
                    Log.d("MediaUploadComponent", "视频录制更新本地路径: $newLocalPaths")
                    // 自动上传到OSS
                    if (enableOssUpload) {
                        uploadToOSS(it)
                    }
                }
            } else {
                println("视频录制失败：文件为空或不存在")
            }
        } else {
            // 录像被取消或失败
            println("视频录制被取消或失败")
        }
        // Reset on every outcome, as in the photo path.
        cameraFile = null
    } else null

    // The permission handler's callbacks do nothing here; the permission state it passes into the
    // content is used only by the add button.
    MediaPermissionHandler(
        onPermissionGranted = { },
        onRationaleDismissed = { }
    ) { permissionsState ->
        Column(
            modifier = modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = title,
                color = MapServiceTextColor,
                fontSize = 11.sp,
                modifier = Modifier.padding(bottom = 11.dp)
            )
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color.White, RoundedCornerShape(14.dp))
                    .border(1.dp, MediaUploadBorderGray, RoundedCornerShape(14.dp))
                    .padding(15.dp)
            ) {
                FlowRow(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // The index is captured for the delete handler, which removes by position.
                    mediaList.forEachIndexed { index, mediaInfo ->
                        val fileKey = "${mediaInfo.uri}_${mediaInfo.fileName}"
                        // A file counts as uploading only while its key is in uploadingFiles;
                        // success and failure both remove the key.
                        val isUploading = uploadingFiles[fileKey] == true
                        val progress = uploadProgress[fileKey] ?: 0
                        MediaItem(
                            mediaInfo = mediaInfo,
                            isReadOnly = isReadOnly,
                            isUploading = isUploading,
                            uploadProgress = progress,
                            onDelete = {
                                if (!isReadOnly && !isUploading) {
                                    // Deletion removes the item by position, then reports the new
                                    // list and local paths. It also drops the removed key from
                                    // every per-file map, so a later upload with the same key
                                    // starts clean.
                                    val removed = mediaList[index]
                                    val removedKey = "${removed.uri}_${removed.fileName}"
                                    val newList = mediaList.toMutableList()
                                    newList.removeAt(index)
                                    mediaList = newList
                                    onMediaSelected(newList)
                                    val newLocalPaths = newList.map { it.uri.toString() }
                                    onLocalPathsChanged(newLocalPaths)
                                    Log.d("MediaUploadComponent", "删除图片后更新本地路径: $newLocalPaths")
                                    // 与上传完成时一样：剩余文件都已同步且无上传中时，回传它们的id
                                    val syncedIds = userOssFileRepository?.syncedFileIds?.value.orEmpty()
                                    val remainingIds = newList.mapNotNull { syncedIds["${it.uri}_${it.fileName}"] }
                                    // IDs are re-reported only when every remaining item has a
                                    // synced id and nothing is uploading. For example, deleting
                                    // one of three synced files reports two ids, while a prefilled
                                    // remote item without an id blocks the report.
                                    if (remainingIds.size == newList.size && uploadingCount == 0) onOssFileIdsChanged(remainingIds)
                                    // Any deletion clears the form value, whatever the remaining
                                    // items are.
                                    formValueState = ""
                                    onFormValueChange(formValueState)
                                    // The flag is set whenever initial URLs were supplied, even if
                                    // the deleted item was a local pick.
                                    if (initialImageUrls.isNotEmpty()) {
                                        hasUserDeletedInitialImage = true
                                        Log.d("MediaUploadComponent", "用户删除了初始图片，设置标记防止重新加载")
                                    }
                                    remoteOssUrls = remoteOssUrls - removedKey
                                    // The remaining remote URLs are re-reported only if no upload
                                    // is in progress; otherwise the next upload to finish reports
                                    // the full list.
                                    if (uploadingCount == 0) onRemoteUrlsChanged(newList.mapNotNull { remoteOssUrls["${it.uri}_${it.fileName}"] })
                                    uploadingFiles = uploadingFiles - removedKey
                                    uploadProgress = uploadProgress - removedKey
                                    localPathToUriMap = localPathToUriMap - removedKey
                                    Log.d("MediaUploadComponent", "图片删除成功，表单值已清空")
                                }
                            },
                            onClick = {
                                if (!isUploading) {
                                    // The preview does not open while the tapped file is still
                                    // uploading.
                                    previewMedia = mediaInfo
                                    previewVisible = true
                                }
                            }
                        )
                    }
                    // The add tile disappears at maxCount or in read-only mode, which is the main
                    // guard on the cap.
                    if (mediaList.size < maxCount && !isReadOnly) {
                        AddMediaButton(onClick = {
                            if (permissionsState.allPermissionsGranted) {
                                showSourceDialog = true
                            } else {
                                permissionsState.launchMultiplePermissionRequest()
                            }
                        })
                    }
                }
                // The help text is shown only while the list is empty.
                if (mediaList.isEmpty()) {
                    Spacer(Modifier.height(12.dp))
                    Text(
                        text = description,
                        color = MediaUploadLabelGray,
                        fontSize = 12.sp
                    )
                }
                // errorText is supplied by the caller and shown under the grid whenever it is not
                // null.
                if (errorText != null) {
                    Spacer(Modifier.height(8.dp))
                    Text(text = errorText, color = Color.Red, fontSize = 12.sp)
                }
            }
        }
    }

    // 来源选择弹窗（自动按类型展示可用项）
    if (showSourceDialog) {
        // Each option closes the dialog first and then starts its launcher; the launchers are null
        // in preview mode, so nothing starts there.
        MediaSourceDialog(
            allowImage = allowImage,
            allowVideo = allowVideo,
            onCapturePhoto = {
                showSourceDialog = false
                if (allowImage && !inEditMode) {
                    // cameraFile is assigned before the launch so the result callback can find the
                    // file. The camera writes to it through the FileProvider content URI.
                    cameraFile = MediaUtils.createImageFile(ctx)
                    val uri = FileProvider.getUriForFile(ctx, ctx.packageName + ".fileprovider", cameraFile!!)
                    cameraImageLauncher?.launch(uri)
                }
            },
            onRecordVideo = {
                showSourceDialog = false
                if (allowVideo && !inEditMode) {
                    cameraFile = MediaUtils.createVideoFile(ctx)
                    val uri = FileProvider.getUriForFile(ctx, ctx.packageName + ".fileprovider", cameraFile!!)
                    cameraVideoLauncher?.launch(uri)
                }
            },
            onPickFromGallery = {
                showSourceDialog = false
                if (!inEditMode) {
                    val mimeType = when {
                        allowImage && allowVideo -> "*/*"
                        allowImage -> "image/*"
                        allowVideo -> "video/*"
                        else -> "*/*"
                    }
                    // GetMultipleContents takes a MIME filter and returns every selected URI, or
                    // an empty list on cancel.
                    galleryLauncher?.launch(mimeType)
                }
            },
            onDismiss = { showSourceDialog = false }
        )
    }

    // 预览
    MediaPreviewDialog(info = previewMedia,
        visible = previewVisible,
        onDismiss = {
            previewVisible = false
            previewMedia = null
        })
}

/** 图片/视频选择来源弹窗 */
@Composable
private fun MediaSourceDialog(
    allowImage: Boolean,
    allowVideo: Boolean,
    onCapturePhoto: () -> Unit,
    onRecordVideo: () -> Unit,
    onPickFromGallery: () -> Unit,
    onDismiss: () -> Unit
) {
    // The 12dp rounded shape is used for the dialog container, passed as the shape argument below.
    val shape = RoundedCornerShape(12.dp)
    // The confirm slot is left empty; each option button triggers its own callback, and the caller
    // closes the dialog there.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {},
        dismissButton = {
            OutlinedButton(onClick = onDismiss, shape = androidx.compose.foundation.shape.RoundedCornerShape(6.dp)) {
                Text("取消")
            }
        },
        title = { Text("选择来源") },
        text = {
            Column(modifier = Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                // The photo button appears only when images are allowed and the video button only
                // when videos are allowed; the gallery button is always shown.
                if (allowImage) {
                    Button(
                        onClick = onCapturePhoto,
                        modifier = Modifier.fillMaxWidth(),
                        shape = androidx.compose.foundation.shape.RoundedCornerShape(8.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = GreenPrimary)
                    ) {
                        Text("拍照")
                    }
                    Spacer(Modifier.height(8.dp))
                }
                if (allowVideo) {
                    Button(
                        onClick = onRecordVideo,
                        modifier = Modifier.fillMaxWidth(),
                        shape = androidx.compose.foundation.shape.RoundedCornerShape(8.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = GreenPrimary)
                    ) {
                        Text("录像")
                    }
                    Spacer(Modifier.height(8.dp))
                }
                // The gallery entry is outlined to set it apart from the camera actions above it.
                OutlinedButton(
                    onClick = onPickFromGallery,
                    modifier = Modifier.fillMaxWidth(),
                    shape = androidx.compose.foundation.shape.RoundedCornerShape(8.dp)
                ) {
                    Text("从相册选择")
                }
            }
        },
        shape = shape
    )
}

/** 已选媒体缩略图：视频显示播放图标，上传中显示进度，可删除时右上角显示删除按钮 */
@Composable
private fun MediaItem(
    mediaInfo: MediaUtils.MediaInfo,
    isReadOnly: Boolean,
    isUploading: Boolean,
    uploadProgress: Int,
    onDelete: () -> Unit,
    onClick: () -> Unit
) {
    // The same shape clips the thumbnail and the upload overlay, so the darkened area keeps the
    // rounded corners.
    val shape = RoundedCornerShape(8.dp)
    Box(
        modifier = Modifier
            .size(80.dp)
            .clip(shape)
            .background(MediaUploadBackgroundGray)
            .clickable(onClick = onClick)
    ) {
        // Coil loads the thumbnail straight from the media URI with a crossfade. For videos it
        // asks for the frame at 1000 ms as the still image.
        var request = ImageRequest.Builder(LocalContext.current).data(mediaInfo.uri).crossfade(true)
        if (mediaInfo.type == MediaUtils.MediaType.VIDEO) {
            request = request.videoFrameMillis(1000L)
        }
        AsyncImage(
            model = request.build(),
            contentDescription = mediaInfo.fileName,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
        // The play icon is drawn over video thumbnails only, centred and tinted white.
        if (mediaInfo.type == MediaUtils.MediaType.VIDEO) {
            Icon(
                Icons.Default.PlayArrow,
                contentDescription = "视频",
                modifier = Modifier
                    .align(Alignment.Center)
                    .size(28.dp),
                tint = Color.White
            )
        }
        // While uploading, a half-transparent black layer covers the tile and shows the latest
        // percentage, starting at 0.
        if (isUploading) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.5f)),
                contentAlignment = Alignment.Center
            ) {
                Text(text = "$uploadProgress%", color = Color.White, fontSize = 12.sp)
            }
        }
        // The delete icon uses the same read-only and uploading checks as the delete handler, so
        // it is hidden whenever the handler would ignore a tap.
        if (!isReadOnly && !isUploading) {
            Icon(
                Icons.Default.Close,
                contentDescription = "删除",
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(4.dp)
                    .size(18.dp)
                    .background(Color.Black.copy(alpha = 0.5f), CircleShape)
                    .clickable(onClick = onDelete)
                    .padding(2.dp),
                tint = Color.White
            )
        }
    }
}

/** 添加媒体按钮 */
@Composable
private fun AddMediaButton(onClick: () -> Unit) {
    // The add button has the same 80dp size, corner radius and background as a media tile, so it
    // lines up with them in the FlowRow.
    Box(
        modifier = Modifier
            .size(80.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(MediaUploadBackgroundGray)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Icon(
            Icons.Default.Add,
            contentDescription = "添加图片/视频",
            modifier = Modifier.size(32.dp),
            tint = MediaUploadIconGray
        )
    }
}

/**
 * Renders the component with default arguments inside the app theme. In the preview tooling
 * inEditMode is true, so no launcher or OSS object is created.
 */
@Composable
fun MediaUploadComponentPreview() {
    ElectricAppTheme { MediaUploadComponent() }
}
