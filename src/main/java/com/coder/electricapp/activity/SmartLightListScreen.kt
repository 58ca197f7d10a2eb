/*
 * Shows a paged list of smart light devices and lets the user switch each light on or off and set
 * its brightness through a dialog. SmartLightDataLoader feeds pages to PaginatedList and keeps the
 * latest device copies. A WebSocket listener takes pushed device data, writes it into the loader
 * and into a local per-device (isOn, brightness) map, and resubscribes to the loaded devices after
 * each connect or login. Control calls go through DeviceLightsRepository, with per-device loading
 * flags that block repeat taps. When the screen leaves composition it clears page subscriptions,
 * drops the home-device protection and removes the listener.
 */
package com.coder.electricapp.activity

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.coder.electricapp.api.model.DeviceLightItem
import com.coder.electricapp.api.model.DeviceLightParams
import com.coder.electricapp.api.model.DeviceParam
import com.coder.electricapp.api.model.toSmartLightData
import com.coder.electricapp.api.repository.DeviceLightsRepository
import com.coder.electricapp.components.circuit.SmartLightItem
import com.coder.electricapp.components.dialog.BrightnessAdjustDialog
import com.coder.electricapp.components.navigation.TopNavigationBar
import com.coder.electricapp.components.pagination.PaginatedList
import com.coder.electricapp.components.pagination.PaginationConfig
import com.coder.electricapp.components.pagination.SmartLightDataLoader
import com.coder.electricapp.ui.theme.ElectricAppTheme
import com.coder.electricapp.ws.DeviceDataListener
import com.coder.electricapp.ws.DeviceRealtimeData
import com.coder.electricapp.ws.DeviceSubscriptionPool
import com.coder.electricapp.ws.LightDeviceDataPush
import com.coder.electricapp.ws.WebSocketResponse
import com.coder.electricapp.ws.WebSocketState
import com.coder.electricapp.ws.WebSocketUtils
import kotlinx.coroutines.launch

/**
 * 智能灯控设备栏目
 */
