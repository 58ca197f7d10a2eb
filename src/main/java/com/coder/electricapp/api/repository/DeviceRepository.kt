/*
 * Fetches meter and line-detection data from the device service and returns it as model classes.
 * Each call builds a request where one is needed, logs it, awaits the service, and then takes one
 * of two paths. Most calls pass the raw response to ApiResponse.handleApiResponse along with a
 * Gson transform. The paginated query checks the status itself and returns the parsed result or
 * null. Each transform serializes the untyped data back to JSON and parses it into the target
 * response class, and the callback methods send any thrown exception to onError.
 */
package com.coder.electricapp.api.repository

import android.content.Context
import android.util.Log
import com.coder.electricapp.api.ApiClient
import com.coder.electricapp.api.ApiResponse
import com.coder.electricapp.api.model.LineDetectionAllItem
import com.coder.electricapp.api.model.LineDetectionAllResponse
import com.coder.electricapp.api.model.LineDetectionItem
import com.coder.electricapp.api.model.LineDetectionRequest
import com.coder.electricapp.api.model.LineDetectionResponse
import com.coder.electricapp.api.model.LineDetectionSearchParams
import com.coder.electricapp.api.model.MeterDataResponse
import com.coder.electricapp.api.model.MeterDetailRequest
import com.coder.electricapp.api.model.MeterDetailResponse
import com.coder.electricapp.api.model.MeterItem
import com.coder.electricapp.api.service.DeviceService
import com.google.gson.Gson
import retrofit2.Response

/**
 * 设备数据仓库类
 */
class DeviceRepository(private val context: Context) {
    /**
     * Built once per repository from the shared ApiClient for this context, and every method below
     * sends its call through it.
     */
    private val deviceService =
        ApiClient.getInstance(context).createService(DeviceService::class.java)
    /**
     * This one Gson instance serves both the request logging and the JSON round-trips that turn
     * untyped response data into model classes.
     */
    private val gson = Gson()

    /**
     * 获取电表数据
     * @param onSuccess 成功回调，返回电表数据列表
     * @param onError 失败回调，返回错误信息
     */
    suspend fun getMeterData(
        onSuccess: (List<MeterItem>) -> Unit,
        onError: (String) -> Unit
    ) {
        try {
            val response = deviceService.getMeterData()
            Log.d("DeviceRepository", "获取电表数据响应: ${response.body()}")

            // The cast lets one generic handler accept this endpoint's response, and the transform
            // restores the type. The onSuccess lambda receives a MeterDataResponse and forwards
            // only its items list.
            ApiResponse.handleApiResponse(
                response = response as Response<ApiResponse<Any>>,
                onSuccess = { data: MeterDataResponse ->
                    onSuccess(data.items)
                },
                onError = onError,
                transform = { originalData ->
                    val jsonString = gson.toJson(originalData)
                    gson.fromJson(jsonString, MeterDataResponse::class.java)
                }
            )
        } catch (e: Exception) {
            // Reached on any exception thrown in the try, including one from the handler, the
            // transform or the caller's own onSuccess. In that last case the caller gets onError
            // after onSuccess has already run.
            Log.e("DeviceRepository", "获取电表数据失败", e)
            // A null exception message falls back to the fixed network-failure text, so onError
            // receives a non-null string here.
            onError(e.message ?: "网络请求失败")
        }
    }

    /**
     * 获取电表详情
     * @param uniqueId 电表唯一标识
     * @param onSuccess 成功回调，返回电表详情
     * @param onError 失败回调，返回错误信息
     */
    suspend fun getMeterDetail(
        uniqueId: String,
        onSuccess: (MeterDetailResponse) -> Unit,
        onError: (String) -> Unit
    ) {
        try {
            // The identifier is wrapped in a MeterDetailRequest, which is also what gets logged as
            // JSON on the next line.
            val request = MeterDetailRequest(uniqueId = uniqueId)
            Log.d("DeviceRepository", "获取电表详情请求: ${gson.toJson(request)}")

            val response = deviceService.getMeterDetail(request)
            Log.d("DeviceRepository", "获取电表详情响应: ${response.body()}")

            // Unlike the list calls, this forwards the whole MeterDetailResponse rather than one
            // field of it.
            ApiResponse.handleApiResponse(
                response = response as Response<ApiResponse<Any>>,
                onSuccess = { data: MeterDetailResponse ->
                    onSuccess(data)
                },
                onError = onError,
                transform = { originalData ->
                    gson.fromJson(gson.toJson(originalData), MeterDetailResponse::class.java)
                }
            )
        } catch (e: Exception) {
            Log.e("DeviceRepository", "获取电表详情失败", e)
            onError(e.message ?: "网络请求失败")
        }
    }

