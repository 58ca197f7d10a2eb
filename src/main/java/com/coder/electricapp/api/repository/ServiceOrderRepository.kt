/*
 * Wraps service-order endpoints in suspend functions that each build or take a request object,
 * call the lazily created ServiceOrderService, and pass the response through handleApiResponse. A
 * Success result has its data written to JSON with Gson and read back as the endpoint's own
 * response type before onSuccess receives it. An Error result or a thrown exception reaches
 * onError as a message string, and coroutine cancellation is rethrown rather than reported. The
 * first five methods substitute a default response when decoding yields null, while
 * getOrderDetail, getFaultGoodsInfo and getFinishInfo report that case through onError instead.
 */
package com.coder.electricapp.api.repository

import android.content.Context
import android.util.Log
import com.coder.electricapp.api.ApiClient
import com.coder.electricapp.api.ApiResult
import com.coder.electricapp.api.handleApiResponse
import com.coder.electricapp.api.model.CreateOrderRequest
import com.coder.electricapp.api.model.CreateOrderResponse
import com.coder.electricapp.api.model.ElectricianOrderListRequest
import com.coder.electricapp.api.model.ElectricianOrderListResponse
import com.coder.electricapp.api.model.ElectricianOrderListSearch
import com.coder.electricapp.api.model.FaultGoodsInfoRequest
import com.coder.electricapp.api.model.FaultGoodsInfoResponse
import com.coder.electricapp.api.model.FinishInfoRequest
import com.coder.electricapp.api.model.FinishInfoResponse
import com.coder.electricapp.api.model.OrderActionsParams
import com.coder.electricapp.api.model.OrderActionsRequest
import com.coder.electricapp.api.model.OrderActionsResponse
import com.coder.electricapp.api.model.OrderDetailRequest
import com.coder.electricapp.api.model.OrderDetailResponse
import com.coder.electricapp.api.model.OrderListRequest
import com.coder.electricapp.api.model.OrderListResponse
import com.coder.electricapp.api.model.OrderListSearch
import com.coder.electricapp.api.model.OrderTypesRequest
import com.coder.electricapp.api.model.OrderTypesResponse
import com.coder.electricapp.api.service.ServiceOrderService
import com.google.gson.Gson
import kotlin.coroutines.cancellation.CancellationException

/**
 * 服务订单仓库类
 * 统一处理服务订单相关的数据操作
 */
class ServiceOrderRepository(private val context: Context) {

    /**
     * 懒加载创建ServiceOrderService
     */
    private val orderService: ServiceOrderService by lazy {
        // Built on the first call of any method, then reused by every later call on this
        // repository; Kotlin's default lazy is synchronized, so concurrent first calls still
        // create a single service.
        ApiClient.getInstance(context).createService(ServiceOrderService::class.java)
    }

