/*
 * Submits one stored order request and drives two dialog flags from the result: confirmation is
 * hidden either way, and the success dialog opens only on success.
 */
package com.coder.electricapp.activity

import com.coder.electricapp.api.model.CreateOrderRequest
import com.coder.electricapp.api.model.CreateOrderResponse
import com.coder.electricapp.api.repository.ServiceOrderRepository

class OrderSubmitter(
    private val repository: ServiceOrderRepository,
    private val request: CreateOrderRequest,
    private val showOrderConfirmation: (Boolean) -> Unit,
    private val showSuccessDialog: (Boolean) -> Unit,
) {
    suspend fun submit() {
        // On failure the error text goes only to standard output; no callback passes it to the
        // caller.
        repository.createOrder(request = request, onSuccess = { response: CreateOrderResponse ->
            println("=== 订单提交成功 ===")
            println("订单ID: ${response.order_id}")
            println("响应消息: ${response.message}")
            showOrderConfirmation(false)
            showSuccessDialog(true)
        }, onError = { error ->
            println("=== 订单提交失败 ===")
            println("错误信息: $error")
            showOrderConfirmation(false)
        })
    }
}
