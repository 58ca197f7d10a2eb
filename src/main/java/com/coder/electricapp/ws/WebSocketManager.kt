/*
 * Keeps one shared OkHttp WebSocket connection to WebSocketConfig.WS_URL and turns its text frames
 * into typed callbacks for registered listeners. connect leads to performConnect, whose OkHttp
 * callbacks drive the state: onOpen marks the link CONNECTED, sends a login message when a token
 * exists and starts the heartbeat, while onClosed and onFailure stop the heartbeat and hand off to
 * scheduleReconnect for delayed retries with exponential backoff. Incoming frames are parsed into
 * WebSocketResponse and routed by event in handleWebSocketResponse. Token save and clear events
 * from TokenManager trigger a reconnect after a short delay, and destroy tears everything down and
 * releases the singleton. The state fields are plain vars touched by caller threads, OkHttp
 * callback threads and IO coroutines, and the listener set is the one field guarded by a lock.
 */
package com.coder.electricapp.ws

import android.content.Context
import android.util.Log
import com.coder.electricapp.api.TokenChangeListener
import com.coder.electricapp.api.TokenManager
import com.google.gson.Gson
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlin.math.pow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket

/**
 * Implements TokenChangeListener so TokenManager can push token changes in, and the private
 * constructor means instances come only from getInstance.
 */
class WebSocketManager private constructor(private val context: Context) : TokenChangeListener {
    
    companion object {
        private const val TAG = "WebSocketManager"
        
        @Volatile
        private var instance: WebSocketManager? = null
        
        fun getInstance(context: Context): WebSocketManager {
            return instance ?: synchronized(this) {
                // The application context is kept so the singleton does not hold on to an
                // Activity. @Volatile plus the second null check inside the lock ensure only one
                // instance exists at a time.
                instance ?: WebSocketManager(context.applicationContext).also { 
                    instance = it 
                }
            }
        }
    }
    
    /**
     * Supplies the access token for the login message; init registers this manager for token
     * change callbacks and destroy unregisters it.
     */
    private val tokenManager = TokenManager.getInstance(context)
    /**
     * Built once in init and set to null by destroy; performConnect reaches it through a safe
     * call, so after destroy no new socket is opened.
     */
    private var okHttpClient: OkHttpClient? = null
    /**
     * The socket from the latest performConnect; disconnect and destroy set it to null, and
     * onClosed compares against it by identity so a close from a socket that has since been
     * replaced is ignored.
     */
    private var webSocket: WebSocket? = null
    private val gson = Gson()
    
    // 协程作用域
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * Both jobs run in scope, which uses Dispatchers.IO with a SupervisorJob so a failing child
     * does not cancel its siblings; destroy cancels the whole scope, stopping heartbeat, retry and
     * pending token reconnects together.
     */
    private var heartbeatJob: Job? = null
    private var retryJob: Job? = null
    
    // 连接状态
    private var currentState = WebSocketState.DISCONNECTED
    /**
     * Counts automatic retries since the last successful open or manual connect; scheduleReconnect
     * uses it both as the stop condition against maxRetryCount and as the backoff exponent, and
     * the retry job increments it just before each attempt.
     */
    private var retryCount = 0
    private val maxRetryCount = WebSocketConfig.Reconnect.MAX_RETRY_COUNT
    /**
     * Set by disconnect and destroy, cleared by connect; onClosed, onFailure and scheduleReconnect
     * read it to decide whether to retry automatically.
     */
    private var isManualDisconnect = false
    
    /**
     * A set, so registering the same listener twice keeps one entry; every read and write
     * synchronizes on the set itself.
     */
    private val listeners = mutableSetOf<WebSocketListener>()
    
    /**
     * The client is built before the token listener is registered, because a token callback can
     * lead to connect, which needs the client.
     */
    init {
        initOkHttpClient()
        // 注册Token变化监听器
        tokenManager.addTokenChangeListener(this)
    }
    
    /**
     * pingInterval makes OkHttp send protocol-level pings on its own, separate from the JSON ping
     * messages that startHeartbeat sends.
     */
    private fun initOkHttpClient() {
        okHttpClient = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .pingInterval(30, TimeUnit.SECONDS)
            .build()
    }
    
    fun addListener(listener: WebSocketListener) {
        synchronized(listeners) {
            listeners.add(listener)
        }
    }
    
