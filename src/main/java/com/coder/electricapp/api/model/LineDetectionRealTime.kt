/*
 * Pairs a list of Long x values with yGroup, a list of groups where each group is a list of
 * LineDetectionYData.
 */
package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

data class LineDetectionRealTime(
    @SerializedName("x") val x: List<Long>,
    @SerializedName("yGroup") val yGroup: List<List<LineDetectionYData>>
)
