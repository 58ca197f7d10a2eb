package com.coder.electricapp.ws

/**
 * WebSocket configuration and constants.
 *
 * This object contains all WebSocket-related constants including:
 * - Connection URL
 * - Event types for communication
 * - Response codes
 * - Heartbeat intervals
 * - Reconnection parameters
 */
object WebSocketConfig {

    // ========== Connection Configuration ==========

    /**
     * WebSocket server URL.
     */
    val WS_URL: String = System.getProperty("electricapp.ws.url", "wss://wss.device-server.example/v1")

    // ========== Event Types ==========

    /**
     * Event types used in WebSocket communication.
     * These correspond to the 'event' field in WebSocket messages.
     */
    object Events {
        /**
         * These strings go out as the 'event' field of WebSocketMessage. They must match the
         * server's names exactly, so renaming a value changes the wire protocol, not just a
         * constant.
         */
        const val PING = "ping"
        const val PONG = "pong"
        const val LOGIN = "login"
        /**
         * The wire names are the short forms "sub" and "unsub", not the constant names.
         */
        const val SUBSCRIBE = "sub"
        const val UNSUBSCRIBE = "unsub"
    }

    // ========== Response Codes ==========

    /**
     * Response codes from the WebSocket server.
     */
    object ResponseCode {
        /**
         * A server response counts as success only when its code equals this value.
         */
        const val SUCCESS = 200
    }

    // ========== Heartbeat Configuration ==========

    /**
     * Heartbeat configuration for keeping the WebSocket connection alive.
     */
    object Heartbeat {
        /**
         * Interval between ping messages in milliseconds (30 seconds).
         */
        const val PING_INTERVAL = 30000L

        /**
         * Timeout for waiting for a pong response in milliseconds (10 seconds).
         */
        const val PONG_TIMEOUT = 10000L
    }

    // ========== Reconnection Configuration ==========

    /**
     * Reconnection strategy configuration.
     */
    object Reconnect {
        /**
         * Maximum number of reconnection attempts.
         */
        const val MAX_RETRY_COUNT = 5

        /**
         * Initial delay before the first reconnection attempt in milliseconds (1 second).
         */
        const val INITIAL_RETRY_DELAY = 1000L

        /**
         * Multiplier for the reconnection delay.
         */
        const val RETRY_DELAY_MULTIPLIER = 2.0

        /**
         * Maximum delay between reconnection attempts in milliseconds (30 seconds).
         */
        const val MAX_RETRY_DELAY = 30000L
    }
}
