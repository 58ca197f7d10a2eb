/*
 * Turns the alert repository's callback-style request into a suspend call for the pagination
 * loader, filtered by the faultId given at construction (0 by default). The caller suspends until
 * onSuccess or onError resumes it with a PaginationResult.
 */
package com.coder.electricapp.components.pagination

import android.content.Context

import com.coder.electricapp.api.model.AlertItem
import com.coder.electricapp.api.repository.AlertRepository

import kotlin.coroutines.resume

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

class AlertDataLoader(
    private val context: Context,
    private val faultId: Int = 0
) : PaginationDataLoader<AlertItem> {
    
    private val alertRepository = AlertRepository(context)
    
    override suspend fun loadData(page: Int, pageSize: Int, lastId: Int): PaginationResult<AlertItem> {
        // The repository call runs in a new IO scope with its own job, so cancelling the suspended
        // caller does not cancel that launched request.
        return suspendCancellableCoroutine { continuation ->
            CoroutineScope(Dispatchers.IO).launch {
                alertRepository.getAlertData(
                    page = page,
                    limit = pageSize,
                    lastId = lastId,
                    faultId = faultId,
                    onSuccess = { data ->
                        val result = PaginationResult(
                            data = data,
                            hasMore = data.size == pageSize, // 简单判断是否还有更多数据
                            error = null
                        )
                        continuation.resume(result)
                    },
                    onError = { error ->
                        val result = PaginationResult<AlertItem>(
                            data = emptyList(),
                            hasMore = false,
                            error = error
                        )
                        continuation.resume(result)
                    }
                )
            }
        }
    }
}