@Composable
fun SmartLightListScreen(
    onBackClick: () -> Unit = {},
    homeDeviceUniqueId: String? = null
) {
    val context = LocalContext.current
    // Wrapped with rememberUpdatedState so the onDispose block below reads the id current at
    // disposal time, not the one captured at first composition.
    val currentHomeDeviceUniqueId by rememberUpdatedState(homeDeviceUniqueId)
    val scope = rememberCoroutineScope()

    // 管理列表刷新状态的key
    var listRefreshKey by remember { mutableIntStateOf(0) }
    
    // 亮度调节弹窗状态
    var showBrightnessDialog by remember { mutableStateOf(false) }
    // Placeholder only; onBrightnessClick overwrites it with the device's local or reported
    // brightness before the dialog is shown.
    var selectedBrightness by remember { mutableIntStateOf(80) }
    // The dialog's target device. onBrightnessClick sets these two values and onConfirm reads
    // them, so they must be set before showBrightnessDialog becomes true.
    var currentDeviceUniqueId by remember { mutableStateOf("") }
    var currentDeviceId by remember { mutableIntStateOf(0) }
    
    // 本地开关状态管理，用于即时反馈
    val lightSwitchStates = remember { mutableStateMapOf<Int, Pair<Boolean, Int>>() } // deviceId -> (isOn, brightness)
    
    // 加载状态管理
    val switchLoadingStates = remember { mutableStateMapOf<Int, Boolean>() } // deviceId -> isLoading
    // Read per device to block opening the dialog while true and passed to each row for display; a
    // missing entry counts as false.
    val brightnessLoadingStates = remember { mutableStateMapOf<Int, Boolean>() } // deviceId -> isLoading
    // One flag for the whole screen, since only one dialog is open at a time; while true, dismiss
    // and repeat confirms are ignored.
    var isBrightnessControlLoading by remember { mutableStateOf(false) }
    
    // 设备数据状态
    val deviceList = remember { mutableStateOf<List<DeviceLightItem>>(emptyList()) }
    // Bumped on every pushed device update and used in each row's key, so a push rebuilds the rows
    // with fresh data from the loader.
    var deviceUpdateTrigger by remember { mutableIntStateOf(0) }

    // 创建数据加载器
    val dataLoader = remember {
        // Created once per composition lifetime; its callbacks write into the remembered state
        // above, so the loader drives the screen's recomposition.
        SmartLightDataLoader(context).apply {
            onDataChanged = { list ->
                deviceList.value = list
            }
            // Only counts updates; the updated data itself is read back through
            // dataLoader.getDeviceData when rows compose.
            onDeviceUpdated = { updatedDevice ->
                deviceUpdateTrigger++
                Log.d("SmartLightListActivity", "设备数据已更新: ${updatedDevice.uniqueId}, 触发UI重组")
            }
        }
    }
    
    // 创建Repository
    val repository = remember { DeviceLightsRepository(context) }

    // 获取设备订阅池
    val deviceSubscriptionPool = remember { DeviceSubscriptionPool.getInstance() }
    
    // WebSocket监听器
    val webSocketListener = remember {
        // Remembered so that the same instance is added and later removed from WebSocketUtils.
        object : DeviceDataListener {
            override fun onStateChanged(state: WebSocketState) {
                Log.d("SmartLightListActivity", "WebSocket状态变化: $state")
                // After a (re)connect, subscriptions are renewed for the uniqueIds of the devices
                // loaded so far; with no loaded devices the pool is not touched.
                if (state == WebSocketState.CONNECTED) {
                    // 连接成功后立即更新订阅
                    val activeDeviceIds = deviceList.value.map { it.uniqueId }
                    if (activeDeviceIds.isNotEmpty()) {
                        deviceSubscriptionPool.updateSubscriptions(context, activeDeviceIds)
                    }
                }
            }

            override fun onError(error: Throwable) {
                Log.e("SmartLightListActivity", "WebSocket错误", error)
            }

            /**
             * Login success renews the same subscriptions as a connect, so either event is enough
             * to restore pushes.
             */
            override fun onLoginSuccess() {
                Log.d("SmartLightListActivity", "WebSocket登录成功")
                val activeDeviceIds = deviceList.value.map { it.uniqueId }
                if (activeDeviceIds.isNotEmpty()) {
                    deviceSubscriptionPool.updateSubscriptions(context, activeDeviceIds)
                }
            }

            /**
             * A failed login is not treated as fatal; nothing is changed and subscriptions stay as
             * they are.
             */
            override fun onLoginFailed(message: String) {
                // 登录失败只记录日志，设备订阅仍可使用
                Log.w("SmartLightListActivity", "WebSocket登录失败: $message（设备订阅仍可使用）")
            }

            /**
             * Ignored here because this screen only consumes light-device pushes.
             */
            override fun onDeviceDataReceived(deviceData: DeviceRealtimeData, totalPower: Double) {
                // 智能灯控只关心灯控设备数据
            }

            /**
             * Pushed data wins over any earlier local state: the loader cache is updated first,
             * then the local map entry is overwritten with the reported switch and brightness.
             */
            override fun onLightDeviceDataReceived(lightDeviceData: LightDeviceDataPush) {
                Log.d("SmartLightListActivity", "收到智能灯控设备数据推送: ${lightDeviceData.main.uniqueId}")
                val deviceData = lightDeviceData.main

                // 通过DataLoader更新设备数据
                dataLoader.updateDeviceFromWebSocket(deviceData)

                // 同步本地开关与亮度状态
                val deviceId = deviceData.id
                // lightOpen == 1 means on; any other value is shown as off. For example, a push
                // with id 12, lightOpen 0 and brightness 60 stores (false, 60) for device 12.
                lightSwitchStates[deviceId] = Pair(deviceData.lightOpen == 1, deviceData.lightBrightness)

                Log.d("SmartLightListActivity", "设备数据已通过WebSocket更新: ${deviceData.uniqueId}")
                Log.d(
                    "SmartLightListActivity",
                    "设备状态更新 - 在线: ${deviceData.status}, 灯开关: ${deviceData.lightOpen}, 亮度: ${deviceData.lightBrightness}, 可控制: ${deviceData.canControl}"
                )
                Log.d(
                    "SmartLightListActivity",
                    "参数更新 - 电流: ${deviceData.params.current.value}${deviceData.params.current.unit}, 电压: ${deviceData.params.voltage.value}${deviceData.params.voltage.unit}"
                )
                Log.d(
                    "SmartLightListActivity",
                    "参数更新 - 漏电流: ${deviceData.params.outCurrent.value}${deviceData.params.outCurrent.unit}, 报警: ${deviceData.params.alert.value}"
                )
            }
            
            /**
             * Generic messages are not used by this screen.
             */
            override fun onMessageReceived(response: WebSocketResponse) {
            }
        }
    }
    
    // 设置受保护设备
    LaunchedEffect(homeDeviceUniqueId) {
        // Runs again whenever homeDeviceUniqueId changes; a null id adds nothing. Removal happens
        // only in onDispose, for the id current at that time.
        homeDeviceUniqueId?.let { deviceId ->
            deviceSubscriptionPool.addProtectedDevice(deviceId)
            Log.d("SmartLightListActivity", "设置首页设备为受保护: $deviceId")
        }
    }

    // 在生命周期内管理监听器
    LaunchedEffect(Unit) {
        // The listener is registered before the connection check, so state changes and logins
        // caused by the connect attempt reach it.
        WebSocketUtils.addListener(context, webSocketListener)
        WebSocketUtils.checkAndAutoConnect(context)
    }

    // 清理资源
    DisposableEffect(Unit) {
        // Page subscriptions are cleared before the home-device protection is removed, then the
        // listener is detached so no further pushes touch this screen's state.
        onDispose {
            // 清理页面订阅
            dataLoader.clearPageSubscriptions()
            
            // 从受保护设备列表中移除首页设备
            currentHomeDeviceUniqueId?.let { deviceId ->
                deviceSubscriptionPool.removeProtectedDevice(deviceId)
                Log.d("SmartLightListActivity", "移除首页设备保护: $deviceId")
            }
            
            // 移除WebSocket监听器
            WebSocketUtils.removeListener(context, webSocketListener)
        }
    }

    // The dialog is composed after the Scaffold, so it is layered above the list when shown.
    Scaffold(
        topBar = {
            TopNavigationBar(
                title = "灯控设备",
                onBackClick = onBackClick
            )
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(horizontal = 16.dp)
        ) {
            // Rebuilt on each composition of this block; pages hold 10 items.
            val config = PaginationConfig(pageSize = 10)

            // reloadKey is tied to listRefreshKey, so a new value of that counter makes the list
            // reload.
            PaginatedList(
                modifier = Modifier.fillMaxSize(),
                dataLoader = dataLoader,
                config = config,
                reloadKey = listRefreshKey,
                emptyText = "暂无灯控设备",
                retryText = "重试",
                loadingText = "加载更多...",
                endText = "没有更多数据了",
                itemContent = { deviceLight ->
                    // 获取最新的设备数据（从DataLoader中获取最新状态）
                    val currentDevice = dataLoader.getDeviceData(deviceLight.uniqueId) ?: deviceLight
                    key(deviceLight.id, deviceUpdateTrigger) {
                        // Uses the loader's latest copy when it has one, falling back to the paged
                        // item. In the switch handler, the loading flag is set before the request
                        // and cleared in both callbacks, and taps for that device are ignored
                        // while it is true. On success the local state keeps the known brightness,
                        // for example (false, 40) toggled on becomes (true, 40). On error the
                        // local state is left as it was, so the row keeps showing the previous
                        // switch value.
                        SmartLightListItem(
                            item = currentDevice,
                            switchLoadingStates = switchLoadingStates,
                            brightnessLoadingStates = brightnessLoadingStates,
                            localStates = lightSwitchStates,
                            onSwitchChanged = { isChecked ->
                                val deviceId = currentDevice.id
                                if (switchLoadingStates[deviceId] != true) {
                                    // 设置加载状态
                                    switchLoadingStates[deviceId] = true
                                    
                                    // 调用API控制开关
                                    scope.launch {
                                        repository.controlDeviceLight(
                                            uniqueId = currentDevice.uniqueId,
                                            action = "SWITCH",
                                            value = if (isChecked) "on" else "off",
                                            onSuccess = { message ->
                                                // 停止加载状态
                                                switchLoadingStates[deviceId] = false
                                                // 成功后更新本地状态
                                                val currentBrightness = lightSwitchStates[deviceId]?.second ?: currentDevice.lightBrightness
                                                lightSwitchStates[deviceId] = Pair(isChecked, currentBrightness)
                                                Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                                            },
                                            onError = { errorMessage ->
                                                // 停止加载状态
                                                switchLoadingStates[deviceId] = false
                                                Toast.makeText(context, "控制失败: $errorMessage", Toast.LENGTH_SHORT).show()
                                            }
                                        )
                                    }
                                }
                            },
                            onBrightnessClick = {
                                val deviceId = currentDevice.id
                                if (brightnessLoadingStates[deviceId] != true) {
                                    // 设置当前选中的亮度值
                                    val currentState = lightSwitchStates[deviceId]
                                    // Local state takes priority over the device's reported
                                    // brightness, so a value just set through the dialog reopens
                                    // as the current value.
                                    selectedBrightness = currentState?.second ?: currentDevice.lightBrightness
                                    currentDeviceUniqueId = currentDevice.uniqueId
                                    currentDeviceId = deviceId
                                    // Opens the dialog only after the target device fields above
                                    // are set.
                                    showBrightnessDialog = true
                                }
                            }
                        )
                    }
                }
            )
        }
    }
    
    // 亮度调节弹窗
    BrightnessAdjustDialog(
        showDialog = showBrightnessDialog,
        currentBrightness = selectedBrightness,
        isLoading = isBrightnessControlLoading,
        onDismiss = {
            if (!isBrightnessControlLoading) {
                // Dismissal is refused while a brightness request is running, so the request's
                // callbacks always act on an open dialog.
                showBrightnessDialog = false
            }
        },
        onConfirm = { newBrightness ->
            if (!isBrightnessControlLoading) {
                // Set before launching so a second confirm during the request is ignored.
                isBrightnessControlLoading = true
                
                // 调用API调节亮度
                scope.launch {
                    // On success the dialog closes and the new brightness is stored with the
                    // switch state taken from local state, else from the loader copy, else from
                    // the paged list by id. For example, with no local state, a device lightOpen
                    // of 1 and a new brightness of 55, the entry becomes (true, 55). If no device
                    // is found at all, the switch state is stored as off. On error the dialog
                    // stays open so the user can retry.
                    repository.controlDeviceLight(
                        uniqueId = currentDeviceUniqueId,
                        action = "LIGHT",
                        value = newBrightness.toString(),
                        onSuccess = { message ->
                            // 停止加载状态并关闭弹窗
                            isBrightnessControlLoading = false
                            showBrightnessDialog = false
                            
                            // 更新本地亮度状态
                            val currentState = lightSwitchStates[currentDeviceId]
                            lightSwitchStates[currentDeviceId] = Pair(currentState?.first ?: ((dataLoader.getDeviceData(currentDeviceUniqueId) ?: deviceList.value.find { it.id == currentDeviceId })?.lightOpen == 1), newBrightness)
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                        },
                        onError = { errorMessage ->
                            // 停止加载状态，但不关闭弹窗，允许重试
                            isBrightnessControlLoading = false
                            Toast.makeText(context, "亮度调节失败: $errorMessage", Toast.LENGTH_SHORT).show()
                        }
                    )
                }
            }
        }
    )
}

