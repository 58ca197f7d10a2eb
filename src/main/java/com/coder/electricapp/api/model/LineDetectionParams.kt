/*
 * Wraps the single current reading that LineDetectionItem exposes under params.
 */
package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

data class LineDetectionParams(
    @SerializedName("current") val current: LineDetectionParam
)
