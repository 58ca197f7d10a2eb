/*
 * Loads pages of light devices from a repository, caches them by uniqueId and keeps a WebSocket
 * subscription pool in step with what has been loaded. loadData turns the repository's success and
 * error callbacks into one suspend result. On success it fills the cache, updates subscriptions
 * and fires onDataChanged before resuming. WebSocket pushes arrive through
 * updateDeviceFromWebSocket, which only replaces devices already in the cache and then fires
 * onDeviceUpdated. Subscriptions depend on page order: page 1 replaces the pool's set, and later
 * pages add to it.
 */
package com.coder.electricapp.components.pagination

import android.content.Context
import android.util.Log

import com.coder.electricapp.api.model.DeviceLightItem
import com.coder.electricapp.api.repository.DeviceLightsRepository
import com.coder.electricapp.ws.DeviceSubscriptionPool

import kotlin.coroutines.resume

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * 智能灯具数据加载器
 * 集成分页加载和 WebSocket 设备订阅功能
 */
class SmartLightDataLoader(private val context: Context) : PaginationDataLoader<DeviceLightItem> {
    
    private val repository = DeviceLightsRepository(context)
    private val subscriptionPool = DeviceSubscriptionPool.getInstance()
    
    // 已加载的设备数据映射
    private val allLoadedDevices = mutableMapOf<String, DeviceLightItem>()
    
    // 数据变化回调
    var onDataChanged: ((List<DeviceLightItem>) -> Unit)? = null
    /**
     * Fired only for WebSocket updates of devices already cached, while onDataChanged above
     * receives just the newest page rather than the whole cache.
     */
    var onDeviceUpdated: ((DeviceLightItem) -> Unit)? = null
    
    /**
     * Never throws for a failed load: failures come back as an empty result with hasMore false and
     * an error message. hasMore is true only for a full page, so pageSize 20 with 20 items gives
     * true and 19 gives false.
     */
    override suspend fun loadData(page: Int, pageSize: Int, lastId: Int): PaginationResult<DeviceLightItem> {
        return suspendCancellableCoroutine { continuation ->
            // 在协程中调用
            val job = CoroutineScope(Dispatchers.IO).launch {
            // Exceptions raised while the call runs, including from the callbacks if they run
            // inside it, become an error result instead of escaping the launched job.
            try {
                    repository.getDeviceLights(
                        page = page,
                        limit = pageSize,
                        lastId = lastId,
                        onSuccess = { newData ->
                    Log.d("SmartLightDataLoader", "加载成功，获取到 ${newData.size} 条数据")
                    
                    // 更新设备映射
                    newData.forEach { device ->
                        allLoadedDevices[device.uniqueId] = device
                    }
                    
                    // 更新设备订阅
                    updateDeviceSubscriptions(newData, page)
                    
                    // 通知数据变化
                    onDataChanged?.invoke(newData)
                    
                    val result = PaginationResult(
                        data = newData,
                        hasMore = newData.size >= pageSize
                    )
                    
                    if (continuation.isActive) {
                        // The isActive check stops a cancelled or already resumed continuation
                        // from being resumed again, which would throw.
                        continuation.resume(result)
                    }
                    },
                    onError = { error ->
                        Log.e("SmartLightDataLoader", "加载失败: $error")
                        val result = PaginationResult<DeviceLightItem>(
                            data = emptyList(),
                            hasMore = false,
                            error = error
                        )
                        if (continuation.isActive) {
                            continuation.resume(result)
                        }
                    }
                )
            } catch (e: Exception) {
                Log.e("SmartLightDataLoader", "加载异常", e)
                // The error text falls back to a generic message when the exception carries none.
                val result = PaginationResult<DeviceLightItem>(
                    data = emptyList(),
                    hasMore = false,
                    error = e.message ?: "未知错误"
                )
                if (continuation.isActive) {
                    continuation.resume(result)
                }
            }
            }
            // Cancelling the caller cancels the IO job. A success callback that still arrives
            // afterwards would update the cache and subscriptions but would not resume.
            continuation.invokeOnCancellation { job.cancel() }
        }
    }
    
    /**
     * 更新设备订阅
     */
    private fun updateDeviceSubscriptions(data: List<DeviceLightItem>, page: Int) {
        val deviceIds = data.map { it.uniqueId }
        
        Log.d("SmartLightDataLoader", "更新设备订阅，页码: $page, 设备数量: ${deviceIds.size}")
        Log.d("SmartLightDataLoader", "设备ID列表: ${deviceIds.joinToString(",")}")
        
        // Page 1 starts a fresh list, so ids from earlier loads drop out of the pool. Any other
        // page number only adds ids.
        if (page == 1) {
            // 第一页：替换所有订阅
            subscriptionPool.updateSubscriptions(context, deviceIds)
        } else {
            // 后续页面：添加到现有订阅
            subscriptionPool.subscribeDevices(context, deviceIds)
        }
    }
    
    /**
     * 清空所有设备订阅
     */
    fun clearAllSubscriptions() {
        Log.d("SmartLightDataLoader", "清空所有设备订阅")
        // Only the pool is cleared; the local device cache keeps its entries.
        subscriptionPool.clearAllSubscriptions(context)
    }
    
    /**
     * 清空页面相关的设备订阅（保留受保护设备）
     */
    fun clearPageSubscriptions() {
        Log.d("SmartLightDataLoader", "清空页面相关的设备订阅（保留受保护设备）")
        // The pool decides which subscriptions count as protected, and the local cache is left
        // untouched.
        subscriptionPool.clearNonProtectedSubscriptions(context)
    }
    
    /**
     * 获取当前订阅的设备数量
     */
    fun getSubscriptionCount(): Int {
        return subscriptionPool.getSubscriptionCount()
    }
    
    /**
     * 获取当前订阅的设备ID列表
     */
    fun getCurrentSubscriptions(): Set<String> {
        return subscriptionPool.getCurrentSubscriptions()
    }
    
    /**
     * 处理 WebSocket 设备数据更新
     */
    fun updateDeviceFromWebSocket(updatedDevice: DeviceLightItem) {
        // A push can update a cached device but never add one; ids not yet loaded are logged and
        // dropped.
        val uniqueId = updatedDevice.uniqueId
        
        // 检查设备是否在当前加载的数据中
        if (allLoadedDevices.containsKey(uniqueId)) {
            Log.d("SmartLightDataLoader", "更新设备数据: $uniqueId")
            
            // 更新本地数据
            allLoadedDevices[uniqueId] = updatedDevice
            
            // 通知设备更新
            onDeviceUpdated?.invoke(updatedDevice)
        } else {
            Log.d("SmartLightDataLoader", "设备 $uniqueId 不在当前加载的设备列表中，跳过更新")
        }
    }
    
    /**
     * 获取设备数据
     */
    fun getDeviceData(uniqueId: String): DeviceLightItem? {
        return allLoadedDevices[uniqueId]
    }
    
    /**
     * 获取所有加载的设备数据
     */
    fun getAllLoadedDevices(): Map<String, DeviceLightItem> {
        // Returns a copy, so callers cannot change the cache, and later loads do not show up in
        // it.
        return allLoadedDevices.toMap()
    }
}
