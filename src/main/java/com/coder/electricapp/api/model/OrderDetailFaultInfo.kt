/*
 * Holds a fault's name and remark, read by Gson from the matching JSON keys.
 */
package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

data class OrderDetailFaultInfo(
    @SerializedName("name") val name: String,
    @SerializedName("remark") val remark: String
)
