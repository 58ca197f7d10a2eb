/*
 * Lets callers reach the WebSocketManager with only a Context: each function looks the manager up
 * with getInstance and delegates to it, logging connection and subscription requests. Starting and
 * stopping the service go through WebSocketService.start and stop instead. reconnect and
 * checkAndAutoConnect combine calls: the first disconnects and schedules a connect on the main
 * thread one second later, and the second connects only when isConnected reports false. subscribe
 * and unsubscribe pick the single-ID or list call by argument count.
 */
package com.coder.electricapp.ws

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log

/**
 * WebSocket工具类
 * 提供便捷的方法来管理WebSocket连接
 */
object WebSocketUtils {
    
    /**
     * 获取WebSocket管理器实例
     */
    fun getManager(context: Context): WebSocketManager {
        // Nothing is cached, so every helper below calls getInstance again for the Context it is
        // given.
        return WebSocketManager.getInstance(context)
    }
    
    /**
     * 检查WebSocket是否已连接
     */
    fun isConnected(context: Context): Boolean {
        return getManager(context).isConnected()
    }
    
    /**
     * 获取WebSocket连接状态
     */
    fun getConnectionState(context: Context): WebSocketState {
        return getManager(context).getCurrentState()
    }
    
    /**
     * 手动连接WebSocket
     */
    fun connect(context: Context) {
        Log.d("WebSocketUtils", "请求连接WebSocket")
        getManager(context).connect()
    }
    
    /**
     * 手动断开WebSocket
     */
    fun disconnect(context: Context) {
        Log.d("WebSocketUtils", "请求断开WebSocket")
        getManager(context).disconnect()
    }

    /**
     * 发送WebSocket消息
     */
    fun sendMessage(context: Context, message: WebSocketMessage): Boolean {
        return getManager(context).sendMessage(message)
    }
    
    /**
     * 添加WebSocket监听器
     */
    fun addListener(context: Context, listener: WebSocketListener) {
        getManager(context).addListener(listener)
    }
    
    /**
     * 移除WebSocket监听器
     */
    fun removeListener(context: Context, listener: WebSocketListener) {
        getManager(context).removeListener(listener)
    }
    
    /**
     * 启动WebSocket服务
     * 在服务中，WebSocket会自动连接（无需Token）
     */
    fun startService(context: Context) {
        Log.d("WebSocketUtils", "启动WebSocket服务")
        WebSocketService.start(context)
    }
    
    /**
     * 停止WebSocket服务
     */
    fun stopService(context: Context) {
        Log.d("WebSocketUtils", "停止WebSocket服务")
        WebSocketService.stop(context)
    }
    
    /**
     * 重新连接WebSocket
     */
    fun reconnect(context: Context) {
        Log.d("WebSocketUtils", "重新连接WebSocket")
        val manager = getManager(context)
        manager.disconnect()
        // 延迟一点时间再连接，确保断开完成
        android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
            manager.connect()
        }, 1000)
    }
    
    /**
     * 处理Token变化，仅记录当前连接状态
     */
    fun handleTokenChange(context: Context) {
        Log.d("WebSocketUtils", "处理Token变化，WebSocket将自动重连")
        // Nothing is reconnected here; the method only logs the manager's current state.
        Log.d("WebSocketUtils", "当前WebSocket状态: ${getManager(context).getCurrentState()}")
    }
    
    /**
     * 检查并自动连接WebSocket（无需Token检查）
     * 确保WebSocket在所有情况下都尝试连接，无论用户是否登录
     */
    fun checkAndAutoConnect(context: Context) {
        val manager = getManager(context)
        // Whenever isConnected reports false, connect is called; no token is read beforehand.
        if (!manager.isConnected()) {
            Log.d("WebSocketUtils", "检测到未连接，自动连接WebSocket（无需Token）")
            manager.connect()
        } else {
            Log.d("WebSocketUtils", "WebSocket已连接")
        }
    }
    
    /**
     * 订阅设备数据
     */
    fun subscribeDevice(context: Context, uniqueId: String): Boolean {
        Log.d("WebSocketUtils", "订阅设备数据: $uniqueId")
        return getManager(context).subscribeDevice(uniqueId)
    }
    
    /**
     * 群体订阅设备数据
     */
    fun subscribeDevices(context: Context, uniqueIds: List<String>): Boolean {
        Log.d("WebSocketUtils", "群体订阅设备数据: ${uniqueIds.joinToString(",")}")
        return getManager(context).subscribeDevices(uniqueIds)
    }
    
    /**
     * 取消订阅设备数据
     */
    fun unsubscribeDevice(context: Context, uniqueId: String): Boolean {
        Log.d("WebSocketUtils", "取消订阅设备数据: $uniqueId")
        return getManager(context).unsubscribeDevice(uniqueId)
    }
    
    /**
     * 群体取消订阅设备数据
     */
    fun unsubscribeDevices(context: Context, uniqueIds: List<String>): Boolean {
        Log.d("WebSocketUtils", "群体取消订阅设备数据: ${uniqueIds.joinToString(",")}")
        return getManager(context).unsubscribeDevices(uniqueIds)
    }
    
    /**
     * 订阅设备数据（便捷方法）
     * 支持单个或多个设备ID
     */
    fun subscribe(context: Context, vararg uniqueIds: String): Boolean {
        // Exactly one ID uses the single-device call, and any other count goes to the list call:
        // subscribe(ctx, "a", "b") passes listOf("a", "b"), and subscribe(ctx) passes an empty
        // list.
        return if (uniqueIds.size == 1) {
            subscribeDevice(context, uniqueIds[0])
        } else {
            subscribeDevices(context, uniqueIds.toList())
        }
    }
    
    /**
     * 取消订阅设备数据（便捷方法）
     * 支持单个或多个设备ID
     */
    fun unsubscribe(context: Context, vararg uniqueIds: String): Boolean {
        // Same routing as subscribe: one ID goes to unsubscribeDevice, and any other count,
        // including none, goes to unsubscribeDevices.
        return if (uniqueIds.size == 1) {
            unsubscribeDevice(context, uniqueIds[0])
        } else {
            unsubscribeDevices(context, uniqueIds.toList())
        }
    }
}
