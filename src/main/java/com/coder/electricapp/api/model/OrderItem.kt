package com.coder.electricapp.api.model

import com.coder.electricapp.components.pagination.PaginationItem
import com.google.gson.annotations.SerializedName

// ==================== API 响应模型 ====================
data class OrderItem(
    @SerializedName("id") override val id: Int,
    @SerializedName("user_id") val userId: Int,         // 用户id
    @SerializedName("ec_id") val ecId: Int,
    @SerializedName("fault_info") val faultInfo: OrderFaultInfo?,    // 故障详情
    @SerializedName("type_key") val typeKey: String,         // 订单类型
    @SerializedName("status_tags") val statusTags: List<StatusTag>,   // 状态标签
    @SerializedName("address_info") val addressInfo: NewOrderAddressInfo?, // 地址详情
    @SerializedName("base_price") val basePrice: Int = 0,       // 基础费用
    @SerializedName("goods_price") val goodsPrice: Int = 0,      // 商品费用
    @SerializedName("total_price") val totalPrice: Int,           // 总费用
    @SerializedName("ap_time") val apTime: String,              // 预约时间
    @SerializedName("user_info") val userInfo: OrderUserInfo?,    // 用户信息
    @SerializedName("other_tags") val otherTags: List<OtherTag>,  // 其他标签
    @SerializedName("action_buttons") val actionButtons: List<ActionButton>, // 操作按钮列表
): PaginationItem
