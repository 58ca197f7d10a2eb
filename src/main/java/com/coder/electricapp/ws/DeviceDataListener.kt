package com.coder.electricapp.ws

/**
 * 设备数据监听接口
 * 用于监听WebSocket推送的设备实时数据
 */
interface DeviceDataListener : WebSocketListener {
    /**
     * 处理插座设备实时数据
     */
    fun onDeviceDataReceived(deviceData: DeviceRealtimeData, totalPower: Double)
    
    /**
     * 处理智能灯设备数据
     */
    fun onLightDeviceDataReceived(lightDeviceData: LightDeviceDataPush) {
        // 默认空实现，子类可以重写此方法
    }
}
