package com.coder.electricapp.api.model

import com.coder.electricapp.components.pagination.PaginationItem
import com.google.gson.annotations.SerializedName

/**
 * 电工端订单列表项
 */
data class ElectricianOrderItem(
    @SerializedName("id")
    override val id: Int,
    @SerializedName("user_id")
    val userId: Int,
    @SerializedName("ec_id")
    val ecId: Int,
    @SerializedName("fault_info")
    val faultInfo: OrderFaultInfo?,
    @SerializedName("type_key")
    val typeKey: String,
    @SerializedName("status_tags")
    val statusTags: List<StatusTag>,
    @SerializedName("address_info")
    val addressInfo: NewOrderAddressInfo?,
    @SerializedName("base_price")
    val basePrice: Int = 0,
    @SerializedName("goods_price")
    val goodsPrice: Int = 0,
    @SerializedName("total_price")
    val totalPrice: Int,
    @SerializedName("ap_time")
    val apTime: String?,
    @SerializedName("user_info")
    val userInfo: OrderUserInfo?,
    @SerializedName("other_tags")
    val otherTags: List<OtherTag>,
    @SerializedName("action_buttons")
    val actionButtons: List<ActionButton>
) : PaginationItem