    /**
     * 获取线路检测数据
     * @param onSuccess 成功回调，返回线路检测数据列表
     * @param onError 失败回调，返回错误信息
     */
    suspend fun getLineDetectionData(
        onSuccess: (List<LineDetectionItem>) -> Unit,
        onError: (String) -> Unit
    ) {
        try {
            // This always requests only page 1 with 10 items of the user's lines, unfiltered.
            // Other pages or ids go through getLineDetectionDataPaginated.
            val request = LineDetectionRequest(
                page = 1,
                limit = 10,
                search = LineDetectionSearchParams(uniqueIds = emptyList())
            )
            Log.d("DeviceRepository", "获取线路检测数据请求: ${gson.toJson(request)}")

            // This uses the same service call as getLineDetectionDataPaginated; only the fixed
            // request differs.
            val response = deviceService.getLineDetection(request)
            Log.d("DeviceRepository", "获取线路检测数据响应: ${response.body()}")

            // If the handler delivers data, the item count is logged and the list is forwarded
            // as-is, so an empty items list still reaches onSuccess.
            ApiResponse.handleApiResponse(
                response = response as Response<ApiResponse<Any>>,
                onSuccess = { data: LineDetectionResponse ->
                    Log.d("DeviceRepository", "线路检测数据解析成功，共${data.items.size}条数据")
                    onSuccess(data.items)
                },
                onError = onError,
                transform = { originalData ->
                    val jsonString = gson.toJson(originalData)
                    Log.d("DeviceRepository", "转换前的原始数据: $jsonString")
                    gson.fromJson(jsonString, LineDetectionResponse::class.java)
                }
            )
        } catch (e: Exception) {
            Log.e("DeviceRepository", "获取线路检测数据失败", e)
            onError(e.message ?: "网络请求失败")
        }
    }

    /**
     * 获取分页线路检测数据
     * @param page 页码
     * @param limit 每页数量
     * @param lastId 上一页最后一条数据的ID
     * @param uniqueIds 搜索的唯一标识列表
     * @return 线路检测数据响应，失败时返回null
     */
    suspend fun getLineDetectionDataPaginated(
        page: Int,
        limit: Int,
        lastId: Int,
        uniqueIds: List<String> = emptyList()
    ): LineDetectionResponse? {
        try {
            // With the default empty uniqueIds this sends the same search object that
            // getLineDetectionData sends.
            val searchParams = LineDetectionSearchParams(uniqueIds = uniqueIds)
            val request = LineDetectionRequest(
                page = page,
                limit = limit,
                search = searchParams
            )
            Log.d("DeviceRepository", "获取分页线路检测数据请求: ${gson.toJson(request)}")

            val response = deviceService.getLineDetection(request)
            Log.d("DeviceRepository", "获取分页线路检测数据响应: ${response.body()}")

            // Success requires both an HTTP 2xx status and a body code of 200. For example, HTTP
            // 200 with body code 500, or a null body, goes to the else branch and returns null.
            if (response.isSuccessful && response.body()?.code == 200) {
                // The !! cannot throw here because the check above passes only when body() is
                // non-null.
                val apiResponse = response.body()!!
                // 转换数据格式
                val jsonString = gson.toJson(apiResponse.data)
                Log.d("DeviceRepository", "分页数据转换前的原始数据: $jsonString")
                // Gson returns null when the data serializes to JSON null, and the nullable return
                // type allows that.
                return gson.fromJson(jsonString, LineDetectionResponse::class.java)
            } else {
                Log.e("DeviceRepository", "获取分页线路检测数据失败: ${response.message()}")
                // Null is the only failure signal, so the caller cannot tell an HTTP error from a
                // non-200 body code or an exception.
                return null
            }
        } catch (e: Exception) {
            Log.e("DeviceRepository", "获取分页线路检测数据异常", e)
            // Exceptions, including Gson parse errors, are turned into null rather than thrown to
            // the caller.
            return null
        }
    }


    /**
     * 获取所有线路检测列表
     * @param onSuccess 成功回调，返回所有线路检测数据列表
     * @param onError 失败回调，返回错误信息
     */
    suspend fun getAllLineDetectionList(
        onSuccess: (List<LineDetectionAllItem>) -> Unit,
        onError: (String) -> Unit
    ) {
        try {
            Log.d("DeviceRepository", "开始获取所有线路检测列表")

            // No request object is built; the list call takes no paging or search parameters.
            val response = deviceService.getLineDetectionAll()
            Log.d("DeviceRepository", "获取所有线路检测列表响应: ${response.body()}")

            // This follows the same pattern as getLineDetectionData, but parses into
            // LineDetectionAllResponse and forwards its items.
            ApiResponse.handleApiResponse(
                response = response as Response<ApiResponse<Any>>,
                onSuccess = { data: LineDetectionAllResponse ->
                    Log.d("DeviceRepository", "所有线路检测列表解析成功，共${data.items.size}条数据")
                    onSuccess(data.items)
                },
                onError = onError,
                transform = { originalData ->
                    val jsonString = gson.toJson(originalData)
                    Log.d("DeviceRepository", "所有线路列表转换前的原始数据: $jsonString")
                    gson.fromJson(jsonString, LineDetectionAllResponse::class.java)
                }
            )
        } catch (e: Exception) {
            Log.e("DeviceRepository", "获取所有线路检测列表失败", e)
            onError(e.message ?: "网络请求失败")
        }
    }
}