    fun removeListener(listener: WebSocketListener) {
        synchronized(listeners) {
            listeners.remove(listener)
        }
    }
    
    fun getCurrentState(): WebSocketState = currentState
    
    /**
     * The gate used by sendMessage, the subscribe methods and the heartbeat loop; CONNECTING,
     * RECONNECTING and FAILED all count as not connected.
     */
    fun isConnected(): Boolean = currentState == WebSocketState.CONNECTED
    
    fun connect() {
        // RECONNECTING and FAILED are not blocked, so a manual connect during a pending retry
        // starts a fresh attempt and resets the retry count. The pending retry job is
        // cancelled here.
        if (currentState == WebSocketState.CONNECTING || currentState == WebSocketState.CONNECTED) {
            Log.d(TAG, "WebSocket已连接或正在连接中，忽略连接请求")
            return
        }
        
        // Clearing the manual flag lets a connection opened after an earlier disconnect retry
        // automatically again, and resetting the count makes retries start over from the initial
        // delay.
        isManualDisconnect = false
        retryCount = 0
        retryJob?.cancel()
        performConnect()
    }
    
    /**
     * newWebSocket returns at once and the outcome arrives later through the listener, so the
     * state stays CONNECTING until onOpen or onFailure runs. The catch only sees exceptions thrown
     * while building the request or socket, such as an invalid URL rejected by
     * Request.Builder.url; that path marks FAILED, notifies listeners and schedules a retry
     * directly.
     */
    private fun performConnect() {
        try {
            updateState(WebSocketState.CONNECTING)
            
            val request = Request.Builder()
                .url(WebSocketConfig.WS_URL)
                .build()
            
            // Each attempt gets a fresh listener object, and replacing the field makes a later
            // onClosed from any previous socket fail the identity check.
            webSocket = okHttpClient?.newWebSocket(request, createWebSocketListener())
            
        } catch (e: Exception) {
            Log.e(TAG, "连接WebSocket失败", e)
            updateState(WebSocketState.FAILED)
            notifyError(e)
            scheduleReconnect()
        }
    }
    
    /**
     * The manual flag is set before closing so the resulting onClosed or onFailure does not
     * schedule a retry, and webSocket is set to null so that socket's onClosed fails the identity
     * check and returns early; the state is therefore set to DISCONNECTED here rather than in the
     * callback. Code 1000 is the WebSocket normal-closure code.
     */
    fun disconnect() {
        Log.d(TAG, "手动断开WebSocket连接")
        isManualDisconnect = true
        retryJob?.cancel()
        heartbeatJob?.cancel()
        
        webSocket?.close(1000, "手动断开连接")
        webSocket = null
        
        updateState(WebSocketState.DISCONNECTED)
    }
    
    /**
     * 发送WebSocket消息
     * 
     * @param message 要发送的消息对象
     * @return true如果消息发送成功，false如果失败
     */
    fun sendMessage(message: WebSocketMessage): Boolean {
        // Returns false without sending unless the state is CONNECTED. onOpen sets CONNECTED
        // before calling sendLoginMessage, so the login message passes this check.
        if (!isConnected()) {
            Log.w(TAG, "WebSocket未连接，无法发送消息")
            return false
        }
        
        return try {
            val jsonMessage = gson.toJson(message)
            Log.d(TAG, "发送WebSocket消息, 长度=${jsonMessage.length}")
            // OkHttp's send only queues the text and returns false when the socket is closing or
            // closed or its outgoing buffer is full, so true means queued, not delivered; a null
            // socket also gives false.
            webSocket?.send(jsonMessage) ?: false
        } catch (e: Exception) {
            Log.e(TAG, "发送WebSocket消息失败", e)
            false
        }
    }
    
    /**
     * 发送登录消息以认证WebSocket连接
     * 
     * 使用当前的Access Token与后端服务器认证。如果没有Token，则跳过登录消息。
     */
    private fun sendLoginMessage() {
        // The reply arrives later as a login event in handleWebSocketResponse, which tells
        // listeners of success or failure; a null or empty token sends nothing, so no login event
        // follows.
        val token = tokenManager.getAccessToken()
        if (token.isNullOrEmpty()) {
            Log.d(TAG, "没有Token，跳过登录消息")
            return
        }
        
        val loginMessage = WebSocketMessage(
            event = "login",
            args = LoginArgs(token = token)
        )
        
        sendMessage(loginMessage)
    }
    
