/*
 * Gson fills name and remark from JSON keys of the same names.
 */
package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

data class FaultBriefInfo(
    @SerializedName("name") val name: String,         // 故障类型名称
    @SerializedName("remark") val remark: String      // 故障类型描述
)
