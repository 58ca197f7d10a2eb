/*
 * Cleans up the map and navigation pieces when the Compose effect that owns them leaves
 * composition.
 */
package com.coder.electricapp.components.map

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.amap.api.maps.MapView
import com.amap.api.navi.AMapNavi

/**
 *   导航销毁类
 */
class NaviDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
    private val mapView: MapView,
    private val aMapNavi: AMapNavi,
    private val naviListener: NaviListener
) : DisposableEffectResult {

    /**
     * Removes the lifecycle observer first, then destroys the MapView, then detaches naviListener;
     * aMapNavi itself is not destroyed here.
     */
    override fun dispose() {
        // 移除生命周期观察者
        lifecycleOwner.lifecycle.removeObserver(observer)

        // 销毁MapView
        mapView.onDestroy()

        // 移除导航监听器
        aMapNavi.removeAMapNaviListener(naviListener)
    }
}
