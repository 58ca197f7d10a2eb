package com.coder.electricapp.ws

/**
 * WebSocket event listener interface.
 *
 * Implement this interface to receive WebSocket events and messages.
 */
interface WebSocketListener {

    /**
     * Called when WebSocket connection state changes.
     *
     * @param state The new connection state
     */
    fun onStateChanged(state: WebSocketState)

    /**
     * Called when a message is received from the server.
     *
     * @param response The WebSocket response
     */
    fun onMessageReceived(response: WebSocketResponse)

    /**
     * Called when an error occurs.
     *
     * @param error The error that occurred
     */
    fun onError(error: Throwable)

    /**
     * Called when login succeeds.
     */
    fun onLoginSuccess()

    /**
     * Called when login fails.
     *
     * @param message Error message
     */
    fun onLoginFailed(message: String)
}
