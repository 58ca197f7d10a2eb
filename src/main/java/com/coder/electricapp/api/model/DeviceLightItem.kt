/*
 * Describes one light entry as Gson reads it from JSON, mapping snake_case keys onto properties.
 * As a PaginationItem, it exposes its id to the pagination component. The status, demo and
 * light_open flags arrive as integers and become booleans only in toSmartLightData.
 */
package com.coder.electricapp.api.model

import com.coder.electricapp.components.pagination.PaginationItem
import com.google.gson.annotations.SerializedName

/**
 * The remark property becomes the light number shown to users, and params supplies the four
 * readings.
 */
data class DeviceLightItem(
    @SerializedName("id") override val id: Int,
    @SerializedName("unique_id") val uniqueId: String,
    @SerializedName("user_id") val userId: Int,
    @SerializedName("device_id") val deviceId: Int,
    @SerializedName("created_at") val createdAt: String,
    @SerializedName("demo") val demo: Int,
    @SerializedName("remark") val remark: String,
    @SerializedName("status") val status: Int,
    @SerializedName("last_sync") val lastSync: String,
    @SerializedName("light_open") val lightOpen: Int,
    @SerializedName("light_brightness") val lightBrightness: Int,
    @SerializedName("params") val params: DeviceLightParams,
    @SerializedName("can_control") val canControl: Boolean
) : PaginationItem
