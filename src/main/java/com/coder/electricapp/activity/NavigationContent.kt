/*
 * Shows a full-screen AMap riding-navigation view between two points and, when an order id is
 * given, a sliding order-detail panel over it. Compose state flags are shared between the
 * composable and two remembered SDK listeners. The navigation listener reacts to location fixes
 * and route results, and the view listener handles exit. A lifecycle-bound effect registers that
 * listener and releases the view and navigator. A second effect plans the route, or defers
 * planning to the first location fix when the start point is (0.0, 0.0).
 */
package com.coder.electricapp.activity

import android.os.Bundle
import android.util.Log
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.amap.api.maps.model.LatLng
import com.amap.api.navi.AMapNavi
import com.amap.api.navi.AMapNaviListener
import com.amap.api.navi.AMapNaviView
import com.amap.api.navi.AMapNaviViewListener
import com.amap.api.navi.AMapNaviViewOptions
import com.amap.api.navi.model.AMapCalcRouteResult
import com.amap.api.navi.model.AMapLaneInfo
import com.amap.api.navi.model.AMapModelCross
import com.amap.api.navi.model.AMapNaviCameraInfo
import com.amap.api.navi.model.AMapNaviCross
import com.amap.api.navi.model.AMapNaviLocation
import com.amap.api.navi.model.AMapNaviRouteNotifyData
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo
import com.amap.api.navi.model.AMapServiceAreaInfo
import com.amap.api.navi.model.AMapTravelInfo
import com.amap.api.navi.model.AimLessModeCongestionInfo
import com.amap.api.navi.model.AimLessModeStat
import com.amap.api.navi.model.NaviInfo
import com.amap.api.navi.model.NaviLatLng
import com.coder.electricapp.api.model.OrderDetailResponse
import com.coder.electricapp.api.repository.ServiceOrderRepository
import com.coder.electricapp.components.order.OrderDetailComponent
import com.coder.electricapp.ui.theme.ElectricAppTheme
import com.coder.electricapp.ui.theme.White
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Plans a riding route from startLatLng to endLatLng and starts navigation once a route is
 * computed. A start of exactly (0.0, 0.0) means "use the device location". onBackClick is invoked
 * from the SDK's cancel callback and from the detail panel's back button.
 */
