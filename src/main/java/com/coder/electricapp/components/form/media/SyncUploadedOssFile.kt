/*
 * Registers an already-uploaded file with the backend through the repository's sync call and
 * stores the returned id under this file's media key. It reports completion only once every
 * displayed media item has an id and no uploads are pending. The id map, display list, upload
 * count and form value live in shared Compose states, so a call's completion check also sees ids
 * saved by earlier calls.
 */
package com.coder.electricapp.components.form.media

import androidx.compose.runtime.MutableState
import com.coder.electricapp.api.ApiResult
import com.coder.electricapp.api.repository.UserOssFileRepository

suspend fun syncUploadedOssFile(
    ossFileRepository: UserOssFileRepository,
    md5: String,
    mediaInfo: MediaUtils.MediaInfo,
    fileType: String,
    path: String,
    mediaKey: String,
    onFormValueChange: (String) -> Unit,
    onOSSFileSyncSuccess: (List<String>) -> Unit,
    onOSSFileSyncError: (String) -> Unit,
    syncedFileIdsState: MutableState<Map<String, String>>,
    displayMediaListState: MutableState<List<MediaUtils.MediaInfo>>,
    uploadingCountState: MutableState<Int>,
    formValueState: MutableState<String>
) {
    // 调用sync-file接口
    val syncResult = ossFileRepository.syncOssFile(md5, mediaInfo.fileName, fileType, path)

    // The completion check further down finds ids by the key uri + "_" + fileName, so mediaKey
    // must be built the same way or this item never counts as synced.
    when (syncResult) {
        is ApiResult.Success -> {
            // A null response body gives an empty id, which still counts as a synced entry.
            val syncResponse = syncResult.data
            // 从返回内容中获取id字段
            val fileId = syncResponse?.id ?: ""

            // 保存fileId
            syncedFileIdsState.value = syncedFileIdsState.value + (mediaKey to fileId)
            println("=== OSS文件同步成功 ===")
            println("文件: ${mediaInfo.fileName}")
            println("文件ID: $fileId")

            // 从所有已同步的文件中获取fileId列表
            val allFileIds = displayMediaListState.value
                .mapNotNull { media ->
                    syncedFileIdsState.value[media.uri.toString() + "_" + media.fileName]
                }

            // 当所有文件都同步完成且没有正在上传的文件时，调用成功回调
            if (allFileIds.size == displayMediaListState.value.size && uploadingCountState.value == 0) {
                // 使用第一个fileId作为单个文件选择的值
                if (allFileIds.isNotEmpty()) {
                    // Only the first id goes into the form value: three synced files put just the
                    // first id in the form, while the success callback receives all three.
                    formValueState.value = allFileIds.first()
                    onFormValueChange(formValueState.value)
                }

                onOSSFileSyncSuccess(allFileIds)
            }
        }

        is ApiResult.Error -> {
            println("=== OSS文件同步失败 ===")
            println("文件: ${mediaInfo.fileName}")
            println("错误: ${syncResult.message}")
            // The file name prefixes the error, and no id is stored, so this file keeps the
            // completion check from passing.
            onOSSFileSyncError("${mediaInfo.fileName}: ${syncResult.message}")
        }
    }
}
