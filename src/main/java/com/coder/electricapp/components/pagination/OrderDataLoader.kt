/*
 * Loads one page of service orders filtered by a type key, turning the repository's callback-based
 * getOrderList into a suspend function. A coroutine on the IO dispatcher starts the request, and
 * whichever of onSuccess or onError runs resumes the waiting caller with a PaginationResult.
 * Cancelling the caller cancels that job. Cancellation exceptions are rethrown, and other
 * exceptions become an empty page with an error message.
 */
package com.coder.electricapp.components.pagination

import android.content.Context
import android.util.Log

import com.coder.electricapp.api.model.OrderItem
import com.coder.electricapp.api.repository.ServiceOrderRepository

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * 订单数据加载器
 * 用于处理不同类型订单的分页加载
 */
class OrderDataLoader(
    private val context: Context,
    internal val orderType: String = TYPE_ALL
) : PaginationDataLoader<OrderItem> {

    /**
     * Each loader builds its own repository from the given context.
     */
    private val repository = ServiceOrderRepository(context)

    companion object {
        private const val TAG = "OrderDataLoader"
        // These keys are passed unchanged as the type argument of getOrderList; TYPE_ALL is the
        // default for orderType.
        const val TYPE_ALL = "ALL"
        const val TYPE_PENDING_PAYMENT = "no_paid"
        const val TYPE_PENDING_REVIEW = "no_comment"
        const val TYPE_PENDING_SERVICE = "waiting"
        const val TYPE_PENDING_CONFIRM = "submit"
    }

    override suspend fun loadData(page: Int, pageSize: Int, lastId: Int): PaginationResult<OrderItem> {
        try {
            Log.d(TAG, "开始加载订单数据: page=$page, pageSize=$pageSize, lastId=$lastId, type=$orderType")

            // The caller stays suspended until one of the two callbacks resumes this continuation.
            return suspendCancellableCoroutine { continuation ->
                val job = CoroutineScope(Dispatchers.IO).launch {
                    // On success, hasMore needs an exactly full page: with pageSize 10, 10 orders
                    // give true and 9 give false. The empty lambda passed to resume does nothing
                    // if the continuation was already cancelled.
                    repository.getOrderList(
                        page = page,
                        limit = pageSize,
                        lastId = lastId,
                        type = orderType,
                        onSuccess = { response ->
                            Log.d(TAG, "订单数据加载成功，数据量: ${response.data.size}")
                            
                            // 添加详细的订单数据调试日志
                            Log.d(TAG, "API类型筛选: $orderType")
                            response.data.forEachIndexed { index, order ->
                                Log.d(TAG, "订单[$index]: ID=${order.id}, typeKey=${order.typeKey}, 故障=${order.faultInfo?.name ?: "未知"}")
                            }
                            
                            val hasMore = response.data.size == pageSize
                            val result = PaginationResult(
                                data = response.data,
                                hasMore = hasMore
                            )
                            continuation.resume(result) {}
                        },
                        onError = { errorMessage ->
                            Log.e(TAG, "订单数据加载失败: $errorMessage")
                            val result = PaginationResult<OrderItem>(
                                data = emptyList(),
                                hasMore = false,
                                error = errorMessage
                            )
                            continuation.resume(result) {}
                        }
                    )
                }
                // Ties the launched IO job to the waiting coroutine, so cancelling the load also
                // cancels the request job.
                continuation.invokeOnCancellation { job.cancel() }
            }
        } catch (e: CancellationException) {
            // Rethrown so that cancellation propagates to the caller and is not reported as a
            // failed page.
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "订单数据加载异常", e)
            // Any other failure ends paging with hasMore false and uses the exception message, or
            // the fallback text when the exception carries no message.
            return PaginationResult(
                data = emptyList(),
                hasMore = false,
                error = e.message ?: "加载失败"
            )
        }
    }
}
