/*
 * Binds an address, its id and lat/lng coordinates to same-named JSON keys via Gson.
 */
package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

data class NewOrderAddressInfo(
    @SerializedName("lat") val lat: Double,
    @SerializedName("lng") val lng: Double,
    @SerializedName("id") val id: Int,
    @SerializedName("address") val address: String
)