/**
 * 智能灯控列表项组件
 */
@Composable
private fun SmartLightListItem(
    item: DeviceLightItem,
    switchLoadingStates: Map<Int, Boolean>,
    brightnessLoadingStates: Map<Int, Boolean>,
    localStates: Map<Int, Pair<Boolean, Int>>,
    onSwitchChanged: (Boolean) -> Unit,
    onBrightnessClick: () -> Unit
) {
    // Converts the API item into display data; everything shown comes from this except the switch
    // and brightness, which a local entry may override.
    val smartLightData = item.toSmartLightData()
    
    // 使用本地状态覆盖显示数据，提供即时反馈
    val deviceId = item.id
    // A local entry overrides both switch and brightness together; without one, both come from the
    // device data.
    val localState = localStates[deviceId]
    val actualIsLightOn = localState?.first ?: smartLightData.isLightOn
    val actualBrightness = localState?.second ?: smartLightData.brightness
    
    // 获取加载状态
    val isSwitchLoading = switchLoadingStates[deviceId] ?: false
    // Missing flags mean not loading.
    val isBrightnessLoading = brightnessLoadingStates[deviceId] ?: false

    // Controls are always shown but only enabled when the device is both online and controllable.
    SmartLightItem(
        lightNumber = smartLightData.lightNumber,
        isOnline = smartLightData.isOnline,
        brightness = actualBrightness,
        isDemo = smartLightData.isDemo,
        voltage = smartLightData.voltage,
        current = smartLightData.current,
        leakageCurrent = smartLightData.leakageCurrent,
        alarmStatus = smartLightData.alarmStatus,
        voltageColor = smartLightData.voltageColor,
        currentColor = smartLightData.currentColor,
        leakageCurrentColor = smartLightData.leakageCurrentColor,
        alarmStatusColor = smartLightData.alarmStatusColor,
        showControls = true, // 设备列表页面始终显示开关和调节按钮
        isControlEnabled = smartLightData.isOnline && smartLightData.canControl,
        isLightOn = actualIsLightOn,
        isSwitchLoading = isSwitchLoading,
        isBrightnessLoading = isBrightnessLoading,
        onSwitchChanged = onSwitchChanged,
        onBrightnessClick = onBrightnessClick,
        modifier = Modifier.padding(vertical = 8.dp)
    )
}

