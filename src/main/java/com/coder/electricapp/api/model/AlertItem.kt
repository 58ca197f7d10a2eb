/*
 * Holds one alert record read by Gson from JSON, with each field bound to its snake_case key and
 * the linked device, fault, address and order carried as nested objects.
 */
package com.coder.electricapp.api.model

import com.coder.electricapp.components.pagination.PaginationItem
import com.google.gson.annotations.SerializedName

/**
 * The four nested info objects are nullable, so a record may come without them; id overrides
 * PaginationItem so paged lists can tell alerts apart.
 */
data class AlertItem(
    @SerializedName("id")
    override val id: Int,
    @SerializedName("user_id")
    val userId: Int,
    @SerializedName("device_id")
    val deviceId: Int,
    @SerializedName("address_id")
    val addressId: Int,
    @SerializedName("fault_id")
    val faultId: Int,
    @SerializedName("remark")
    val remark: String,
    @SerializedName("service_id")
    val serviceId: Int,
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("updated_at")
    val updatedAt: String,
    @SerializedName("device_info")
    val deviceInfo: DeviceInfo?,
    @SerializedName("fault_info")
    val faultInfo: FaultInfo?,
    @SerializedName("address_info")
    val addressInfo: AddressInfo?,
    @SerializedName("order_info")
    val orderInfo: OrderInfo?
) : PaginationItem
