/*
 * Gson maps a JSON object's coordinates, numeric id and address text onto this immutable location
 * record.
 */
package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

data class OrderDetailAddressInfo(
    @SerializedName("lat") val lat: Double,
    @SerializedName("lng") val lng: Double,
    @SerializedName("id") val id: Int,
    @SerializedName("address") val address: String
)
