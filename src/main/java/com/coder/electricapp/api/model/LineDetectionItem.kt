/*
 * Gson matches each JSON key named in @SerializedName to a Kotlin property and builds one
 * line-detection record, with the nested params and realTime objects filled in as their own model
 * classes.
 */
package com.coder.electricapp.api.model

import com.coder.electricapp.components.pagination.PaginationItem
import com.google.gson.annotations.SerializedName

/**
 * Overriding id from PaginationItem gives pagination code the server id. config is the only
 * property declared nullable, and lastSync is read as a Long rather than an Int.
 */
data class LineDetectionItem(
    @SerializedName("id") override val id: Int,
    @SerializedName("user_id") val userId: Int,
    @SerializedName("device_id") val deviceId: Int,
    @SerializedName("unique_id") val uniqueId: String,
    @SerializedName("created_at") val createdAt: String,
    @SerializedName("updated_at") val updatedAt: String,
    @SerializedName("demo") val demo: Int,
    @SerializedName("remark") val remark: String,
    @SerializedName("es_id") val esId: Int,
    @SerializedName("config") val config: String?,
    @SerializedName("status") val status: Int,
    @SerializedName("last_sync") val lastSync: Long,
    @SerializedName("sync_error_count") val syncErrorCount: Int,
    @SerializedName("address_id") val addressId: Int,
    @SerializedName("total_power") val totalPower: String,
    @SerializedName("params") val params: LineDetectionParams,
    @SerializedName("realTime") val realTime: LineDetectionRealTime
) : PaginationItem
