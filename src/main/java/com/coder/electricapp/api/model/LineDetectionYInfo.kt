/*
 * Gson model holding name, field, unit, group and one Double value, each read from the same-named
 * JSON key.
 */
package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

data class LineDetectionYInfo(
    @SerializedName("name")
    val name: String,
    
    @SerializedName("field")
    val field: String,
    
    @SerializedName("unit")
    val unit: String,
    
    @SerializedName("value")
    val value: Double,
    
    @SerializedName("group")
    val group: String
)
