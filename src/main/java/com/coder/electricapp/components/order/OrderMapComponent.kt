/*
 * Shows the order's location on a map and decides, from the order detail data, which route, start
 * point and refresh behaviour the map gets. It asks for location permissions once, works out the
 * viewer's role from the action buttons and a status key from the status item's text, then folds
 * these flags into a Quadruple: show the electrician route, show the target route, the departure
 * position and the departure name. When a customer views a departed order, it fetches the
 * electrician's position through LocationRepository every 20 seconds and counts each update. All
 * of these values go to AMapComponent, except in preview mode, where a text placeholder is drawn
 * instead.
 */
package com.coder.electricapp.components.order

import android.Manifest
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.sp
import com.amap.api.maps.model.LatLng
import com.coder.electricapp.api.model.OrderDetailResponse
import com.coder.electricapp.api.repository.LocationRepository
import com.coder.electricapp.components.map.AMapComponent
import com.coder.electricapp.components.map.MapMarker
import com.coder.electricapp.ui.theme.ElectricAppTheme
import com.coder.electricapp.ui.theme.orderDetailBackgroundGray
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.rememberMultiplePermissionsState
import kotlinx.coroutines.delay
import kotlin.math.abs

@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun OrderMapComponent(
    orderDetailData: OrderDetailResponse?,
    modifier: Modifier = Modifier,
    currentLatLng: LatLng? = null,
    currentAddress: String? = null
) {
    val context = LocalContext.current
    // Fine and coarse location are requested together, and allPermissionsGranted is true only when
    // both are granted; that flag later gates useDefaultGps.
    val locationPermissionsState = rememberMultiplePermissionsState(
        permissions = listOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
    )

    // 标记是否已经请求过权限，避免重复弹窗
    var hasRequestedPermissions by remember { mutableStateOf(false) }

    // 监听权限请求结果，如果用户拒绝了，后续不再强制弹窗
    LaunchedEffect(Unit) {
        // LaunchedEffect(Unit) runs only when the composable enters composition, and the
        // remembered flag stops a second launch while it stays there.
        if (!locationPermissionsState.allPermissionsGranted && !hasRequestedPermissions) {
            hasRequestedPermissions = true
            locationPermissionsState.launchMultiplePermissionRequest()
        }
    }

    // 地图中心：订单地址，缺省时使用默认坐标
    val mapCenterLatLng = remember(orderDetailData) {
        // Keyed on orderDetailData, so the centre is recomputed only when a new detail object
        // arrives; if addressInfo is null, the fixed fallback coordinates are used.
        orderDetailData?.addressInfo?.let {
            LatLng(it.lat, it.lng)
        } ?: LatLng(36.312886, 120.514597) // 维持默认坐标作为保底
    }

    // 构建地图标记
    val markers = remember(orderDetailData) {
        // The list always holds exactly one marker: the order address with its text as the
        // snippet, or a placeholder at the fallback coordinates while the data is null.
        orderDetailData?.addressInfo?.let {
            listOf(
                MapMarker(
                    id = "order_location",
                    position = LatLng(it.lat, it.lng),
                    title = "订单位置",
                    snippet = it.address
                )
            )
        } ?: listOf(
            MapMarker(
                id = "default_location",
                position = LatLng(36.312886, 120.514597),
                title = "默认位置",
                snippet = "加载中..."
            )
        )
    }

    // 如果存在电工操作按钮，则说明是电工视角
    val isElectricianViewer = remember(orderDetailData) {
        // The viewer counts as the electrician if any button's method is in the list; null data or
        // missing buttons give false through == true. For example, buttons [pay] give false and
        // [arrive] gives true.
        orderDetailData?.actionButtons?.any { it.method in listOf("accept", "depart", "arrive", "start", "finish", "quote", "navigation") } == true
    }

    // 尝试从明细项中获取文字形式的状态
    val statusText = remember(orderDetailData) {
        // The first item whose label contains 状态 supplies the status text; if no item matches, it
        // is null.
        orderDetailData?.items?.find { it.label.contains("状态") }?.value
    }

    // 将中文状态文字映射为阶段标识
    fun mapChineseStatusToKey(status: String?): String? {
        // The checks run in order and the first match wins, so "待支付" maps to pay and "维修中" maps to
        // start; texts such as 待接单 or 已出发 return null and are handled by the flags below.
        if (status.isNullOrBlank()) return null
        if (status.contains("报价")) return "quote"
        if (status.contains("支付")) return "pay"
        if (status.contains("开始") || status.contains("服务中") || status.contains("维修中")) return "start"
        if (status.contains("完成")) return "finish"
        if (status.contains("评价")) return "comment"
        return null
    }

    val statusKey = remember(statusText) {
        mapChineseStatusToKey(statusText)
    }
    val ecDepartAddress = orderDetailData?.ecDepartAddress
    // Only the presence of the address is checked here; its coordinates may still be near zero,
    // and branch 2 screens that case out.
    val hasEcDepart = ecDepartAddress != null

    // An order is pending when the status says 待接单, or when there is no departure address and an
    // accept button is offered.
    val isPendingAccept = statusText?.contains("待接单") == true || (!hasEcDepart && orderDetailData?.actionButtons?.any { it.method == "accept" } == true)
    val isArrived = statusText?.contains("已到达") == true
    val isCancelled = statusText?.contains("已取消") == true
    // Taken together, the four clauses mean the order counts as departed if the status mentions
    // 已出发 or 服务中, or if any action button has the method arrive.
    val isDeparted = statusText?.contains("已出发") == true || 
                     statusText?.contains("服务中") == true ||
                     (statusText != null && !statusText.contains("服务中") && orderDetailData?.actionButtons?.any { it.method == "arrive" } == true) ||
                     (statusText == null && orderDetailData?.actionButtons?.any { it.method == "arrive" } == true)
    
    // 状态为“已到达”、“已完成”或“已取消”
    val isArrivedOrClosed = statusText?.contains("已到达") == true ||
                            statusText?.contains("已完成") == true ||
                            statusText?.contains("已取消") == true

    // 用于解构返回的 Quadruple
    val (showElectricianRoute, showTargetRoute, ecDepartPos, ecDepartName) = remember<Quadruple<Boolean, Boolean, LatLng?, String?>>(isElectricianViewer, isPendingAccept, isDeparted, isArrivedOrClosed, hasEcDepart, orderDetailData) {
        
        // 报价、支付、开始、完成、评价阶段不显示路线和出发点
        if (statusKey in setOf("quote", "pay", "start", "finish", "comment")) {
            // In these stages nothing is drawn for either role. For example, a status of "待支付"
            // gives the key pay and the result (false, false, null, null).
            return@remember Quadruple(false, false, null, null)
        }

        // 1: 待接单状态，电工看路线，客户不看
        if (isPendingAccept) {
            // The pending check comes before any use of departure data, so a pending order never
            // shows a departure point.
            if (isElectricianViewer) {
                Quadruple(true, true, null, null) // 电工看到去往目标点路线
            } else {
                Quadruple(false, false, null, null) // 客户不显示
            }
        } 
        // 2: 有出发地址但尚未出发、到达或结束
        else if (hasEcDepart && !isDeparted && !isArrivedOrClosed) {
            // A departure address with both coordinates under 1e-6 in magnitude counts as unset.
            // For example, lat 0.0000005 and lng 0 fall back to the role flags, with no start
            // point.
            if (ecDepartAddress != null && (abs(ecDepartAddress.lat) >= 0.000001 || abs(ecDepartAddress.lng) >= 0.000001)) {
                // 显示出发地址
                Quadruple(true, false, LatLng(ecDepartAddress.lat, ecDepartAddress.lng), ecDepartAddress.address)
            } else {
                Quadruple(isElectricianViewer, isElectricianViewer, null, null)
            }
        }
        // 3: 确认出发后，用户客户地址 -> 电工实时位置（电工和客户都能看到）
        else if (isDeparted && !isArrivedOrClosed) {
            // After departure, the electrician gets both routes and no fixed start; the customer
            // gets the departure address, which finalStartLatLng replaces with the polled position
            // once one is known.
            if (isElectricianViewer) {
                // 电工自己看到还是自己的实时位置（传定位）
                Quadruple(true, true, null, null)
            } else {
                // 客户视角：显示电工实时位置到目标（用户）地址
                val pos = if (ecDepartAddress != null) LatLng(ecDepartAddress.lat, ecDepartAddress.lng) else null
                val name = ecDepartAddress?.address
                Quadruple(true, false, pos, name)
            }
        } else if (isArrived || isCancelled) {
             // Arrived or cancelled orders show no route; any other remaining state shows the
             // departure point if one exists.
             Quadruple(false, false, null, null)
        } else {
             // 默认点位
            if (hasEcDepart) {
                // 如果 ec_depart_address 存在但不符合上述特定流程，默认显示它
                Quadruple(true, false, ecDepartAddress?.let { LatLng(it.lat, it.lng) }, ecDepartAddress?.address)
            } else {
                // 如果什么数据都没有
                 Quadruple(false, false, null, null)
            }
        }
    }

    // 轮询电工位置（仅在客户视角下且电工已出发时）
    var dynamicElectricianPosition by remember { mutableStateOf<LatLng?>(null) }
    // Each fetch increments this counter, which is passed as realtimeUpdateSeq, so the map sees a
    // new value even when the coordinates are unchanged.
    var pollingTrigger by remember { mutableStateOf(0) }
    val orderId = orderDetailData?.id
    
    // A change to the order, the role or the departed flag cancels the running loop and starts a
    // new one; otherwise the loop ends only when the composable leaves composition.
    LaunchedEffect(orderId, isElectricianViewer, isDeparted) {
        if (isElectricianViewer || !isDeparted) return@LaunchedEffect // 仅客户视角且电工已出发时轮询实时位置
        if (orderId == null) return@LaunchedEffect
        
        val repository = LocationRepository(context)
        // 进入时先获取一次
        try {
            // The success callback writes Compose state and triggers recomposition; the error
            // callback is empty and thrown exceptions are dropped, so a failed fetch does not end
            // polling.
            repository.getLocationByOrder(orderId, { resp ->
                dynamicElectricianPosition = LatLng(resp.lat, resp.lng)
                pollingTrigger++ // 强制触发重新计算
            }, {})
        } catch (e: Exception) {}
        while(true) {
            try {
                repository.getLocationByOrder(orderId, { resp ->
                    dynamicElectricianPosition = LatLng(resp.lat, resp.lng)
                    pollingTrigger++ // 强制触发重新计算
                }, {})
            } catch (e: Exception) {}
            // delay suspends and is where cancellation takes effect, so the while(true) loop stops
            // when the effect is cancelled.
            delay(20000) // 20秒轮询
        }
    }

    // A location passed in by the caller takes priority over the polled one.
    val finalTargetLatLng = currentLatLng ?: dynamicElectricianPosition

    // For a departed customer view with a polled position (x, y), the start becomes (x, y). In
    // every other case ecDepartPos is used, and it is null for the electrician in branch 3.
    val finalStartLatLng = remember(isElectricianViewer, isDeparted, isArrivedOrClosed, ecDepartPos, finalTargetLatLng) {
        // 客户视角且电工已出发时，使用实时位置作为起点，抛弃后端的 ecDepartAddress
        if (!isElectricianViewer && isDeparted && !isArrivedOrClosed && finalTargetLatLng != null) {
            finalTargetLatLng
        } else {
            // 其他情况使用后端给的出发点
            ecDepartPos
        }
    }

    // The same label is used for both the target title and the current-location title.
    val finalTargetName = remember(isElectricianViewer) {
        if (isElectricianViewer) "当前位置" else "电工实时位置"
    }

    // Preview 模式下使用占位符
    if (LocalInspectionMode.current) {
        // LocalInspectionMode is true in Preview, so AMapComponent is never composed there.
        Box(
            modifier = modifier
                .fillMaxWidth()
                .background(orderDetailBackgroundGray),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = "地图组件 (预览模式下忽略)",
                color = Color.Gray,
                fontSize = 16.sp
            )
        }
    } else {
        // 电工视角且路线显示中、尚未到达或结束时，每5秒刷新一次位置
        val refreshInterval = if (isElectricianViewer && showTargetRoute && showElectricianRoute && !isArrivedOrClosed) 5000L else null

        // refreshInterval is 5000 ms only when the electrician is viewing, both route flags are
        // true and the order is not arrived or closed; otherwise it is null. GPS is used only when
        // both permissions are granted and showTargetRoute is true.
        AMapComponent(
            modifier = modifier.fillMaxWidth(),
            initialLatLng = mapCenterLatLng,
            initialZoom = 15f,
            useDefaultGps = locationPermissionsState.allPermissionsGranted && showTargetRoute,
            customMarkers = markers,
            showElectricianRoute = showElectricianRoute,
            startMarkerDragEnabled = false,
            targetLatLng = finalStartLatLng,
            targetTitle = finalTargetName,
            realtimeUpdateSeq = pollingTrigger,
            destinationTitle = "目标地址",
            refreshInterval = refreshInterval,
            currentLocationTitle = finalTargetName,
            onMapReady = { _ -> },
            onMarkerClick = { _ -> },
            onClearMarkers = {}
        )
    }
}

@Preview(showBackground = true)
@Composable
fun OrderMapComponentPreview() {
    ElectricAppTheme {
        // With null data, the fallback marker and centre are computed, but the preview shows only
        // the placeholder text.
        OrderMapComponent(orderDetailData = null)
    }
}
