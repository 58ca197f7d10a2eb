/*
 * Turns order records from the API into the display model used by the order list, and maps between
 * list tab positions and API type keys. convertToOrderData copies the status tags, other tags and
 * action buttons one for one. It fills fixed placeholder text where fault or address details are
 * missing and puts a yuan sign in front of the price. The private helpers are lookup tables that
 * pick a status, button labels or a formatted date from a numeric status code and an API type key.
 * No state is kept between calls.
 */
package com.coder.electricapp.utils

import android.util.Log
import com.coder.electricapp.api.model.OrderItem
import com.coder.electricapp.components.label.OrderStatus
import com.coder.electricapp.components.order.ActionButtonData
import com.coder.electricapp.components.order.OrderData
import com.coder.electricapp.components.order.OtherTagData
import com.coder.electricapp.components.order.StatusTagData
import com.coder.electricapp.components.order.UserInfoData
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * 订单相关工具类，用于处理API数据到前端显示的转换
 */
object OrderUtils {

    private const val TAG = "OrderUtils"
    
    /**
     * 将API的OrderItem转换为前端的OrderData
     */
    fun convertToOrderData(orderItem: OrderItem, apiType: String = "ALL"): OrderData {
        Log.d(TAG, "订单数据转换: ID=${orderItem.id}, 类型=${orderItem.typeKey}")
        
        // Each tag keeps its name and both colours, and an empty list from the API gives an empty
        // list here.
        val statusTags = orderItem.statusTags.map { 
            StatusTagData(it.name, it.bgColor, it.textColor) 
        }
        
        val otherTags = orderItem.otherTags.map {
            OtherTagData(it.name, it.bgColor, it.textColor)
        }
        
        // The button's method and params are passed on unchanged, so whatever handles the button
        // gets exactly what the API sent.
        val actionButtons = orderItem.actionButtons.map {
            ActionButtonData(
                name = it.name,
                bgColor = it.bgColor,
                textColor = it.textColor,
                borderColor = it.borderColor,
                method = it.method,
                params = it.params
            )
        }
        
        // Missing fault info falls back to placeholder title and description strings. Price is the
        // string form of totalPrice after a yuan sign, so a value that prints as 99 becomes "¥99".
        // lat, lng and userInfo stay null when their source objects are absent.
        return OrderData(
            id = orderItem.id,
            title = orderItem.faultInfo?.name ?: "未知故障",
            description = orderItem.faultInfo?.remark ?: "暂无描述",
            address = orderItem.addressInfo?.address ?: "地址信息不完整",
            price = "¥${orderItem.totalPrice}",
            appointmentTime = orderItem.apTime,
            statusTags = statusTags,
            otherTags = otherTags,
            actionButtons = actionButtons,
            lat = orderItem.addressInfo?.lat,
            lng = orderItem.addressInfo?.lng,
            userInfo = orderItem.userInfo?.let { UserInfoData(
                show = it.show,
                type = it.type,
                name = it.name,
                tag = it.tag,
                phone = it.phone
            )}
        )
    }
    
    /**
     * 根据接口类型转换订单状态
     */
    private fun convertStatusByApiType(apiStatus: Int, apiType: String): OrderStatus {
        // Each single-status key gives a fixed status and ignores apiStatus, so "no_paid" gives
        // PENDING_PAYMENT even when apiStatus is 4. Only "ALL" and unknown keys read the code
        // itself.
        return when (apiType) {
            "ALL" -> convertStatusForAll(apiStatus)
            "no_comment" -> OrderStatus.PENDING_REVIEW  // 待评价
            "submit" -> OrderStatus.PENDING_CONFIRM     // 待下单
            "no_paid" -> OrderStatus.PENDING_PAYMENT    // 待付款
            "waiting" -> OrderStatus.PENDING_SERVICE    // 待服务
            else -> convertStatusForAll(apiStatus)
        }
    }
    
    /**
     * ALL接口的状态转换
     */
    private fun convertStatusForAll(apiStatus: Int): OrderStatus {
        return when (apiStatus) {
            // Codes 0 and 1, and any unknown code, all map to PENDING_SERVICE in this table.
            0 -> OrderStatus.PENDING_SERVICE     // 待服务
            1 -> OrderStatus.PENDING_SERVICE     // 待服务  
            2 -> OrderStatus.PENDING_PAYMENT     // 待付款
            3 -> OrderStatus.PENDING_REVIEW      // 待评价
            4 -> OrderStatus.COMPLETED           // 已完成
            else -> OrderStatus.PENDING_SERVICE
        }
    }
    
