/*
 * Runs process-wide setup once when the application is created. It records AMap privacy consent
 * for the map and location SDKs, then starts the WebSocket service, then initialises
 * LocationSyncManager. Each step catches and logs its own exception, so one failure does not stop
 * the later steps.
 */
package com.coder.electricapp

import android.app.Application
import android.util.Log
import com.amap.api.location.AMapLocationClient
import com.amap.api.maps.MapsInitializer
import com.coder.electricapp.utils.LocationSyncManager
import com.coder.electricapp.ws.WebSocketUtils

class ElectricApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        
        // 高德地图隐私合规初始化
        initAMapPrivacySettings()
        
        // 初始化WebSocket服务
        initWebSocketService()
        
        // 初始化定位上报管理器
        try {
            LocationSyncManager.init(this)
        } catch (e: Exception) {
            Log.e("ElectricApplication", "定位上报管理器初始化失败", e)
        }
    }
    
    /**
     * 初始化高德地图隐私合规设置
     */
    private fun initAMapPrivacySettings() {
        try {
            // 地图SDK隐私合规
            MapsInitializer.updatePrivacyShow(this, true, true)
            // Consent is marked as shown and agreed unconditionally; no user choice is read here.
            MapsInitializer.updatePrivacyAgree(this, true)
            
            // 定位SDK隐私合规
            AMapLocationClient.updatePrivacyShow(this, true, true)
            AMapLocationClient.updatePrivacyAgree(this, true)
            
            Log.d("ElectricApplication", "高德地图隐私合规设置完成")
        } catch (e: Exception) {
            Log.e("ElectricApplication", "高德地图隐私合规设置失败", e)
        }
    }
    
    private fun initWebSocketService() {
        try {
            // The Application context is passed, so the service is tied to the process rather than
            // to any activity.
            WebSocketUtils.startService(this)
            Log.d("ElectricApplication", "WebSocket服务启动完成")
        } catch (e: Exception) {
            Log.e("ElectricApplication", "WebSocket服务启动失败", e)
        }
    }
}
