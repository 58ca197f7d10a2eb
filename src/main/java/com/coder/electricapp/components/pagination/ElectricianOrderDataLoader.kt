/*
 * Turns a callback-based repository request into a suspending loadData. The function suspends on a
 * cancellable continuation, starts the request on a new IO-dispatcher scope, and resumes from the
 * success callback, the error callback or the catch block. Each of these three paths produces a
 * PaginationResult, so a failure reaches the caller as an error message with empty data and
 * hasMore false.
 */
package com.coder.electricapp.components.pagination

import android.content.Context
import android.util.Log

import com.coder.electricapp.api.model.ElectricianOrderItem
import com.coder.electricapp.api.repository.ServiceOrderRepository

import kotlin.coroutines.resume

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * 电工工单数据加载器
 * 
 * 实现 PaginationDataLoader 接口，用于加载电工工单分页数据
 */
class ElectricianOrderDataLoader(
    private val context: Context,
    private val orderType: String = "ALL"
) : PaginationDataLoader<ElectricianOrderItem> {
    
    /**
     * Created once for each loader from its context, so every page request from this loader uses
     * the same repository instance.
     */
    private val serviceOrderRepository = ServiceOrderRepository(context)
    
    override suspend fun loadData(page: Int, pageSize: Int, lastId: Int): PaginationResult<ElectricianOrderItem> {
        Log.d("ElectricianOrderDataLoader", "Loading data: page=$page, pageSize=$pageSize, lastId=$lastId, type=$orderType")
        
        // The launched job runs in its own new scope rather than as a child of the caller, so
        // cancelling the caller does not cancel the request already running.
        return suspendCancellableCoroutine { continuation ->
            // 在协程作用域中执行异步操作
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    // hasMore is worked out from the number of orders returned. With a pageSize of
                    // 20, 20 orders give true and 7 give false, so a final page that happens to be
                    // full still reports true.
                    serviceOrderRepository.getElectricianOrderList(
                        page = page, 
                        limit = pageSize, 
                        lastId = lastId,
                        type = orderType,
                        onSuccess = { response ->
                            val orders = response.data
                            Log.d("ElectricianOrderDataLoader", "Load success: got ${orders.size} orders")
                            continuation.resume(PaginationResult(
                                data = orders,
                                hasMore = orders.size >= pageSize
                            ))
                        },
                        onError = { error ->
                            Log.e("ElectricianOrderDataLoader", "Load failed: $error")
                            continuation.resume(PaginationResult(
                                data = emptyList(),
                                hasMore = false,
                                error = error
                            ))
                        }
                    )
                } catch (e: Exception) {
                    // Handles exceptions thrown while getElectricianOrderList runs on this
                    // coroutine. Errors passed to onError are handled by that callback instead.
                    Log.e("ElectricianOrderDataLoader", "Exception: ${e.message}", e)
                    continuation.resume(PaginationResult(
                        data = emptyList(),
                        hasMore = false,
                        error = e.message ?: "加载失败"
                    ))
                }
            }
        }
    }
}