    /**
     * 订阅设备实时数据
     * 
     * @param uniqueId 设备的唯一标识符
     * @return true如果订阅请求发送成功，false如果未连接
     */
    fun subscribeDevice(uniqueId: String): Boolean {
        // The connection check repeats the one in sendMessage but logs a subscription-specific
        // message; the server's reply is handled under the sub event.
        if (!isConnected()) {
            Log.w(TAG, "WebSocket未连接，无法订阅设备")
            return false
        }
        
        val message = WebSocketMessage(
            event = "sub",
            args = DeviceSubscribeArgs.single(uniqueId)
        )
        
        Log.d(TAG, "订阅设备: $uniqueId")
        return sendMessage(message)
    }
    
    /**
     * 订阅多个设备的实时数据
     * 
     * @param uniqueIds 设备唯一标识符列表
     * @return true如果订阅请求发送成功，false如果未连接
     */
    fun subscribeDevices(uniqueIds: List<String>): Boolean {
        if (!isConnected()) {
            Log.w(TAG, "WebSocket未连接，无法订阅设备")
            return false
        }
        
        // An empty list returns false just like a closed connection, so a false result does not
        // tell the caller which case occurred.
        if (uniqueIds.isEmpty()) {
            Log.w(TAG, "设备ID列表为空，无法订阅")
            return false
        }
        
        val message = WebSocketMessage(
            event = "sub",
            args = DeviceSubscribeArgs.multiple(uniqueIds)
        )
        
        Log.d(TAG, "群体订阅设备: ${uniqueIds.joinToString(",")}")
        return sendMessage(message)
    }
    
    /**
     * 取消订阅设备实时数据推送
     * 
     * @param uniqueId 设备的唯一标识符
     * @return true如果取消订阅请求发送成功，false如果未连接
     */
    fun unsubscribeDevice(uniqueId: String): Boolean {
        if (!isConnected()) {
            Log.w(TAG, "WebSocket未连接，无法取消订阅设备")
            return false
        }
        
        val message = WebSocketMessage(
            event = "unsub",
            args = DeviceSubscribeArgs.single(uniqueId)
        )
        
        Log.d(TAG, "取消订阅设备: $uniqueId")
        return sendMessage(message)
    }
    
    /**
     * 取消订阅多个设备的实时数据推送
     * 
     * @param uniqueIds 设备唯一标识符列表
     * @return true如果取消订阅请求发送成功，false如果未连接
     */
    fun unsubscribeDevices(uniqueIds: List<String>): Boolean {
        if (!isConnected()) {
            Log.w(TAG, "WebSocket未连接，无法取消订阅设备")
            return false
        }
        
        if (uniqueIds.isEmpty()) {
            Log.w(TAG, "设备ID列表为空，无法取消订阅")
            return false
        }
        
        val message = WebSocketMessage(
            event = "unsub",
            args = DeviceSubscribeArgs.multiple(uniqueIds)
        )
        
        Log.d(TAG, "群体取消订阅设备: ${uniqueIds.joinToString(",")}")
        return sendMessage(message)
    }
    
    /**
     * OkHttp invokes these callbacks on its own background threads, so listener notifications
     * triggered from here also run off the main thread.
     */
    private fun createWebSocketListener(): okhttp3.WebSocketListener {
        return object : okhttp3.WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                Log.d(TAG, "WebSocket连接已打开")
                updateState(WebSocketState.CONNECTED)
                // Resetting after a successful open makes the next outage back off from the
                // initial delay again.
                retryCount = 0
                
                // 检查是否有Token，只有登录用户才发送登录消息
                if (tokenManager.hasToken()) {
                    sendLoginMessage()
                } else {
                    Log.d(TAG, "没有Token，跳过登录，直接可用于设备订阅")
                }
                
                // Started after the state is CONNECTED because the heartbeat loop exits as soon as
                // isConnected is false.
                startHeartbeat()
            }
            