/**
 * Preview that wraps the sample content in the app theme.
 */
@Preview(showBackground = true)
@Composable
fun SmartLightListScreenPreview() {
    ElectricAppTheme {
        SmartLightListScreenPreviewContent()
    }
}

/**
 * Mirrors the real screen's Scaffold and padding but shows one static row instead of the paged
 * list.
 */
@Composable
private fun SmartLightListScreenPreviewContent() {
    Scaffold(
        topBar = {
            TopNavigationBar(
                title = "灯控设备",
                onBackClick = { }
            )
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(horizontal = 16.dp)
        ) {
            // Renders the single sample row defined below.
            SmartLightListItemPreview()
        }
    }
}

/**
 * Builds a DeviceLightItem from fixed sample values and renders it without loader, repository or
 * WebSocket.
 */
@Preview(showBackground = true)
@Composable
private fun SmartLightListItemPreview() {
    // 示例设备数据
    val item = DeviceLightItem(
        1,
        "sample_device_001",
        1,
        1,
        "2025-01-01 00:00:00",
        1,
        "1号灯",
        1,
        "2025-01-01 00:00:00",
        1,
        80,
        DeviceLightParams(
            DeviceParam(
                name = "电流",
                field = "current",
                unit = "A",
                value = "2.2",
                color = "#20B25D"
            ),
            DeviceParam(
                name = "电压",
                field = "voltage",
                unit = "V",
                value = "220",
                color = "#000000"
            ),
            DeviceParam(
                name = "漏电流",
                field = "out_current",
                unit = "A",
                value = "0.36",
                color = "#FF8717"
            ),
            DeviceParam(
                name = "报警",
                field = "alert",
                unit = "",
                value = "正常",
                color = "#00B565"
            )
        ),
        true
    )

    // Maps fields the same way the list does for display: status, demo and lightOpen equal to 1
    // become true, and each measurement is its value followed by its unit, so voltage "220" with
    // unit "V" shows as "220V".
    SmartLightItem(
        lightNumber = item.remark,
        isOnline = item.status == 1,
        brightness = item.lightBrightness,
        isDemo = item.demo == 1,
        voltage = "${item.params.voltage.value}${item.params.voltage.unit}",
        current = "${item.params.current.value}${item.params.current.unit}",
        leakageCurrent = "${item.params.outCurrent.value}${item.params.outCurrent.unit}",
        alarmStatus = item.params.alert.value.toString(),
        voltageColor = item.params.voltage.color,
        currentColor = item.params.current.color,
        leakageCurrentColor = item.params.outCurrent.color,
        alarmStatusColor = item.params.alert.color,
        showControls = true,
        isControlEnabled = true,
        isLightOn = item.lightOpen == 1,
        isSwitchLoading = false,
        isBrightnessLoading = false,
        onSwitchChanged = { },
        onBrightnessClick = { },
        modifier = Modifier.padding(vertical = 8.dp)
    )
}
