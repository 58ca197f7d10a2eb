package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

/**
 * 电表信息项
 */
data class MeterItem(
    @SerializedName("id")
    val id: Int,
    @SerializedName("user_id")
    val userId: Int,
    @SerializedName("device_id")
    val deviceId: Int,
    @SerializedName("unique_id")
    val uniqueId: String,
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("updated_at")
    val updatedAt: String,
    @SerializedName("demo")
    val demo: Int,
    @SerializedName("remark")
    val remark: String,
    @SerializedName("es_id")
    val esId: Int,
    @SerializedName("config")
    val config: String,
    @SerializedName("status")
    val status: Int,
    @SerializedName("last_sync")
    val lastSync: Long?,
    @SerializedName("sync_error_count")
    val syncErrorCount: Int,
    @SerializedName("address_id")
    val addressId: Int,
    @SerializedName("total_power")
    val totalPower: Double,
    @SerializedName("params")
    val params: MeterParams
)
