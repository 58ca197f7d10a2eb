/*
 * Keeps one process-wide record of the device IDs that hold a WebSocket subscription, plus a
 * separate set of protected IDs. The batch methods filter each request against the local set, send
 * it through WebSocketUtils, and change the local set only when that call returns true, so a
 * failed call leaves the record as it was. updateSubscriptions works out the difference against a
 * wanted list and routes it through unsubscribeDevices, then subscribeDevices. Protected IDs are
 * skipped by the diff and by clearNonProtectedSubscriptions, while clearAllSubscriptions ignores
 * protection.
 */
package com.coder.electricapp.ws

import android.content.Context
import android.util.Log

/**
 * 设备订阅池管理类
 *
 * 单例模式，维护WebSocket设备订阅状态
 */
class DeviceSubscriptionPool private constructor() {

    companion object {
        private const val TAG = "DeviceSubscriptionPool"

        /**
         * Volatile makes an instance assigned inside the lock visible to threads that read
         * INSTANCE without taking the lock.
         */
        @Volatile
        private var INSTANCE: DeviceSubscriptionPool? = null

        /**
         * The first check avoids locking once the instance exists; the second check inside the
         * lock stops two threads that both saw null from each creating an instance.
         */
        fun getInstance(): DeviceSubscriptionPool = INSTANCE ?: synchronized(this) {
            INSTANCE ?: DeviceSubscriptionPool().also { INSTANCE = it }
        }
    }

    // 当前订阅的设备列表
    private val subscribedDevices = mutableSetOf<String>()

    // 受保护的设备列表（差异化更新和清空非受保护订阅时不会取消订阅）
    private val protectedDeviceSet = mutableSetOf<String>()

    /**
     * 获取当前订阅列表
     */
    fun getCurrentSubscriptions(): Set<String> = subscribedDevices.toSet()

    /**
     * 获取受保护的设备列表
     */
    fun getProtectedDevices(): Set<String> = protectedDeviceSet.toSet()

    /**
     * 批量更新订阅列表
     * 比较差异并执行批量订阅/取消订阅
     *
     * @param context Context
     * @param newDeviceIds 新的设备ID列表
     */
    fun updateSubscriptions(context: Context, newDeviceIds: List<String>) {
        // Converting to a set drops repeated IDs. For example, with current {A,B,C}, protected {C}
        // and new [B,D], toSubscribe is {D} and toUnsubscribe is {A}, so C stays subscribed even
        // though it is not in the new list.
        val newSet = newDeviceIds.toSet()

        // 计算需要订阅的设备（新列表中有但当前未订阅的）
        val toSubscribe = newSet - subscribedDevices

        // 计算需要取消订阅的设备（当前已订阅但新列表中没有且非受保护的）
        val toUnsubscribe = (subscribedDevices - newSet) - protectedDeviceSet

        Log.d(TAG, "差异化更新订阅:")
        Log.d(TAG, "  当前订阅: ${subscribedDevices.joinToString(",")}")
        Log.d(TAG, "  受保护设备: ${protectedDeviceSet.joinToString(",")}")
        Log.d(TAG, "  新设备列表: ${newDeviceIds.joinToString(",")}")
        Log.d(TAG, "  需要订阅: ${toSubscribe.joinToString(",")}")
        Log.d(TAG, "  需要取消订阅: ${toUnsubscribe.joinToString(",")}")

        // 批量执行取消订阅
        if (toUnsubscribe.isNotEmpty()) {
            // Unsubscribing runs before subscribing, and each is a separate server call, so one
            // can fail while the other still succeeds.
            unsubscribeDevices(context, toUnsubscribe.toList())
        }

        // 批量执行订阅
        if (toSubscribe.isNotEmpty()) {
            subscribeDevices(context, toSubscribe.toList())
        }

        if (toSubscribe.isEmpty() && toUnsubscribe.isEmpty()) {
            Log.d(TAG, "订阅列表无变化，跳过更新")
        }
    }

    /**
     * 批量订阅设备
     *
     * @param context Context
     * @param deviceIds 设备ID列表
     */
    fun subscribeDevices(context: Context, deviceIds: List<String>) {
        if (deviceIds.isEmpty()) {
            Log.d(TAG, "设备ID列表为空，跳过订阅")
            return
        }

        // 过滤掉已订阅的设备
        val toSubscribe = deviceIds.filterNot { it in subscribedDevices }
        // The list is empty here when every requested ID is already recorded, so no server call is
        // made.
        if (toSubscribe.isEmpty()) {
            Log.d(TAG, "所有设备都已订阅，跳过")
            return
        }

        Log.d(TAG, "批量订阅设备: ${toSubscribe.joinToString(",")}")
        // On success, all filtered IDs are recorded. On false, none are recorded, so a later call
        // sends them again.
        if (WebSocketUtils.subscribeDevices(context, toSubscribe)) {
            subscribedDevices.addAll(toSubscribe)
            Log.d(TAG, "设备订阅成功，当前订阅列表: ${subscribedDevices.joinToString(",")}")
        } else {
            Log.e(TAG, "设备订阅失败")
        }
    }

