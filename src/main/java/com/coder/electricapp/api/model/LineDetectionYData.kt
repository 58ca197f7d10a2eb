/*
 * Gson model pairing LineDetectionYInfo metadata with its raw list of numbers.
 */
package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

data class LineDetectionYData(
    @SerializedName("info")
    val info: LineDetectionYInfo,
    
    @SerializedName("data")
    val data: List<Double>
)
