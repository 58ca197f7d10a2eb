/*
 * Records uploaded OSS files with the backend through UserService.syncOssFile and keeps a shared
 * map of files that already have server ids. saveFile runs under a Mutex, merges the caller's
 * localPathToUriMap into the shared syncedFileIds state and hands the work to syncUploadedOssFile.
 * It passes this repository along with fresh state holders built from its arguments. syncOssFile
 * builds the request, sends it, runs handleApiResponse and re-parses a successful payload into
 * SyncOssFileResponse. Exceptions and parse failures come back as ApiResult.Error.
 */
package com.coder.electricapp.api.repository

import android.content.Context
import android.util.Log
import androidx.compose.runtime.mutableStateOf
import com.coder.electricapp.api.ApiManager
import com.coder.electricapp.api.ApiResult
import com.coder.electricapp.api.handleApiResponse
import com.coder.electricapp.api.model.SyncOssFileRequest
import com.coder.electricapp.api.model.SyncOssFileResponse
import com.coder.electricapp.api.service.UserService
import com.coder.electricapp.components.form.media.MediaUtils
import com.coder.electricapp.components.form.media.syncUploadedOssFile
import com.google.gson.Gson
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * 用户OSS文件仓库
 * 处理OSS文件相关的网络请求
 */
class UserOssFileRepository private constructor(private val context: Context) {

    companion object {
        @Volatile
        private var instance: UserOssFileRepository? = null

        private const val TAG = "UserOssFileRepository"

        /**
         * Uses the same double-checked singleton as the login repository. Only the first caller's
         * context is used, and only its applicationContext.
         */
        fun getInstance(context: Context): UserOssFileRepository {
            return instance ?: synchronized(this) {
                instance ?: UserOssFileRepository(context.applicationContext).also { instance = it }
            }
        }
    }

    private val apiManager = ApiManager.getInstance(context)
    private val userService = apiManager.createService(UserService::class.java)
    private val gson = Gson()

    /** 已同步文件的id（key: uri_文件名），各次上传共用 */
    val syncedFileIds = mutableStateOf<Map<String, String>>(emptyMap())

    /** 同步逐个进行，已同步id的读改写不会互相覆盖 */
    private val syncLock = Mutex()

    /**
     * 上传成功后同步文件信息（syncOssFile），并回传列表中所有文件的id
     * uploadingCount 是本文件上传完成时的计数，而各文件同步完成的先后不定，所以只按列表中的文件是否都有id判断
     */
    suspend fun saveFile(
        id: String,
        mediaInfo: MediaUtils.MediaInfo,
        fileType: String,
        path: String,
        mediaKey: String,
        onOssFileIdsChanged: (List<String>) -> Unit,
        onOssFileSyncError: (String) -> Unit,
        localPathToUriMap: Map<String, String>,
        mediaList: List<MediaUtils.MediaInfo>,
        uploadingCount: Int,
        formValue: String,
        onFormValueChange: (String) -> Unit
    ) = syncLock.withLock {
        // The read and write of syncedFileIds happen under the lock, so concurrent saveFile calls
        // do not drop each other's entries. On a duplicate key, the value from localPathToUriMap
        // replaces the stored one.
        syncedFileIds.value = syncedFileIds.value + localPathToUriMap
        // The lock is held until syncUploadedOssFile returns, so any suspension inside it delays
        // the next saveFile. The mediaList, count and formValue holders are new for each call, so
        // changes made to them reach the caller only through the callbacks.
        syncUploadedOssFile(
            this, id, mediaInfo, fileType, path, mediaKey, onFormValueChange, onOssFileIdsChanged,
            onOssFileSyncError, syncedFileIds, mutableStateOf(mediaList), mutableStateOf(0),
            mutableStateOf(formValue)
        )
    }

    /**
     * 同步OSS文件
     * @param md5 MD5
     * @param fileName 文件名
     * @param fileType 文件类型
     * @param path 文件路径
     * @return ApiResult<SyncOssFileResponse> 返回同步结果
     */
    suspend fun syncOssFile(
        md5: String,
        fileName: String,
        fileType: String,
        path: String
    ): ApiResult<SyncOssFileResponse> {
        return try {
            val request = SyncOssFileRequest(
                md5 = md5,
                name = fileName,
                type = fileType,
                path = path
            )

            Log.d(TAG, "开始同步OSS文件")
            Log.d(TAG, "请求参数: md5=${md5}, fileName=${fileName}, fileType=${fileType}, path=${path}")

            val response = userService.syncOssFile(request)

            // 使用统一处理函数
            val result = handleApiResponse(
                response = response,
                successMessage = "OSS文件同步",
                errorMessage = "OSS文件同步失败",
                tag = TAG,
                context = context
            )

            // This when is used as an expression without an else branch, so Success and Error are
            // the only ApiResult cases the compiler accepts here.
            when (result) {
                is ApiResult.Success -> {
                    try {
                        // 转换为JSON字符串再解析为SyncOssFileResponse
                        val jsonString = gson.toJson(result.data)
                        // The Gson round trip converts the loosely typed success data into
                        // SyncOssFileResponse. A payload of the wrong shape throws and becomes the
                        // Error below.
                        val syncResponse = gson.fromJson(jsonString, SyncOssFileResponse::class.java)
                        ApiResult.Success(syncResponse)
                    } catch (e: Exception) {
                        Log.e(TAG, "解析OSS同步响应失败", e)
                        // As in quickLogin, a parse failure here turns a success into an Error.
                        ApiResult.Error("响应数据解析失败: ${e.message}")
                    }
                }
                is ApiResult.Error -> {
                    // A new Error is built that carries over only the message from
                    // handleApiResponse.
                    ApiResult.Error(result.message)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "OSS文件同步异常", e)
            // As in the login repository, a null exception message falls back to the generic
            // network-failure text.
            ApiResult.Error(e.message ?: "网络请求失败")
        }
    }
}
