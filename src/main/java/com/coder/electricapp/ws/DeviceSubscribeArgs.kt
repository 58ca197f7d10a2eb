/*
 * Builds the arguments for a device data subscription, which Gson serializes under the "type" and
 * "unique_id" keys. The type stays "device", and the unique ID field carries either one ID or
 * several joined into one string.
 */
package com.coder.electricapp.ws

import com.google.gson.annotations.SerializedName

/**
 * 设备订阅参数
 * 用于订阅设备实时数据
 */
data class DeviceSubscribeArgs(
    @SerializedName("type") val type: String = "device",       // 订阅类型，默认为"device"
    @SerializedName("unique_id") val uniqueId: String          // 设备唯一ID
) {
    companion object {
        /**
         * 创建订阅参数
         * @param uniqueId 设备唯一ID
         */
        fun single(uniqueId: String): DeviceSubscribeArgs {
            return DeviceSubscribeArgs(uniqueId = uniqueId)
        }

        /**
         * 创建批量订阅参数，多个ID以逗号连接
         * @param uniqueIds 设备唯一ID列表
         */
        fun multiple(uniqueIds: List<String>): DeviceSubscribeArgs {
            // For example, ["a", "b"] becomes "a,b". No ID is escaped, so an ID that contains a
            // comma cannot be told apart from two IDs.
            return DeviceSubscribeArgs(uniqueId = uniqueIds.joinToString(","))
        }
    }
}
