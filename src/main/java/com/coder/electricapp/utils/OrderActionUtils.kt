/*
 * Turns a button's method name and parameter list into an order-action request, sends it through
 * ServiceOrderRepository, and maps those method names to Chinese labels. createOrderActionParams
 * builds the OrderActionsParams that executeOrderAction then passes on. It copies a value from
 * OrderActionAdditionalParams only when the button's parameter list names that field.
 * executeOrderAction returns at once, and the result reaches the caller later through onSuccess or
 * onError after being logged. The object keeps no state between calls.
 */
package com.coder.electricapp.utils

import android.content.Context
import android.util.Log

import com.coder.electricapp.api.model.OrderActionGoods
import com.coder.electricapp.api.model.OrderActionsParams
import com.coder.electricapp.api.model.OrderActionsResponse
import com.coder.electricapp.api.repository.ServiceOrderRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 订单操作工具类
 * 用于执行各种订单操作
 */
object OrderActionUtils {
    
    /**
     * 执行订单操作
     * 
     * @param context 上下文
     * @param method 操作方法（如：accept, quote, start, finish等）
     * @param params 操作参数
     * @param onSuccess 操作成功回调
     * @param onError 操作失败回调
     */
    fun executeOrderAction(
        context: Context,
        method: String,
        params: OrderActionsParams,
        onSuccess: (OrderActionsResponse) -> Unit = {},
        onError: (String) -> Unit = {}
    ) {
        // A new repository is built from the given context on every call; nothing is cached here.
        val repository = ServiceOrderRepository(context)
        
        // Each call starts a coroutine in its own new scope on the main dispatcher, so the
        // function returns before the request finishes. The outcome reaches the caller only
        // through the callbacks.
        CoroutineScope(Dispatchers.Main).launch {
            // 回调前先记录操作结果日志
            repository.orderActions(
                method,
                params,
                { response ->
                    Log.d("OrderActionUtils", "订单操作成功: $response")
                    onSuccess(response)
                },
                { error ->
                    Log.e("OrderActionUtils", "订单操作失败: $error")
                    onError(error)
                }
            )
        }
    }
    
    /**
     * 创建订单操作参数
     * 
     * @param buttonMethod 按钮方法
     * @param buttonParams 按钮参数列表
     * @param orderId 订单ID
     * @param additionalParams 额外参数
     * @return 构建好的订单操作参数
     */
    fun createOrderActionParams(
        buttonMethod: String,
        buttonParams: List<String>,
        orderId: Int,
        additionalParams: OrderActionAdditionalParams = OrderActionAdditionalParams()
    ): OrderActionsParams {
        Log.d("OrderActionUtils", "创建订单操作参数: method=$buttonMethod, params=$buttonParams")
        
        // A field is filled only when buttonParams lists its name; otherwise it is null even if
        // additionalParams holds a value. The three comment fields also accept camelCase names.
        // Example: buttonParams = ["lat", "commentRemark"] with lat 30.5 and no remark gives lat =
        // 30.5, lng = null and comment_remark = "", because a requested but missing remark becomes
        // an empty string.
        return OrderActionsParams(
            order_id = orderId,
            lat = if (buttonParams.contains("lat")) additionalParams.lat else null,
            lng = if (buttonParams.contains("lng")) additionalParams.lng else null,
            goods = if (buttonParams.contains("goods")) additionalParams.goods else null,
            images = if (buttonParams.contains("images")) additionalParams.images else null,
            videos = if (buttonParams.contains("videos")) additionalParams.videos else null,
            comment_star = if (buttonParams.contains("comment_star") || buttonParams.contains("commentStar")) additionalParams.commentStar else null,
            comment_items = if (buttonParams.contains("comment_items") || buttonParams.contains("commentItems")) additionalParams.commentItems else null,
            comment_remark = if (buttonParams.contains("comment_remark") || buttonParams.contains("commentRemark")) additionalParams.commentRemark ?: "" else null
        )
    }
    
    /**
     * 获取操作方法的中文名称
     * 
     * @param method 操作方法
     * @return 中文名称
     */
    fun getOperationMethodName(method: String): String {
        // Matching is exact and case-sensitive, and any string not listed yields the
        // unknown-operation label.
        return when (method) {
            "accept" -> "接单"
            "quote" -> "报价"
            "arrive" -> "到达"
            "depart" -> "出发"
            "pay" -> "支付"
            "start" -> "开始维修"
            "finish" -> "完成维修"
            "comment" -> "评价"
            "cancel" -> "取消订单"
            "navigation" -> "导航"
            else -> "未知操作"
        }
    }
    
    /**
     * 订单操作额外参数数据类
     */
    data class OrderActionAdditionalParams(
        val lat: Double? = null,
        val lng: Double? = null,
        val goods: List<OrderActionGoods>? = null,
        val images: List<String>? = null,
        val videos: List<String>? = null,
        val commentStar: Int? = null,
        val commentItems: List<Int>? = null,
        val commentRemark: String? = null
    )
}
