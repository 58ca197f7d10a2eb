package com.coder.electricapp.ws

import com.google.gson.annotations.SerializedName

/**
 * WebSocket message data class
 *
 * Represents a message sent to the WebSocket server.
 */
data class WebSocketMessage(
    @SerializedName("event") val event: String,
    @SerializedName("args") val args: Any? = null
)
