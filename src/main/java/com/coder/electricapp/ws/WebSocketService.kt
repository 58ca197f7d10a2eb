/*
 * Keeps the WebSocket connection open inside a started Android service. onCreate gets the
 * WebSocketManager and TokenManager through getInstance and registers a listener that only logs
 * state changes, messages, errors and login results. Each onStartCommand asks the manager to
 * connect, and onDestroy disconnects it. Callers control the service with the companion's start
 * and stop, which send explicit intents, because onBind returns null and the service cannot be
 * bound.
 */
package com.coder.electricapp.ws

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.util.Log
import com.coder.electricapp.api.TokenManager

/**
 * 在Service中维持WebSocket连接的服务类
 */
class WebSocketService : Service() {
    
    companion object {
        private const val TAG = "WebSocketService"
        
        fun start(context: Context) {
            val intent = Intent(context, WebSocketService::class.java)
            context.startService(intent)
        }
        
        fun stop(context: Context) {
            val intent = Intent(context, WebSocketService::class.java)
            context.stopService(intent)
        }
    }
    
    private lateinit var webSocketManager: WebSocketManager
    private lateinit var tokenManager: TokenManager
    
    override fun onCreate() {
        super.onCreate()
        Log.d(TAG, "WebSocket服务创建")
        
        // The listener is registered here rather than in onStartCommand, so it is added once per
        // service instance while connect may run on every start request.
        webSocketManager = WebSocketManager.getInstance(this)
        tokenManager = TokenManager.getInstance(this)
        
        // 设置监听器
        webSocketManager.addListener(createWebSocketListener())
    }
    
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d(TAG, "WebSocket服务启动")
        
        // 连接WebSocket
        webSocketManager.connect()
        
        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // onStartCommand again (with a null intent when none is pending) and so connects again.
        return START_STICKY
    }
    
    override fun onBind(intent: Intent?): IBinder? = null
    
    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG, "WebSocket服务销毁")
        webSocketManager.disconnect()
    }
    
    private fun createWebSocketListener(): WebSocketListener {
        return object : WebSocketListener {
            override fun onStateChanged(state: WebSocketState) {
                Log.d(TAG, "WebSocket状态变化: $state")
            }
            
            override fun onMessageReceived(response: WebSocketResponse) {
                Log.d(TAG, "收到WebSocket消息: ${response.event}")
            }
            
            override fun onError(error: Throwable) {
                Log.e(TAG, "WebSocket错误", error)
            }
            
            override fun onLoginSuccess() {
                Log.d(TAG, "WebSocket登录成功")
            }
            
            override fun onLoginFailed(message: String) {
                Log.e(TAG, "WebSocket登录失败: $message")
            }
        }
    }
}
