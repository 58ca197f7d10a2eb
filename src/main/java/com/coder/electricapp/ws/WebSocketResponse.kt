package com.coder.electricapp.ws

import com.google.gson.annotations.SerializedName

/**
 * WebSocket响应数据结构
 */
data class WebSocketResponse(
    @SerializedName("code")
    val code: Int,
    
    @SerializedName("event")
    val event: String,
    
    @SerializedName("message")
    val message: String,
    
    @SerializedName("data")
    val data: Any? = null,
    
    @SerializedName("server")
    val server: String? = null
)