    /**
     * 批量取消订阅设备
     *
     * @param context Context
     * @param deviceIds 设备ID列表
     */
    fun unsubscribeDevices(context: Context, deviceIds: List<String>) {
        if (deviceIds.isEmpty()) {
            Log.d(TAG, "设备ID列表为空，跳过取消订阅")
            return
        }

        // 过滤掉未订阅的设备
        val canUnsubscribe = deviceIds.filter { it in subscribedDevices }
        // IDs that were never recorded are dropped, so asking to unsubscribe unknown devices makes
        // no server call.
        if (canUnsubscribe.isEmpty()) {
            Log.d(TAG, "没有需要取消订阅的设备，跳过")
            return
        }

        Log.d(TAG, "批量取消订阅设备: ${canUnsubscribe.joinToString(",")}")
        if (WebSocketUtils.unsubscribeDevices(context, canUnsubscribe)) {
            // Only the IDs actually sent are removed. IDs dropped by the filter were never in the
            // set.
            subscribedDevices.removeAll(canUnsubscribe.toSet())
            Log.d(TAG, "设备取消订阅成功，当前订阅列表: ${subscribedDevices.joinToString(",")}")
        } else {
            Log.e(TAG, "设备取消订阅失败")
        }
    }

    /**
     * 清空所有订阅
     *
     * @param context Context
     */
    fun clearAllSubscriptions(context: Context) {
        // An empty record means nothing is sent to the server.
        if (subscribedDevices.isEmpty()) {
            Log.d(TAG, "当前无订阅设备，跳过清空")
            return
        }

        Log.d(TAG, "清空所有订阅，当前订阅设备: ${subscribedDevices.joinToString(",")}")
        // Copying to a list gives the call a snapshot independent of the set that is cleared
        // afterwards.
        val deviceIds = subscribedDevices.toList()
        // Protected IDs are included here. protectedDeviceSet is left untouched, so those IDs stay
        // protected while no longer subscribed.
        if (WebSocketUtils.unsubscribeDevices(context, deviceIds)) {
            subscribedDevices.clear()
            Log.d(TAG, "所有设备订阅已清空")
        } else {
            Log.e(TAG, "清空订阅失败")
        }
    }

    /**
     * 清空所有非受保护设备的订阅
     *
     * @param context Context
     */
    fun clearNonProtectedSubscriptions(context: Context) {
        // 找出需要取消订阅的设备（当前已订阅但非受保护的）
        val toUnsubscribe = subscribedDevices - protectedDeviceSet

        // This is empty when nothing is subscribed or every subscribed ID is protected.
        if (toUnsubscribe.isEmpty()) {
            Log.d(TAG, "没有非受保护的设备需要取消订阅")
            return
        }

        Log.d(TAG, "清空非受保护设备订阅:")
        Log.d(TAG, "  当前订阅设备: ${subscribedDevices.joinToString(",")}")
        Log.d(TAG, "  受保护设备: ${protectedDeviceSet.joinToString(",")}")
        Log.d(TAG, "  需要取消订阅: ${toUnsubscribe.joinToString(",")}")

        if (WebSocketUtils.unsubscribeDevices(context, toUnsubscribe.toList())) {
            subscribedDevices.removeAll(toUnsubscribe)
            Log.d(TAG, "非受保护设备订阅已清空，剩余订阅设备: ${subscribedDevices.joinToString(",")}")
        } else {
            Log.e(TAG, "清空非受保护设备订阅失败")
        }
    }

    /**
     * 单个设备订阅
     *
     * @param context Context
     * @param deviceId 设备ID
     */
    fun subscribeDevice(context: Context, deviceId: String) {
        // Single-ID calls reuse the batch path, so the same filtering and success-only update
        // apply.
        subscribeDevices(context, listOf(deviceId))
    }

    /**
     * 单个设备取消订阅
     *
     * @param context Context
     * @param deviceId 设备ID
     */
    fun unsubscribeDevice(context: Context, deviceId: String) {
        unsubscribeDevices(context, listOf(deviceId))
    }

    /**
     * 检查设备是否已订阅
     *
     * @param deviceId 设备ID
     * @return 是否已订阅
     */
    fun isDeviceSubscribed(deviceId: String): Boolean {
        return deviceId in subscribedDevices
    }

    /**
     * 获取订阅数量
     *
     * @return 订阅数量
     */
    fun getSubscriptionCount(): Int {
        return subscribedDevices.size
    }

    /**
     * 添加设备到受保护列表
     * 受保护的设备不会在清除非受保护设备订阅时被取消订阅
     *
     * @param deviceId 设备ID
     */
    fun addProtectedDevice(deviceId: String) {
        // Protecting an ID does not subscribe it. It only keeps the ID from being dropped by the
        // diff or the non-protected clear.
        protectedDeviceSet.add(deviceId)
        Log.d(TAG, "添加受保护设备: $deviceId，当前受保护设备: ${protectedDeviceSet.joinToString(",")}")
    }

    /**
     * 从受保护列表移除设备
     * 移除后，清除非受保护设备订阅时会取消该设备订阅
     *
     * @param deviceId 设备ID
     */
    fun removeProtectedDevice(deviceId: String) {
        // Removing protection does not unsubscribe now. The ID is dropped at the next update or
        // non-protected clear that leaves it out.
        protectedDeviceSet.remove(deviceId)
        Log.d(TAG, "移除受保护设备: $deviceId，当前受保护设备: ${protectedDeviceSet.joinToString(",")}")
    }

    /**
     * 清空受保护设备列表
     */
    fun clearProtectedDevices() {
        Log.d(TAG, "清空受保护设备列表")
        protectedDeviceSet.clear()
    }

    /**
     * 检查设备是否受保护
     *
     * @param deviceId 设备ID
     * @return 是否受保护
     */
    fun isDeviceProtected(deviceId: String): Boolean {
        return deviceId in protectedDeviceSet
    }


    /**
     * 重置订阅池
     */
    fun reset() {
        Log.d(TAG, "重置订阅池")
        // Reset only empties the local sets. No WebSocketUtils call is made.
        subscribedDevices.clear()
        protectedDeviceSet.clear()
    }
}