    /**
     * 创建维修订单
     * @param request 创建订单请求参数
     * @param onSuccess 成功回调
     * @param onError 失败回调
     */
    suspend fun createOrder(
        request: CreateOrderRequest,
        onSuccess: (CreateOrderResponse) -> Unit,
        onError: (String) -> Unit
    ) {
        try {
            Log.d("ServiceOrderRepository", "开始创建订单: $request")

            // Any exception from here on but a cancellation, including one thrown inside onSuccess,
            // ends in the catch below and reaches onError. So a caller can see both callbacks fire
            // for one request.
            val response = orderService.createOrder(request)
            // handleApiResponse turns the raw response into an ApiResult; the two strings and the
            // tag passed here are labels for this operation, and only the Success and Error cases
            // are matched.
            when (val result = handleApiResponse(response, "创建订单", "创建订单失败", "ServiceOrderRepository", context = context)) {
                is ApiResult.Success -> {
                    val gson = Gson()
                    // Gson round trip: result.data is written out as JSON and read back as
                    // CreateOrderResponse, which turns whatever object handleApiResponse put in
                    // data into the typed response; a new Gson is made on each call.
                    val jsonString = gson.toJson(result.data)
                    // If the data serializes to the JSON literal null, fromJson returns null, so a
                    // default CreateOrderResponse is passed to onSuccess instead of failing.
                    val orderResponse = gson.fromJson(jsonString, CreateOrderResponse::class.java)
                        ?: CreateOrderResponse()

                    Log.d("ServiceOrderRepository", "订单创建成功")
                    onSuccess(orderResponse)
                }
                is ApiResult.Error -> onError(result.message)
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown, and it has to be caught before Exception, which it
            // subclasses; otherwise a cancelled coroutine would be reported through onError and
            // this function would return normally instead of propagating the cancellation.
            throw e
        } catch (e: Exception) {
            // Thrown failures, such as a failed service call or a decoding exception, are reported
            // with this prefix plus the exception message, which prints as null when the exception
            // carries none.
            val errorMessage = "创建订单异常: ${e.message}"
            Log.e("ServiceOrderRepository", errorMessage, e)
            onError(errorMessage)
        }
    }

    /**
     * 获取订单列表
     * @param page 当前页数
     * @param limit 每页信息条数
     * @param lastId 上次加载的最后一条数据ID
     * @param type 通过什么状态查找
     * @param onSuccess 成功回调
     * @param onError 失败回调
     */
    suspend fun getOrderList(
        page: Int,
        limit: Int,
        lastId: Int,
        type: String,
        onSuccess: (OrderListResponse) -> Unit,
        onError: (String) -> Unit
    ) {
        try {
            Log.d("ServiceOrderRepository", "开始获取订单列表")
            Log.d("ServiceOrderRepository", "请求参数: page=$page, limit=$limit, lastId=$lastId, type=$type")

            // lastId and type travel inside the search object while page and limit sit at the top
            // level; for example, page=2, limit=10 and lastId=57 give OrderListRequest(page=2,
            // limit=10, search=OrderListSearch(id=57, type=type)).
            val search = OrderListSearch(id = lastId, type = type)
            val request = OrderListRequest(page = page, limit = limit, search = search)
            val response = orderService.getOrderList(request)
            when (val result = handleApiResponse(response, "获取订单列表", "获取订单列表失败", "ServiceOrderRepository", context = context)) {
                is ApiResult.Success -> {
                    val gson = Gson()
                    val jsonString = gson.toJson(result.data)
                    // A null decode falls back to an empty list, so the size logged below is 0 and
                    // onSuccess still fires with an empty result rather than none.
                    val orderListResponse = gson.fromJson(jsonString, OrderListResponse::class.java)
                        ?: OrderListResponse(emptyList())

                    Log.d("ServiceOrderRepository", "获取订单列表成功，数据量: ${orderListResponse.data.size}")
                    onSuccess(orderListResponse)
                }
                is ApiResult.Error -> onError(result.message)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            val errorMessage = "获取订单列表异常: ${e.message}"
            Log.e("ServiceOrderRepository", errorMessage, e)
            onError(errorMessage)
        }
    }

    /**
     * 获取电工订单列表
     * @param page 当前页数
     * @param limit 每页信息数
     * @param lastId 上次加载的最后一条数据ID
     * @param type 通过什么来搜索
     * @param onSuccess 成功回调
     * @param onError 失败回调
     */
    suspend fun getElectricianOrderList(
        page: Int,
        limit: Int,
        lastId: Int,
        type: String,
        onSuccess: (ElectricianOrderListResponse) -> Unit,
        onError: (String) -> Unit
    ) {
        try {
            Log.d("ServiceOrderRepository", "开始获取电工订单列表")
            Log.d("ServiceOrderRepository", "请求参数: page=$page, limit=$limit, lastId=$lastId, type=$type")

            // Same shape as getOrderList, but with the electrician request and search types, sent
            // to the service's getElectricianOrderList.
            val search = ElectricianOrderListSearch(id = lastId, type = type)
            val request = ElectricianOrderListRequest(page = page, limit = limit, search = search)
            val response = orderService.getElectricianOrderList(request)
            when (val result = handleApiResponse(response, "获取电工订单列表", "获取电工订单列表失败", "ServiceOrderRepository", context = context)) {
                is ApiResult.Success -> {
                    val gson = Gson()
                    val jsonString = gson.toJson(result.data)
                    // Decoded the same way as the user list; a null result becomes an
                    // ElectricianOrderListResponse with an empty list, so the size logged below is
                    // 0.
                    val electricianOrderListResponse = gson.fromJson(jsonString, ElectricianOrderListResponse::class.java)
                        ?: ElectricianOrderListResponse(emptyList())

                    Log.d("ServiceOrderRepository", "获取电工订单列表成功，数据量: ${electricianOrderListResponse.data.size}")
                    onSuccess(electricianOrderListResponse)
                }
                is ApiResult.Error -> onError(result.message)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            val errorMessage = "获取电工订单列表异常: ${e.message}"
            Log.e("ServiceOrderRepository", errorMessage, e)
            onError(errorMessage)
        }
    }

    /**
     * 获取单据的种类
     * @param count 请求参数count
     * @param onSuccess 成功回调
     * @param onError 失败回调
     */
    suspend fun getOrderTypes(
        count: Int,
        onSuccess: (OrderTypesResponse) -> Unit,
        onError: (String) -> Unit
    ) {
        try {
            Log.d("ServiceOrderRepository", "开始获取订单类型列表")
            Log.d("ServiceOrderRepository", "请求参数: count=$count")

            // count is the only request field and is sent exactly as given, with no range check
            // here.
            val request = OrderTypesRequest(count = count)
            val response = orderService.getOrderTypes(request)
            when (val result = handleApiResponse(response, "获取订单类型列表", "获取订单类型列表失败", "ServiceOrderRepository", context = context)) {
                is ApiResult.Success -> {
                    val gson = Gson()
                    val jsonString = gson.toJson(result.data)
                    // Both lists default to empty on a null decode, so the log line below prints 0
                    // for both the user and the ec counts.
                    val orderTypesResponse = gson.fromJson(jsonString, OrderTypesResponse::class.java)
                        ?: OrderTypesResponse(emptyList(), emptyList())

                    Log.d("ServiceOrderRepository", "获取订单类型列表成功，用户类型数量: ${orderTypesResponse.user.size}, 电工类型数量: ${orderTypesResponse.ec.size}")
                    onSuccess(orderTypesResponse)
                }
                is ApiResult.Error -> onError(result.message)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            val errorMessage = "获取订单类型列表异常: ${e.message}"
            Log.e("ServiceOrderRepository", errorMessage, e)
            onError(errorMessage)
        }
    }

    /**
     * 订单操作
     * @param method 订单操作的接口类型
     * @param params 订单操作的参数
     * @param onSuccess 成功回调
     * @param onError 失败回调
     */
    suspend fun orderActions(
        method: String,
        params: OrderActionsParams,
        onSuccess: (OrderActionsResponse) -> Unit,
        onError: (String) -> Unit
    ) {
        try {
            Log.d("ServiceOrderRepository", "开始执行订单操作")
            Log.d("ServiceOrderRepository", "请求参数: method=$method, params=$params")

            // method selects the action and params carries its arguments; both go in one
            // OrderActionsRequest to a single service endpoint, so every kind of action shares
            // this path.
            val request = OrderActionsRequest(method = method, params = params)
            val response = orderService.orderActions(request)
            when (val result = handleApiResponse(response, "订单操作", "订单操作失败", "ServiceOrderRepository", context = context)) {
                is ApiResult.Success -> {
                    val gson = Gson()
                    val jsonString = gson.toJson(result.data)
                    // A null decode yields a default OrderActionsResponse, so onSuccess still
                    // fires when the data serializes to null.
                    val orderActionsResponse = gson.fromJson(jsonString, OrderActionsResponse::class.java)
                        ?: OrderActionsResponse()

                    Log.d("ServiceOrderRepository", "订单操作成功")
                    onSuccess(orderActionsResponse)
                }
                is ApiResult.Error -> onError(result.message)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            val errorMessage = "订单操作异常: ${e.message}"
            Log.e("ServiceOrderRepository", errorMessage, e)
            onError(errorMessage)
        }
    }

    /**
     * 获取订单详情信息
     * @param orderId 订单id
     * @param onSuccess 成功回调
     * @param onError 失败回调
     */
    suspend fun getOrderDetail(
        orderId: Int,
        onSuccess: (OrderDetailResponse) -> Unit,
        onError: (String) -> Unit
    ) {
        try {
            Log.d("ServiceOrderRepository", "开始获取订单详情")
            Log.d("ServiceOrderRepository", "请求参数: orderId=$orderId")

            // The order id is sent as the request's id field.
            val request = OrderDetailRequest(id = orderId)
            val response = orderService.getOrderDetail(request)
            when (val apiResult = handleApiResponse(response, "获取订单详情", "获取订单详情失败", "ServiceOrderRepository", context = context)) {
                is ApiResult.Success -> {
                    // This inner try separates conversion failures from request failures: anything
                    // thrown while re-encoding, decoding or inside onSuccess is reported with the
                    // conversion-failure text, while exceptions from the service call reach the
                    // outer catch.
                    try {
                        val gson = Gson()
                        val jsonString = gson.toJson(apiResult.data)
                        val detailResponse = gson.fromJson(jsonString, OrderDetailResponse::class.java)

                        // Unlike the first five methods, a null decode is not replaced with a
                        // default; it goes to onError, so onSuccess only ever receives a decoded
                        // object.
                        if (detailResponse != null) {
                            Log.d("ServiceOrderRepository", "获取订单详情成功: $detailResponse")
                            onSuccess(detailResponse)
                        } else {
                            Log.e("ServiceOrderRepository", "订单详情数据解析失败")
                            onError("数据解析失败")
                        }
                    } catch (e: Exception) {
                        Log.e("ServiceOrderRepository", "订单详情数据转换失败", e)
                        onError("数据转换失败: ${e.message}")
                    }
                }
                is ApiResult.Error -> {
                    Log.e("ServiceOrderRepository", "获取订单详情失败: ${apiResult.message}")
                    onError(apiResult.message)
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e("ServiceOrderRepository", "获取订单详情失败", e)
            // Here the raw exception message is passed without a prefix; when it is null, the
            // fixed network-failure text is used instead.
            onError(e.message ?: "网络请求失败")
        }
    }

    /**
     * 获取故障媒体与配件信息
     * @param orderId 订单id
     * @param onSuccess 成功回调
     * @param onError 失败回调
     */
    suspend fun getFaultGoodsInfo(
        orderId: Int,
        onSuccess: (FaultGoodsInfoResponse) -> Unit,
        onError: (String) -> Unit
    ) {
        try {
            Log.d("ServiceOrderRepository", "开始获取故障媒体与配件信息, orderId=$orderId")

            val request = FaultGoodsInfoRequest(id = orderId)
            val response = orderService.getFaultGoodsInfo(request)
            when (val result = handleApiResponse(response, "获取故障媒体与配件信息", "获取故障媒体与配件信息失败", "ServiceOrderRepository", context = context)) {
                is ApiResult.Success -> {
                    try {
                        val gson = Gson()
                        val jsonString = gson.toJson(result.data)
                        val respData = gson.fromJson(jsonString, FaultGoodsInfoResponse::class.java)

                        // As in getOrderDetail, a null decode goes to onError rather than being
                        // replaced by a default object; unlike there, nothing is logged on this
                        // branch or on success.
                        if (respData != null) {
                            onSuccess(respData)
                        } else {
                            onError("数据解析失败")
                        }
                    } catch (e: Exception) {
                        // Exceptions from decoding and from onSuccess end here and never reach the
                        // outer catch, so they carry the conversion-failure text.
                        Log.e("ServiceOrderRepository", "故障媒体数据转换失败", e)
                        onError("数据转换失败: ${e.message}")
                    }
                }
                is ApiResult.Error -> onError(result.message)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e("ServiceOrderRepository", "获取故障媒体与配件信息失败", e)
            onError(e.message ?: "网络请求失败")
        }
    }

    /**
     * 获取订单维修完成记录
     * @param orderId 订单id
     * @param onSuccess 成功回调
     * @param onError 失败回调
     */
    suspend fun getFinishInfo(
        orderId: Int,
        onSuccess: (FinishInfoResponse) -> Unit,
        onError: (String) -> Unit
    ) {
        try {
            Log.d("ServiceOrderRepository", "开始获取维修完成记录, orderId=$orderId")

            // Same request shape as the fault-goods call: only the order id is sent.
            val request = FinishInfoRequest(id = orderId)
            val response = orderService.getFinishInfo(request)
            when (val result = handleApiResponse(response, "获取维修完成记录", "获取维修完成记录失败", "ServiceOrderRepository", context = context)) {
                is ApiResult.Success -> {
                    try {
                        val gson = Gson()
                        val jsonString = gson.toJson(result.data)
                        val respData = gson.fromJson(jsonString, FinishInfoResponse::class.java)

                        // A null decode and a conversion exception are handled exactly as in
                        // getFaultGoodsInfo, and each leads to a single onError call.
                        if (respData != null) {
                            onSuccess(respData)
                        } else {
                            onError("数据解析失败")
                        }
                    } catch (e: Exception) {
                        Log.e("ServiceOrderRepository", "完成记录数据转换失败", e)
                        onError("数据转换失败: ${e.message}")
                    }
                }
                is ApiResult.Error -> onError(result.message)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e("ServiceOrderRepository", "获取维修完成记录失败", e)
            // Outer failures, such as the service call throwing, pass the exception message alone,
            // or the fixed fallback text when the message is null.
            onError(e.message ?: "网络请求失败")
        }
    }
}
