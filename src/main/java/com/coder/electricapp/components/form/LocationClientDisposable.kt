/*
 * A Compose disposal hook that stops location updates before destroying the client; with a null
 * client, neither call runs.
 */
package com.coder.electricapp.components.form

import androidx.compose.runtime.DisposableEffectResult
import com.amap.api.location.AMapLocationClient

class LocationClientDisposable(
    private val locationClient: AMapLocationClient?
) : DisposableEffectResult {
    override fun dispose() {
        locationClient?.stopLocation()
        locationClient?.onDestroy()
    }
}
