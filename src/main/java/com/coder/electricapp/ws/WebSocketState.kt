package com.coder.electricapp.ws

/**
 * WebSocket连接状态枚举
 */
enum class WebSocketState {
    /**
     * Values come from WebSocketManager.getCurrentState() and listener onStateChanged callbacks.
     */
    DISCONNECTED,    // 已断开
    CONNECTING,      // 连接中
    CONNECTED,       // 已连接
    RECONNECTING,    // 重连中
    FAILED          // 连接失败
}
