/*
 * Keeps the first meter returned by the device repository in Compose state and updates it from the
 * WebSocket realtime feed. initialize registers the listener, starts the load and then asks the
 * WebSocket to connect. The device is subscribed by whichever event comes second: the load
 * finishing while connected, or a connection or login arriving after a meter is stored. Realtime
 * messages for that meter replace the stored item with an updated copy. cleanup cancels a pending
 * load, unsubscribes the stored meter and removes the listener.
 */
package com.coder.electricapp.components.electric

import android.content.Context
import android.util.Log

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

import com.coder.electricapp.api.model.MeterItem
import com.coder.electricapp.api.model.MeterParam
import com.coder.electricapp.api.model.MeterParams
import com.coder.electricapp.api.repository.DeviceRepository
import com.coder.electricapp.ws.DeviceDataListener
import com.coder.electricapp.ws.DeviceRealtimeData
import com.coder.electricapp.ws.WebSocketResponse
import com.coder.electricapp.ws.WebSocketState
import com.coder.electricapp.ws.WebSocketUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * 电表数据管理器
 * 负责管理电表数据的获取和订阅
 */
class ElectricMeterDataManager(
    private val context: Context
) {
    /**
     * SupervisorJob keeps a failed load from cancelling the scope, so later loads can still launch
     * in it.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    
    private var loadJob: Job? = null
    
    companion object {
        private const val TAG = "ElectricMeterDataManager"
    }
    
    // 电表数据状态
    private val meterDataState: MutableState<MeterItem?> = mutableStateOf(null)
    /**
     * This is backed by Compose state, so composables that read it recompose whenever setMeterData
     * swaps in a new item. It stays null until a load succeeds with a non-empty list.
     */
    val meterData: MeterItem?
        get() = meterDataState.value
    
    private fun setMeterData(value: MeterItem?) {
        meterDataState.value = value
    }
    
    // WebSocket监听器
    private val webSocketListener = object : DeviceDataListener {
        override fun onStateChanged(state: WebSocketState) {
            Log.d(TAG, "WebSocket状态变化: $state")
            // This handles a connection that completes after the meter has loaded. If nothing is
            // loaded yet, the load callback subscribes instead.
            if (state == WebSocketState.CONNECTED) {
                // WebSocket已连接，订阅设备
                meterData?.let { meter ->
                    Log.d(TAG, "WebSocket已连接，订阅设备: ${meter.uniqueId}")
                    WebSocketUtils.subscribeDevice(context, meter.uniqueId)
                }
            }
        }
        
        override fun onError(error: Throwable) {
            Log.e(TAG, "WebSocket错误", error)
        }
        
        override fun onLoginSuccess() {
            Log.d(TAG, "WebSocket登录成功")
            // 登录成功后，如果有电表数据，订阅设备
            meterData?.let { meter ->
                if (WebSocketUtils.isConnected(context)) {
                    WebSocketUtils.subscribeDevice(context, meter.uniqueId)
                }
            }
        }
        
        override fun onLoginFailed(message: String) {
            // 登录失败时只记录日志
            Log.w(TAG, "WebSocket登录失败: $message（设备订阅功能仍可正常使用）")
        }
        
        // The totalPower argument is only logged. The stored total is recomputed from the phase
        // powers.
        override fun onDeviceDataReceived(deviceData: DeviceRealtimeData, totalPower: Double) {
            Log.d(TAG, "收到设备数据更新: ${deviceData.uniqueId}, 总功率: $totalPower")
            // 更新电表数据
            updateMeterDataFromRealtime(deviceData)
        }
        
        // Other message types are ignored.
        override fun onMessageReceived(response: WebSocketResponse) {
        }
    }
    
    /**
     * 初始化管理器
     */
    fun initialize() {
        // 注册WebSocket监听器
        WebSocketUtils.addListener(context, webSocketListener)
        
        // 加载初始电表数据
        loadInitialMeterData()
        
        // 统一连接逻辑：检查并自动连接WebSocket
        WebSocketUtils.checkAndAutoConnect(context)
    }
    
    /**
     * 清理资源
     */
    fun cleanup() {
        // Cancelling here means the isActive check in the load callback drops any result that
        // arrives after cleanup.
        loadJob?.cancel()
        loadJob = null
        
        // 取消订阅
        meterData?.let { meter ->
            WebSocketUtils.unsubscribeDevice(context, meter.uniqueId)
        }
        
        // 移除监听器
        WebSocketUtils.removeListener(context, webSocketListener)
    }
    
    /**
     * 加载初始电表数据
     */
    private fun loadInitialMeterData() {
        // Any earlier load is cancelled first, so only the latest request can store its result.
        loadJob?.cancel()
        loadJob = scope.launch {
            val repository = DeviceRepository(context)
            // An empty list or an error leaves meterData unchanged and subscribes nothing, and
            // errors are only logged. isActive refers to the launched job, so only the first meter
            // of a load that is still active is kept.
            repository.getMeterData(
                onSuccess = { meterList ->
                    if (meterList.isNotEmpty() && isActive) {
                        // 取第一个电表
                        val meter = meterList.first()
                        setMeterData(meter)
                        Log.d(TAG, "初始电表数据加载成功: ${meter.uniqueId}")
                        
                        // 如果WebSocket已连接，立即订阅设备
                        if (WebSocketUtils.isConnected(context)) {
                            // This handles the case where the connection was already up before the
                            // load finished.
                            WebSocketUtils.subscribeDevice(context, meter.uniqueId)
                        }
                    }
                },
                onError = { error ->
                    Log.e(TAG, "加载初始电表数据失败: $error")
                }
            )
        }
    }
    
    /**
     * 根据实时数据更新电表数据
     */
    private fun updateMeterDataFromRealtime(realtimeData: DeviceRealtimeData) {
        // Data for other devices is ignored, and nothing happens before a meter is loaded. Missing
        // phase powers count as zero: L1 1.2, L2 null and L3 0.8 give 2.0. Each parameter keeps
        // its previous value when its reading is null, while its name, field and unit are rebuilt
        // from fixed values.
        meterData?.let { currentMeter ->
            if (currentMeter.uniqueId == realtimeData.uniqueId) {
                // 计算总功率
                val totalPower = (realtimeData.powerL1 ?: 0.0) + 
                                 (realtimeData.powerL2 ?: 0.0) + 
                                 (realtimeData.powerL3 ?: 0.0)
                
                // 更新电表数据
                setMeterData(
                    currentMeter.copy(
                        totalPower = totalPower,
                        params = MeterParams(
                            current = MeterParam(
                                name = "电流L1",
                                field = "current_l1",
                                unit = "A",
                                value = realtimeData.currentL1 ?: currentMeter.params.current.value
                            ),
                            voltage = MeterParam(
                                name = "电压L1",
                                field = "voltage_l1",
                                unit = "V",
                                value = realtimeData.voltageL1 ?: currentMeter.params.voltage.value
                            ),
                            temperature = MeterParam(
                                name = "温度",
                                field = "temperature",
                                unit = "℃",
                                value = realtimeData.temperature ?: currentMeter.params.temperature.value
                            ),
                            humidity = MeterParam(
                                name = "湿度",
                                field = "humidity",
                                unit = "RH",
                                value = realtimeData.humidity ?: currentMeter.params.humidity.value
                            )
                        )
                    )
                )
                
                // The log prints the raw temperature and humidity, which may be null even when the
                // stored values fell back to earlier ones.
                Log.d(TAG, "电表数据已更新 - 总功率: $totalPower, 温度: ${realtimeData.temperature}, 湿度: ${realtimeData.humidity}")
            }
        }
    }
}