            /**
             * Frames that fail to parse are logged and dropped; no listener is told about them.
             */
            override fun onMessage(webSocket: WebSocket, text: String) {
                Log.d(TAG, "收到WebSocket消息: $text")
                try {
                    val response = gson.fromJson(text, WebSocketResponse::class.java)
                    handleWebSocketResponse(response)
                } catch (e: Exception) {
                    Log.e(TAG, "解析WebSocket消息失败", e)
                }
            }
            
            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                Log.d(TAG, "WebSocket连接正在关闭: code=$code, reason=$reason")
            }
            
            /**
             * Both a normal close and a failure trigger an automatic reconnect unless disconnect
             * or destroy set the manual flag, or the closed socket is no longer the current one.
             */
            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                Log.d(TAG, "WebSocket连接已关闭: code=$code, reason=$reason")
                // disconnect sets the field to null and performConnect replaces it, so only a
                // close of the current socket changes state; reconnectForTokenChange closes the
                // current socket without clearing the field, so its close passes this check and
                // reaches scheduleReconnect.
                if (webSocket !== this@WebSocketManager.webSocket) return
                updateState(WebSocketState.DISCONNECTED)
                heartbeatJob?.cancel()
                
                if (!isManualDisconnect) {
                    scheduleReconnect()
                }
            }
            
            /**
             * A failed handshake also lands here, so a run of failed attempts chains
             * scheduleReconnect, performConnect and onFailure until retryCount reaches
             * maxRetryCount. The state becomes FAILED rather than DISCONNECTED, which
             * reconnectForTokenChange treats as not connected and answers with connect.
             */
            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                Log.e(TAG, "WebSocket连接失败", t)
                updateState(WebSocketState.FAILED)
                notifyError(t)
                heartbeatJob?.cancel()
                
                if (!isManualDisconnect) {
                    scheduleReconnect()
                }
            }
        }
    }
    
    /**
     * login, sub, unsub and pong replies are consumed here; only other events reach listeners
     * through onMessageReceived.
     */
    private fun handleWebSocketResponse(response: WebSocketResponse) {
        when (response.event) {
            "login" -> {
                if (response.code == WebSocketConfig.ResponseCode.SUCCESS) {
                    Log.d(TAG, "WebSocket登录成功")
                    notifyLoginSuccess()
                } else {
                    Log.e(TAG, "WebSocket登录失败: ${response.message}")
                    notifyLoginFailed(response.message)
                }
            }
            "sub" -> {
                if (response.code == WebSocketConfig.ResponseCode.SUCCESS) {
                    val data = response.data
                    if (data != null) {
                        try {
                            // 解析为设备实时数据推送
                            val dataString = gson.toJson(data)
                            // The data field is serialized back to JSON so its type can be found
                            // by a text search and then parsed into the matching class; Gson's
                            // compact output has no spaces, so a payload whose type is device
                            // matches the first branch and one whose type is light_device the
                            // second.
                            Log.d(TAG, "设备订阅响应数据: $dataString")
                            
                            // 根据type字段判断设备类型并解析
                            if (dataString.contains("\"type\":\"device\"")) {
                                // 电表设备数据推送
                                val devicePush = gson.fromJson(dataString, DeviceDataPush::class.java)
                                Log.d(TAG, "收到电表设备数据推送: ${devicePush.data.uniqueId}, total_power: ${devicePush.totalPower}")
                                notifyDeviceDataReceived(devicePush.data, devicePush.totalPower)
                            } else if (dataString.contains("\"type\":\"light_device\"")) {
                                // 智能灯控设备数据推送
                                val lightDevicePush = gson.fromJson(dataString, LightDeviceDataPush::class.java)
                                Log.d(TAG, "收到智能灯控设备数据推送: ${lightDevicePush.main.uniqueId}, total_power: ${lightDevicePush.totalPower}")
                                notifyLightDeviceDataReceived(lightDevicePush)
                            } else {
                                // A successful sub reply whose data carries neither type is
                                // treated as a plain acknowledgement.
                                Log.d(TAG, "设备订阅确认成功")
                            }
                        } catch (e: Exception) {
                            Log.e(TAG, "解析设备订阅响应失败", e)
                        }
                    } else {
                        Log.d(TAG, "设备订阅确认成功（无数据）")
                    }
                } else {
                    Log.e(TAG, "设备订阅失败: ${response.message}")
                }
            }
            "unsub" -> {
                if (response.code == WebSocketConfig.ResponseCode.SUCCESS) {
                    Log.d(TAG, "取消设备订阅成功")
                } else {
                    Log.e(TAG, "取消设备订阅失败: ${response.message}")
                }
            }
            "pong" -> {
                Log.d(TAG, "收到心跳响应")
            }
            else -> {
                // 其他消息类型
                notifyMessageReceived(response)
            }
        }
    }
    
    /**
     * Cancelling the previous job first keeps at most one loop running. Each pass waits
     * PING_INTERVAL and sends a ping only if still connected; the loop ends when the state leaves
     * CONNECTED or the job is cancelled by onClosed, onFailure, disconnect or destroy.
     */
    private fun startHeartbeat() {
        heartbeatJob?.cancel()
        heartbeatJob = scope.launch {
            while (isActive && isConnected()) {
                delay(WebSocketConfig.Heartbeat.PING_INTERVAL)
                if (isConnected()) {
                    sendMessage(WebSocketMessage("ping"))
                    Log.d(TAG, "发送心跳")
                }
            }
        }
    }
    
    /**
     * Stops for good once retryCount reaches maxRetryCount; only connect or a successful open
     * resets the count, so after that a manual connect or a token change is needed.
     */
    private fun scheduleReconnect() {
        if (isManualDisconnect || retryCount >= maxRetryCount) {
            Log.d(TAG, "不再重连: isManualDisconnect=$isManualDisconnect, retryCount=$retryCount")
            return
        }
        
        // Cancelling any pending retry keeps at most one attempt scheduled.
        retryJob?.cancel()
        retryJob = scope.launch {
            // The delay uses the count before it is incremented, so the first retry waits
            // INITIAL_RETRY_DELAY. The state turns RECONNECTING only once the coroutine runs, and
            // connect does not block that state.
            val delay = calculateRetryDelay()
            Log.d(TAG, "将在${delay}ms后进行第${retryCount + 1}次重连")
            updateState(WebSocketState.RECONNECTING)
            
            delay(delay)
            // Re-checking the manual flag covers a disconnect that ran after this job was
            // scheduled; the count is incremented before performConnect so a synchronous failure
            // there schedules the next retry with a longer delay.
            if (isActive && !isManualDisconnect) {
                retryCount++
                performConnect()
            }
        }
    }
    
    /**
     * Computes INITIAL_RETRY_DELAY times RETRY_DELAY_MULTIPLIER raised to retryCount, truncated to
     * Long and capped at MAX_RETRY_DELAY. For example, an initial delay of 1000 ms with a
     * multiplier of 2 gives 1000, 2000, 4000 and 8000 ms for counts 0 to 3, until the cap takes
     * over.
     */
    private fun calculateRetryDelay(): Long {
        // 指数退避算法
        return min(
            (WebSocketConfig.Reconnect.INITIAL_RETRY_DELAY * WebSocketConfig.Reconnect.RETRY_DELAY_MULTIPLIER.pow(retryCount.toDouble())).toLong(),
            WebSocketConfig.Reconnect.MAX_RETRY_DELAY
        )
    }
    
    /**
     * currentState is only ever written here, and listeners are notified only on a real change, so
     * repeating the same state, such as disconnect while already DISCONNECTED, is silent.
     */
    private fun updateState(newState: WebSocketState) {
        if (currentState != newState) {
            currentState = newState
            Log.d(TAG, "WebSocket状态变更: $newState")
            notifyStateChanged(newState)
        }
    }
    
    /**
     * Each callback runs inside its own try so one throwing listener does not stop the rest; all
     * run while holding the lock on the set, on whichever thread raised the event. The other
     * notify methods follow the same pattern.
     */
    private fun notifyStateChanged(state: WebSocketState) {
        synchronized(listeners) {
            listeners.forEach {
                try {
                    it.onStateChanged(state)
                } catch (e: Exception) {
                    Log.e(TAG, "通知状态变化失败", e)
                }
            }
        }
    }
    
    private fun notifyMessageReceived(response: WebSocketResponse) {
        synchronized(listeners) {
            listeners.forEach {
                try {
                    it.onMessageReceived(response)
                } catch (e: Exception) {
                    Log.e(TAG, "通知消息接收失败", e)
                }
            }
        }
    }
    
    private fun notifyError(error: Throwable) {
        synchronized(listeners) {
            listeners.forEach {
                try {
                    it.onError(error)
                } catch (e: Exception) {
                    Log.e(TAG, "通知错误失败", e)
                }
            }
        }
    }
    
    private fun notifyLoginSuccess() {
        synchronized(listeners) {
            listeners.forEach {
                try {
                    it.onLoginSuccess()
                } catch (e: Exception) {
                    Log.e(TAG, "通知登录成功失败", e)
                }
            }
        }
    }
    
    private fun notifyLoginFailed(message: String) {
        synchronized(listeners) {
            listeners.forEach {
                try {
                    it.onLoginFailed(message)
                } catch (e: Exception) {
                    Log.e(TAG, "通知登录失败失败", e)
                }
            }
        }
    }
    
    private fun notifyDeviceDataReceived(deviceData: DeviceRealtimeData, totalPower: Double) {
        synchronized(listeners) {
            listeners.forEach {
                try {
                    // Only listeners that also implement DeviceDataListener receive device pushes;
                    // plain listeners are skipped.
                    if (it is DeviceDataListener) {
                        it.onDeviceDataReceived(deviceData, totalPower)
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "通知设备数据接收失败", e)
                }
            }
        }
    }
    
    private fun notifyLightDeviceDataReceived(lightDeviceData: LightDeviceDataPush) {
        synchronized(listeners) {
            listeners.forEach {
                try {
                    if (it is DeviceDataListener) {
                        it.onLightDeviceDataReceived(lightDeviceData)
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "通知智能灯控设备数据接收失败", e)
                }
            }
        }
    }
    
    // TokenChangeListener接口实现
    override fun onTokenSaved(token: String) {
        // The 500 ms wait runs in scope, so destroy cancels a reconnect that is still waiting.
        Log.d(TAG, "检测到Token变化，准备重新连接WebSocket")
        scope.launch {
            // 延迟一点再重连
            delay(500)
            reconnectForTokenChange()
        }
    }
    
    override fun onTokenCleared() {
        Log.d(TAG, "检测到Token清除，准备重新连接WebSocket（无Token模式）")
        scope.launch {
            // 延迟一点再重连
            delay(500)
            reconnectForTokenChange()
        }
    }
    
    /**
     * 因Token变化而重新连接WebSocket
     * 保持自动重连状态，只是断开当前连接然后重新连接
     */
    private fun reconnectForTokenChange() {
        // 如果没有连接，直接连接
        if (currentState == WebSocketState.DISCONNECTED || currentState == WebSocketState.FAILED) {
            Log.d(TAG, "WebSocket未连接，直接连接")
            // connect resets retryCount and clears the manual flag, so a token change reconnects
            // even after disconnect or after retries ran out.
            connect()
            return
        }
        
        // 如果已连接，先断开再重连
        Log.d(TAG, "WebSocket已连接，先断开再重连")
        // The current socket is closed without clearing the field, so its onClosed passes the
        // identity check and decides on a retry from the value of isManualDisconnect when it runs.
        val wasManualDisconnect = isManualDisconnect
        isManualDisconnect = false  // 确保允许自动重连
        
        // 直接关闭当前连接，onClosed会触发scheduleReconnect
        webSocket?.close(1000, "Token变化重连")
        
        // 恢复手动断开标志
        isManualDisconnect = wasManualDisconnect
    }
    
    /**
     * 销毁WebSocketManager，清理所有资源
     * 
     * 取消所有活动任务（心跳、重试），关闭连接，清除Token监听器
     */
    fun destroy() {
        // The manual flag is set first so close callbacks do not schedule a retry. The singleton
        // reference is cleared under the same companion lock getInstance uses, and only if it
        // still points here, so a later getInstance builds a fresh manager.
        Log.d(TAG, "销毁WebSocketManager")
        isManualDisconnect = true
        synchronized(WebSocketManager) {
            if (instance === this) instance = null
        }
        
        // 移除Token变化监听器
        tokenManager.removeTokenChangeListener(this)
        
        // A cancelled scope does not run newly launched coroutines, so heartbeat, retry and token
        // reconnects cannot restart and this object is not reusable after destroy.
        scope.cancel()
        webSocket?.close(1000, "应用退出")
        webSocket = null
        // Listeners are cleared before the final updateState, so that DISCONNECTED change reaches
        // no listener.
        synchronized(listeners) {
            listeners.clear()
        }
        okHttpClient = null
        updateState(WebSocketState.DISCONNECTED)
    }
}
