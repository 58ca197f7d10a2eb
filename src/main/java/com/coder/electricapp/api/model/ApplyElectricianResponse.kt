/*
 * Gson wrapper whose untyped data field tolerates an empty or missing payload.
 */
package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

data class ApplyElectricianResponse(
    @SerializedName("data") val data: Any? = null // 响应数据可能为空对象
)
