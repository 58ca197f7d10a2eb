/*
 * Maps an ElectricianOrderItem from the API into the OrderData the order list displays, and
 * translates between order-list tab positions and the API type strings used to query each tab.
 * convertToOrderData copies tags and buttons field by field and fills in display defaults when
 * address, fault or time data is missing. The other four functions share the same four type
 * strings, so a new tab has to be added to each of them.
 */
package com.coder.electricapp.utils

import android.content.Context
import android.util.Log
import com.coder.electricapp.api.model.ElectricianOrderItem
import com.coder.electricapp.components.order.ActionButtonData
import com.coder.electricapp.components.order.OrderData
import com.coder.electricapp.components.order.OtherTagData
import com.coder.electricapp.components.order.StatusTagData
import com.coder.electricapp.components.order.UserInfoData

/**
 * 电工订单相关工具类
 */
object ElectricianOrderUtils {
    
    private const val TAG = "ElectricianOrderUtils"
    
    /**
     * 将 ElectricianOrderItem 转换为 OrderData
     */
    fun convertToOrderData(orderItem: ElectricianOrderItem, context: Context, apiType: String = "waiting"): OrderData {
        Log.d(TAG, "电工订单数据转换: ID=${orderItem.id}, 类型=${orderItem.typeKey}")
        
        // 转换标签和操作按钮
        val statusTags = orderItem.statusTags.map { StatusTagData(it.name, it.bgColor, it.textColor) }
        val otherTags = orderItem.otherTags.map { OtherTagData(it.name, it.bgColor, it.textColor) }
        val actionButtons = orderItem.actionButtons.map {
            ActionButtonData(it.name, it.bgColor, it.textColor, it.borderColor, it.method, it.params)
        }
        
        // 提取地址和位置信息
        val address = orderItem.addressInfo?.address ?: "地址信息不完整"
        // Coordinates stay null when addressInfo is missing, unlike address, which gets
        // placeholder text.
        val latitude = orderItem.addressInfo?.lat
        val longitude = orderItem.addressInfo?.lng
        
        // 转换用户信息
        val userInfo = orderItem.userInfo?.let {
            // userInfo stays null when the item has none, and the show flag is passed through
            // rather than checked here.
            UserInfoData(it.show, it.type, it.name, it.tag, it.phone)
        }
        
        // 构建故障信息
        val faultName = orderItem.faultInfo?.name ?: "未知故障"
        val faultDescription = orderItem.faultInfo?.remark ?: "暂无描述"
        
        // The price is prefixed with the yuan sign as it is, with no rounding or formatting. A
        // missing appointment time becomes an empty string.
        return OrderData(
            orderItem.id,
            faultName,
            faultDescription,
            address,
            "￥${orderItem.totalPrice}",
            orderItem.apTime ?: "",
            statusTags,
            otherTags,
            actionButtons,
            latitude,
            longitude,
            userInfo
        )
    }
    
    /**
     * 根据标签页索引获取对应的API类型
     */
    fun getApiTypeFromTabIndex(tabIndex: Int): String {
        // This is the inverse of getTabIndexFromApiType for indexes 0 to 3. Any other index, such
        // as -1 or 4, falls back to "waiting", which maps back to tab 0.
        return when (tabIndex) {
            0 -> "waiting"   // 待接单
            1 -> "repairing" // 服务中
            2 -> "finish"    // 已完成
            3 -> "ALL"       // 全部
            else -> "waiting" // 默认为待接单
        }
    }
    
    /**
     * 根据API类型获取对应的标签页索引
     */
    fun getTabIndexFromApiType(apiType: String): Int {
        return when (apiType) {
            "waiting" -> 0   // 待接单
            "repairing" -> 1 // 服务中
            "finish" -> 2    // 已完成
            "ALL" -> 3       // 全部
            else -> 0        // 默认为待接单
        }
    }
    
    /**
     * 获取订单类型的显示名称
     */
    fun getOrderTypeDisplayName(apiType: String): String {
        return when (apiType) {
            "waiting" -> "待接单"
            "repairing" -> "服务中"
            "finish" -> "已完成"
            "ALL" -> "全部"
            else -> "未知类型"
        }
    }
    
    /**
     * 验证API类型是否有效
     */
    fun isValidOrderType(apiType: String): Boolean {
        // Matching is case-sensitive, so "all" or "Waiting" is rejected. These four strings are
        // the only ones the other mappings name.
        return apiType in listOf("waiting", "repairing", "finish", "ALL")
    }
}