    /**
     * 按订单状态转换
     */
    private fun convertStatus(apiStatus: Int): OrderStatus {
        // Unlike the ALL table, code 0 and unknown codes map to PENDING_CONFIRM here.
        return when (apiStatus) {
            0 -> OrderStatus.PENDING_CONFIRM     // 待下单
            1 -> OrderStatus.PENDING_SERVICE     // 待服务
            2 -> OrderStatus.PENDING_PAYMENT     // 待付款
            3 -> OrderStatus.PENDING_REVIEW      // 待评价
            4 -> OrderStatus.COMPLETED           // 已完成
            else -> OrderStatus.PENDING_CONFIRM
        }
    }
    
    /**
     * 根据接口类型获取主要按钮文本
     */
    private fun getPrimaryButtonTextByApiType(status: Int, apiType: String): String {
        // This follows the same rule as the status lookup: a fixed label per type key, and a
        // code-based label only for "ALL" and unknown keys.
        return when (apiType) {
            "ALL" -> getPrimaryButtonTextForAll(status)
            "no_comment" -> "去评价"
            "submit" -> "确认订单"
            "no_paid" -> "立即支付"
            "waiting" -> "开始服务"
            else -> getPrimaryButtonTextForAll(status)
        }
    }
    
    /**
     * ALL接口的主要按钮文本
     */
    private fun getPrimaryButtonTextForAll(status: Int): String {
        return when (status) {
            0 -> "开始服务"        // 待服务
            1 -> "开始服务"        // 待服务
            2 -> "立即支付"        // 待付款
            3 -> "去评价"          // 待评价
            4 -> "已完成"          // 已完成
            else -> "开始服务"
        }
    }
    
    /**
     * 按订单状态获取主要按钮文本
     */
    private fun getPrimaryButtonText(status: Int): String {
        // Unknown codes give the completed label here, but they give the start-service label in
        // the ALL table.
        return when (status) {
            0 -> "确认订单"
            1 -> "开始服务"
            2 -> "立即支付"
            3 -> "去评价"
            4 -> "已完成"
            else -> "已完成"
        }
    }
    
    /**
     * 根据接口类型获取次要按钮列表
     */
    private fun getSecondaryButtonsByApiType(status: Int, apiType: String): List<String> {
        // Secondary buttons appear only under "ALL". Even a completed order gets none under any
        // other key.
        return when (apiType) {
            "ALL" -> getSecondaryButtons(status)
            else -> emptyList() // 其他接口不显示次要按钮
        }
    }
    
    /**
     * 根据订单状态获取次要按钮列表
     */
    private fun getSecondaryButtons(status: Int): List<String> {
        return when (status) {
            // Only status 4 gets the invoice and repeat-repair buttons.
            4 -> listOf("开发票", "再次报修")
            else -> emptyList()
        }
    }
    
    /**
     * 格式化日期字符串
     */
    private fun formatDate(dateString: String): String {
        // The input and output patterns are the same, so a string that parses comes back in
        // normalized form. A parse failure or a null result returns the input unchanged.
        // Formatters are created per call because SimpleDateFormat instances are not thread-safe.
        return try {
            val inputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            val outputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            val date = inputFormat.parse(dateString)
            date?.let { outputFormat.format(it) } ?: dateString
        } catch (e: Exception) {
            dateString
        }
    }
    
    /**
     * 将标签索引转换为API type Key
     */
    fun getApiTypeFromTabIndex(tabIndex: Int): String {
        // Indexes 0 to 4 match the tab order. Any other index, including negative ones, falls back
        // to "ALL".
        return when (tabIndex) {
            0 -> "ALL"
            1 -> "submit"     // 待下单
            2 -> "waiting"    // 待服务
            3 -> "no_paid"    // 待付款
            4 -> "no_comment" // 待评价
            else -> "ALL"
        }
    }
    
    /**
     * 将API type Key转换为标签索引
     */
    fun getTabIndexFromApiType(apiType: String): Int {
        // This is the inverse of getApiTypeFromTabIndex for indexes 0 to 4, and unknown keys give
        // tab 0.
        return when (apiType) {
            "ALL" -> 0
            "submit" -> 1
            "waiting" -> 2
            "no_paid" -> 3
            "no_comment" -> 4
            else -> 0
        }
    }
}