@Composable
internal fun NavigationContent(
    startLatLng: LatLng,
    endLatLng: LatLng,
    orderId: String? = null,
    onBackClick: () -> Unit
) {
    val context = LocalContext.current
    val owner = LocalLifecycleOwner.current
    // isNavigating is written only by the navigation listener; routePlanned ensures that only one
    // of the two planning paths calls calculateRideRoute.
    var isNavigating by remember { mutableStateOf(false) }
    var routePlanned by remember { mutableStateOf(false) }
    var isExpanded by remember { mutableStateOf(false) }
    // Stays null until the repository succeeds, and also while loading and after an error, so the
    // panel must accept null.
    var orderDetailData by remember { mutableStateOf<OrderDetailResponse?>(null) }
    var isLoadingOrderDetail by remember { mutableStateOf(false) }
    // Remembered so one repository instance serves the whole lifetime of this composable.
    val orderRepository = remember { ServiceOrderRepository(context) }
    
    // 获取订单详情
    LaunchedEffect(orderId) {
        // Non-numeric ids skip the fetch: "42" becomes 42 and triggers a request, while "abc"
        // becomes null and nothing is loaded.
        val orderIdInt = orderId?.toIntOrNull()
        if (orderIdInt != null) {
            isLoadingOrderDetail = true
            // Both callbacks clear the loading flag; the error branch leaves orderDetailData
            // unchanged and drops the message.
            orderRepository.getOrderDetail(
                orderId = orderIdInt,
                onSuccess = { response ->
                    orderDetailData = response
                    isLoadingOrderDetail = false
                },
                onError = { errorMessage ->
                    isLoadingOrderDetail = false
                }
            )
        }
    }

    // Remembered so the same listener object stays attached to the remembered view across
    // recompositions.
    val naviViewListener = remember {
        object : AMapNaviViewListener {
            /**
             * Confirming exit in the SDK's own UI is the only path in this listener that leaves
             * the screen.
             */
            override fun onNaviCancel() {
                Log.d("NavigationActivity", "确认退出导航")
                onBackClick()
            }

            override fun onNaviSetting() {
                Log.d("NavigationActivity", "设置按钮点击")
            }

            /**
             * Only logs and returns false; unlike onNaviCancel, it does not call onBackClick.
             */
            override fun onNaviBackClick(): Boolean {
                Log.d("NavigationActivity", "退出按钮点击")
                return false
            }
            
            // 以下方法必须实现，但可以为空实现
            override fun onNaviViewLoaded() {}
            override fun onNaviMapMode(mapMode: Int) {}
            override fun onNaviTurnClick() {}
            override fun onNextRoadClick() {}
            override fun onScanViewButtonClick() {}
            override fun onLockMap(isLock: Boolean) {}
            override fun onNaviViewShowMode(showMode: Int) {}
            override fun onMapTypeChanged(mapType: Int) {}
        }
    }

    // Built once per composition: onCreate runs with an empty Bundle before the options and
    // listener are applied, and the lifecycle effect below drives its later onResume, onPause and
    // onDestroy calls.
    val view = remember {
        AMapNaviView(context).apply {
            onCreate(Bundle())
            // 使用自定义选项设置视图
            val options = AMapNaviViewOptions()
            options.isSettingMenuEnabled = false  // 禁用设置按钮
            options.isAutoLockCar = true
            options.isAutoDisplayOverview = false
            this.viewOptions = options
            setAMapNaviViewListener(naviViewListener)
        }
    }

    // 获取导航实例
    val navi = remember { AMapNavi.getInstance(context) }

    // Holds the control flow after setup: a location fix can trigger route planning, a successful
    // calculation starts navigation, and arrival or the end of emulation clears isNavigating.
    val naviListener = remember {
        object : AMapNaviListener {
            override fun onLocationChange(location: AMapNaviLocation?) {
                // 起点未提供且尚未规划路线时，使用设备定位作为起点规划路线
                try {
                    // Only the first fix that carries a coordinate plans a route, because
                    // routePlanned is set right after. For example, with startLatLng (0.0, 0.0)
                    // and a fix at (30.1, 120.2), the route runs from (30.1, 120.2) to endLatLng.
                    if (!routePlanned && startLatLng.latitude == 0.0 && startLatLng.longitude == 0.0) {
                        val locNavi = location?.coord
                        if (locNavi != null) {
                            val start = NaviLatLng(locNavi.latitude, locNavi.longitude)
                            val end = NaviLatLng(endLatLng.latitude, endLatLng.longitude)
                            Log.d(
                                "NavigationActivity",
                                "使用设备定位作为起点: ${locNavi.latitude}, ${locNavi.longitude}"
                            )
                            // 使用骑行路线算路
                            navi.calculateRideRoute(start, end)
                            routePlanned = true
                        }
                    }
                } catch (e: Exception) {
                    Log.e("NavigationActivity", "定位回调处理异常", e)
                }
            }
            override fun onInitNaviSuccess() {
                Log.d("NavigationActivity", "导航初始化成功")
            }
            override fun onInitNaviFailure() {
                Log.e("NavigationActivity", "导航初始化失败")
            }
            override fun onStartNavi(type: Int) {
                Log.d("NavigationActivity", "开始导航")
                isNavigating = true
            }
            /**
             * Navigation is started only from this IntArray overload; the AMapCalcRouteResult
             * overload below only logs.
             */
            override fun onCalculateRouteSuccess(ints: IntArray) {
                Log.d("NavigationActivity", "路径计算成功，开始导航")
                // 开始导航
                navi.startNavi(1)
            }
            override fun onCalculateRouteSuccess(result: AMapCalcRouteResult?) {
                Log.d("NavigationActivity", "路径计算成功（重载方法）")
            }
            override fun onCalculateRouteFailure(result: AMapCalcRouteResult?) {
                Log.e("NavigationActivity", "路径计算失败: $result")
            }
            override fun onCalculateRouteFailure(errorCode: Int) {
                Log.e("NavigationActivity", "路径计算失败: $errorCode")
            }
            /**
             * Both arrival and the end of emulated navigation reset the flag that onStartNavi set.
             */
            override fun onArriveDestination() {
                Log.d("NavigationActivity", "到达目的地")
                isNavigating = false
            }
            override fun onEndEmulatorNavi() {
                Log.d("NavigationActivity", "结束模拟导航")
                isNavigating = false
            }
            
            // 以下方法必须实现，但可以为空实现
            override fun onGpsOpenStatus(isOpen: Boolean) {}
            override fun onNaviInfoUpdate(naviInfo: NaviInfo?) {}
            override fun onGetNavigationText(text: String?) {}
            override fun onGetNavigationText(type: Int, text: String?) {}
            override fun onTrafficStatusUpdate() {}
            override fun updateCameraInfo(cameraInfos: Array<out AMapNaviCameraInfo>?) {}
            override fun updateIntervalCameraInfo(
                intervalCameraInfo: AMapNaviCameraInfo?,
                intervalCameraInfo1: AMapNaviCameraInfo?,
                type: Int
            ) {}
            override fun OnUpdateTrafficFacility(facilities: Array<out AMapNaviTrafficFacilityInfo>) {}
            override fun OnUpdateTrafficFacility(facility: AMapNaviTrafficFacilityInfo) {}
            override fun showCross(aMapNaviCross: AMapNaviCross?) {}
            override fun hideCross() {}
            override fun showModeCross(aMapModelCross: AMapModelCross?) {}
            override fun hideModeCross() {}
            override fun showLaneInfo(laneInfos: Array<out AMapLaneInfo>?, laneBackgrounds: ByteArray?, laneBackSelectedgrounds: ByteArray?) {}
            override fun showLaneInfo(laneInfo: AMapLaneInfo?) {}
            override fun hideLaneInfo() {}
            override fun onArrivedWayPoint(wayID: Int) {}
            override fun onGpsSignalWeak(isWeak: Boolean) {}
            override fun onPlayRing(type: Int) {}
            override fun onReCalculateRouteForYaw() {}
            override fun onReCalculateRouteForTrafficJam() {}
            override fun onServiceAreaUpdate(serviceAreaInfos: Array<out AMapServiceAreaInfo>?) {}
            override fun onNaviRouteNotify(routeNotifyData: AMapNaviRouteNotifyData) {}
            override fun updateAimlessModeStatistics(aimLessModeStat: AimLessModeStat?) {}
            override fun updateAimlessModeCongestionInfo(aimLessModeCongestionInfo: AimLessModeCongestionInfo?) {}
            override fun notifyParallelRoad(parallelRoadType: Int) {}
        }
    }

    // Keyed on owner, view and navi, so it is disposed and rerun if any of them changes. It
    // forwards lifecycle events to the view, registers naviListener and sets the riding travel
    // mode, so route results reach the listener.
    DisposableEffect(owner, view, navi) {
        val lifecycle = owner.lifecycle
        val observer = LifecycleEventObserver { _: androidx.lifecycle.LifecycleOwner, event: Lifecycle.Event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> view.onResume()
                Lifecycle.Event.ON_PAUSE -> view.onPause()
                // On ON_DESTROY the view is destroyed and the navigator is detached and stopped,
                // the same cleanup that onDispose performs.
                Lifecycle.Event.ON_DESTROY -> {
                    view.onDestroy()
                    navi.removeAMapNaviListener(naviListener)
                    navi.stopNavi()
                }
                else -> {}
            }
        }
        lifecycle.addObserver(observer)
        // Resumes the view as soon as the effect runs, in addition to the resume events forwarded
        // by the observer.
        view.onResume()
        navi.addAMapNaviListener(naviListener)
        // 设置骑行的出行方式
        navi.setTravelInfo(AMapTravelInfo(4))
        // Runs when the composable leaves composition or a key changes; it removes the observer
        // first so no further lifecycle events reach the destroyed view.
        onDispose {
            lifecycle.removeObserver(observer)
            view.onDestroy()
            navi.removeAMapNaviListener(naviListener)
            navi.stopNavi()
        }
    }

    // 规划骑行路线
    LaunchedEffect(startLatLng, endLatLng) {
        try {
            // The same (0.0, 0.0) sentinel as in onLocationChange: here nothing is planned and
            // routePlanned stays false, so the first location fix performs the planning.
            if (startLatLng.latitude == 0.0 && startLatLng.longitude == 0.0) {
                Log.d("NavigationActivity", "起点未提供，将在定位回调中规划路线")
            } else {
                val start = NaviLatLng(startLatLng.latitude, startLatLng.longitude)
                val end = NaviLatLng(endLatLng.latitude, endLatLng.longitude)
                Log.d("NavigationActivity", "开始计算骑行路线: 起点($startLatLng) -> 终点($endLatLng)")
                // 使用骑行路线算路
                navi.calculateRideRoute(start, end)
                // Set after the request so that later location fixes do not start a second
                // calculation.
                routePlanned = true
            }
        } catch (e: Exception) {
            Log.e("NavigationActivity", "路径计算异常", e)
        }
    }

    // Tied to this composition, so a pending delayed onBackClick is cancelled if the composable
    // leaves first.
    val scope = rememberCoroutineScope()
    
    Box(modifier = Modifier.fillMaxSize()) {
        // The factory returns the remembered view, so recomposition reuses the same native map
        // instead of creating a new one.
        AndroidView(
            modifier = Modifier.fillMaxSize(),
            factory = { view }
        )
        
        // 展开/隐藏按钮
        if (orderId != null) {
            // Shown whenever orderId is non-null, even when it does not parse, in which case the
            // panel opens with null data.
            FloatingActionButton(
                onClick = { isExpanded = !isExpanded },
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .padding(end = 16.dp)
            ) {
                Text(
                    text = if (isExpanded) "隐藏详情" else "查看详情",
                    fontSize = 12.sp
                )
            }
            
            // OrderDetailComponent 覆盖在地图上（底部）
            val handleBackClick: () -> Unit = {
                if (isExpanded) {
                    // 如果组件展开，先收起，然后退出
                    isExpanded = false
                    // When the panel is open, it is collapsed first and the exit callback is
                    // deferred until the slide-out has had time to play; when it is closed,
                    // onBackClick runs at once.
                    scope.launch {
                        delay(350) // 等待动画完成
                        onBackClick()
                    }
                } else {
                    // 如果组件已收起，直接退出
                    onBackClick()
                }
            }
            
            // Occupies the bottom 30% of the screen and slides by its full height both ways. clip
            // comes before background so the white fill gets the rounded top corners.
            AnimatedVisibility(
                visible = isExpanded,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .fillMaxHeight(0.3f) // 占屏幕高度30%
                    .clip(RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp)) // 添加圆角效果
                    .background(White),
                enter = slideInVertically(
                    initialOffsetY = { fullHeight -> fullHeight } // 从底部滑入
                ),
                exit = slideOutVertically(
                    targetOffsetY = { fullHeight -> fullHeight } // 向底部滑出
                )
            ) {
                // Receives orderDetailData directly, so it shows whatever loaded, or null while
                // the fetch is pending or after it failed.
                OrderDetailComponent(
                    response = orderDetailData,
                    showBackButton = true, // 显示左上角返回按钮
                    onBackClick = handleBackClick // 自定义返回按钮点击事件，实现动画效果
                )
            }
        }
    }
}

@Preview(
    name = "导航页面预览",
    showSystemUi = true,
    showBackground = true,
    widthDp = 360,
    heightDp = 800
)
@Composable
fun NavigationActivityPreview() {
    // Only applies the theme and renders no navigation content, since the map view needs a real
    // context and SDK.
    ElectricAppTheme {
        // 这里提供空实现
    }
}
