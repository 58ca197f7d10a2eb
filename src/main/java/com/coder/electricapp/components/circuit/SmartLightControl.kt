/*
 * Shows one smart-light device as a card on the home screen, kept current by a WebSocket stream.
 * When not in preview, a fetch of one item fills firstDeviceLight and clears isLoading. A
 * remembered listener subscribes to that device once the socket is connected or logged in, and
 * swaps in any push whose uniqueId matches. The listener, the effects and the click handlers all
 * read the same two Compose states. The listener is added in one effect and removed, after
 * unsubscribing the device then shown, in the DisposableEffect's onDispose.
 */
package com.coder.electricapp.components.circuit

import android.content.Intent
import android.util.Log
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.coder.electricapp.R
import com.coder.electricapp.activity.SmartLightListActivity
import com.coder.electricapp.api.model.DeviceLightItem
import com.coder.electricapp.api.model.toSmartLightData
import com.coder.electricapp.api.repository.DeviceLightsRepository
import com.coder.electricapp.ui.theme.ElectricAppTheme
import com.coder.electricapp.ui.theme.UserNameTextDark
import com.coder.electricapp.ws.DeviceDataListener
import com.coder.electricapp.ws.DeviceRealtimeData
import com.coder.electricapp.ws.LightDeviceDataPush
import com.coder.electricapp.ws.WebSocketResponse
import com.coder.electricapp.ws.WebSocketState
import com.coder.electricapp.ws.WebSocketUtils
import kotlinx.coroutines.launch

/**
 * 首页智能灯控展示组件
 * 只展示第一个设备信息，点击项目或"更多"跳转到智能灯控列表Activity
 * 支持从API动态加载数据
 * 支持WebSocket实时数据更新
 */
@Composable
fun SmartLightControl(
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // True under preview tooling, where no repository, listener or network work is set up, so the
    // card only shows its fallbacks.
    val isInspectionMode = LocalInspectionMode.current
    
    // 只存储第一个设备的数据
    var firstDeviceLight by remember { mutableStateOf<DeviceLightItem?>(null) }
    // Starts true so the placeholder item shows before the fetch returns; success and error both
    // set it false, and nothing sets it back to true.
    var isLoading by remember { mutableStateOf(true) }
    
    // 仅在非预览模式下创建repository
    val repository = if (!isInspectionMode) remember { DeviceLightsRepository(context) } else null
    
    // 创建设备数据监听器（简化版本，用于首页展示）
    val deviceDataListener = remember {
        // Remembered once, yet each callback reads firstDeviceLight through its state delegate, so
        // it sees the current device rather than the null it had at creation.
        object : DeviceDataListener {
            override fun onStateChanged(state: WebSocketState) {
                // Subscribes only when a device is already loaded; if the socket connects first,
                // the fetch callback subscribes instead once it finds the socket connected.
                if (state == WebSocketState.CONNECTED) {
                    // WebSocket连接成功，订阅当前设备的数据推送
                    firstDeviceLight?.let { device ->
                        WebSocketUtils.subscribeDevice(context, device.uniqueId)
                    }
                }
            }

            /**
             * Errors are only logged; the shown device and the subscription are left as they are.
             */
            override fun onError(error: Throwable) {
                Log.e("SmartLightControl", "WebSocket错误", error)
            }

            /**
             * Checks the connection before subscribing, so a login callback with no live socket
             * does nothing.
             */
            override fun onLoginSuccess() {
                // 登录成功后，订阅当前设备的数据推送
                firstDeviceLight?.let { device ->
                    if (WebSocketUtils.isConnected(context)) {
                        WebSocketUtils.subscribeDevice(context, device.uniqueId)
                    }
                }
            }

            /**
             * A failed login changes no state here; the CONNECTED and fetch paths still subscribe
             * without it.
             */
            override fun onLoginFailed(message: String) {
                // 登录失败：仅记录日志，设备数据订阅仍可正常使用
                Log.w("SmartLightControl", "WebSocket登录失败: $message（设备订阅仍可使用）")
            }

            /**
             * Generic device pushes never touch the card; only the light-specific callback below
             * updates it.
             */
            override fun onDeviceDataReceived(deviceData: DeviceRealtimeData, totalPower: Double) {
                // 智能灯控列表使用专用的LightDeviceDataPush回调
                Log.d("SmartLightControl", "收到通用设备数据推送，但智能灯控使用专用方法处理")
            }

            /**
             * Pushes for any device other than the one shown are logged and dropped: with device
             * "A" shown, a push for "B" leaves the card unchanged.
             */
            override fun onLightDeviceDataReceived(lightDeviceData: LightDeviceDataPush) {
                Log.d("SmartLightControl", "收到智能灯控设备数据推送: ${lightDeviceData.main.uniqueId}")
                
                // 详细日志：推送数据的具体内容
                Log.d("SmartLightControl", "推送数据详情:")
                Log.d("SmartLightControl", "  设备ID: ${lightDeviceData.main.uniqueId}")
                Log.d("SmartLightControl", "  总功率: ${lightDeviceData.totalPower}")
                Log.d("SmartLightControl", "  设备名称: ${lightDeviceData.main.remark}")
                Log.d("SmartLightControl", "  在线状态: ${lightDeviceData.main.status}")
                Log.d("SmartLightControl", "  灯开关状态: ${lightDeviceData.main.lightOpen}")
                Log.d("SmartLightControl", "  亮度: ${lightDeviceData.main.lightBrightness}")
                Log.d("SmartLightControl", "  电压: ${lightDeviceData.main.params.voltage.value}${lightDeviceData.main.params.voltage.unit}")
                Log.d("SmartLightControl", "  电流: ${lightDeviceData.main.params.current.value}${lightDeviceData.main.params.current.unit}")
                Log.d("SmartLightControl", "  漏电流: ${lightDeviceData.main.params.outCurrent.value}${lightDeviceData.main.params.outCurrent.unit}")
                Log.d("SmartLightControl", "  报警状态: ${lightDeviceData.main.params.alert.value}")
                
                // 如果推送的是当前展示的设备，则更新第一个设备数据
                firstDeviceLight?.let { currentDevice ->
                    if (currentDevice.uniqueId == lightDeviceData.main.uniqueId) {
                        // Writing the state from this callback recomposes the card with the pushed
                        // values.
                        updateLightDataFromWebSocket(currentDevice, lightDeviceData.main) { updatedDevice ->
                            firstDeviceLight = updatedDevice
                        }
                    }
                }
            }

            override fun onMessageReceived(response: WebSocketResponse) {
                // 可以在这里处理其他类型的WebSocket消息
            }
        }
    }
    
    // 仅在非预览模式下添加和移除监听器
    if (!isInspectionMode) {
        // Keyed on Unit, so the listener is added once while the composable stays in composition.
        LaunchedEffect(Unit) {
            WebSocketUtils.addListener(context, deviceDataListener)
        }
        
        // Unsubscribes whichever device is shown when the card leaves composition, then detaches
        // the listener so no further pushes write to this state.
        DisposableEffect(Unit) {
            onDispose {
                // 取消订阅当前设备
                firstDeviceLight?.let { device ->
                    WebSocketUtils.unsubscribeDevice(context, device.uniqueId)
                }
                WebSocketUtils.removeListener(context, deviceDataListener)
            }
        }
        
        // 从API获取智能灯控设备列表，只取第一个设备
        LaunchedEffect(Unit) {
            if (repository != null) {
                // The request runs in the remembered composition scope, which is cancelled when
                // the card leaves composition.
                scope.launch {
                    // Page 1 with limit 1 and lastId 0 asks for just the first device; an empty
                    // list leaves firstDeviceLight null, which shows the "暂无设备" fallback.
                    repository.getDeviceLights(
                        page = 1,
                        limit = 1, // 只获取第一个设备
                        lastId = 0,
                        onSuccess = { deviceList ->
                            // 初始化设备数据
                            val firstDevice = deviceList.firstOrNull()
                            firstDeviceLight = firstDevice
                            isLoading = false
                            
                            // 详细日志：智能灯控设备数据
                            firstDevice?.let { device ->
                                Log.d("SmartLightControl", "获取到智能灯控设备数据:")
                                Log.d("SmartLightControl", "  设备ID: ${device.uniqueId}")
                                Log.d("SmartLightControl", "  设备名称: ${device.remark}")
                                Log.d("SmartLightControl", "  在线状态: ${device.status}")
                                Log.d("SmartLightControl", "  灯开关状态: ${device.lightOpen}")
                                Log.d("SmartLightControl", "  亮度: ${device.lightBrightness}")
                                Log.d("SmartLightControl", "  电压: ${device.params.voltage.field} = ${device.params.voltage.value}${device.params.voltage.unit}")
                                Log.d("SmartLightControl", "  电流: ${device.params.current.field} = ${device.params.current.value}${device.params.current.unit}")
                                Log.d("SmartLightControl", "  漏电流: ${device.params.outCurrent.field} = ${device.params.outCurrent.value}${device.params.outCurrent.unit}")
                                Log.d("SmartLightControl", "  报警状态: ${device.params.alert.field} = ${device.params.alert.value}")
                                
                                // 检查WebSocket连接状态并自动连接（如果需要）
                                WebSocketUtils.checkAndAutoConnect(context)
                                
                                // 如果WebSocket已连接，立即订阅设备
                                if (WebSocketUtils.isConnected(context)) {
                                    WebSocketUtils.subscribeDevice(context, device.uniqueId)
                                }
                            }
                        },
                        onError = { error ->
                            Log.e("SmartLightControl", "获取智能灯控设备数据失败: $error")
                            isLoading = false
                        }
                    )
                }
            }
        }
    } else {
        // 在预览模式下直接设置为加载完成
        LaunchedEffect(Unit) {
            // In preview the placeholder is dropped at once, so the fallback values show instead
            // of the loading row.
            isLoading = false
        }
    }
    
    Column(modifier = modifier) {
        // 标题区域
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Unspecified tint draws the drawable in its own colors.
            Icon(
                painterResource(R.drawable.ic_smart_light),
                contentDescription = "智能灯控",
                modifier = Modifier.size(20.dp),
                tint = Color.Unspecified
            )
            Text(
                text = "智能灯控系统",
                modifier = Modifier.padding(start = 8.dp),
                color = UserNameTextDark,
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium
            )
            // Takes up the spare width of the row, pushing "更多" to the right edge.
            Spacer(Modifier.weight(1f))
            Text(
                text = "更多",
                modifier = Modifier.clickable { 
                    Intent(context, SmartLightListActivity::class.java).apply {
                        // The id extra is added only once a device has loaded; before that the
                        // list opens without it.
                        firstDeviceLight?.uniqueId?.let { uniqueId -> putExtra("home_device_unique_id", uniqueId) }
                        context.startActivity(this)
                    }
                },
                color = UserNameTextDark,
                fontSize = 14.sp
            )
        }
        
        Spacer(Modifier.height(12.dp))
        
        // 显示加载状态或设备信息
        if (isLoading) {
            // While loading there is no device id yet, so this click opens the list with no extra.
            val onLoadingClick = remember(context) {
                {
                    val intent = Intent(context, SmartLightListActivity::class.java)
                    context.startActivity(intent)
                }
            }
            // 正在加载
            SmartLightItem(
                lightNumber = "加载中...",
                isOnline = true,
                brightness = 0,
                isDemo = false,
                voltage = "--V",
                current = "--A",
                leakageCurrent = "--A",
                alarmStatus = "加载中",
                voltageColor = "#999999",
                currentColor = "#999999",
                leakageCurrentColor = "#999999",
                alarmStatusColor = "#999999",
                onClick = onLoadingClick
            )
        } else {
            // 显示第一个设备
            val smartLightData = firstDeviceLight?.toSmartLightData()
            
            // With no device, every field falls back to a neutral value: offline, brightness 0,
            // "--V"/"--A" readings, and grey #999999 for all colors.
            val lightNumber = smartLightData?.lightNumber ?: "暂无设备"
            val isOnline = smartLightData?.isOnline ?: false
            val brightness = smartLightData?.brightness ?: 0
            val isDemo = smartLightData?.isDemo ?: false
            val voltage = smartLightData?.voltage ?: "--V"
            val current = smartLightData?.current ?: "--A"
            val leakageCurrent = smartLightData?.leakageCurrent ?: "--A"
            val alarmStatus = smartLightData?.alarmStatus ?: "无数据"
            val voltageColor = smartLightData?.voltageColor ?: "#999999"
            val currentColor = smartLightData?.currentColor ?: "#999999"
            val leakageCurrentColor = smartLightData?.leakageCurrentColor ?: "#999999"
            val alarmStatusColor = smartLightData?.alarmStatusColor ?: "#999999"
            
            // Keyed only on context, yet the lambda reads firstDeviceLight when clicked, so it
            // passes the id of whatever device is shown at that moment.
            val onDeviceClick = remember(context) {
                {
                    val intent = Intent(context, SmartLightListActivity::class.java)
                    firstDeviceLight?.uniqueId?.let { intent.putExtra("home_device_unique_id", it) }
                    context.startActivity(intent)
                }
            }
            SmartLightItem(
                lightNumber = lightNumber,
                isOnline = isOnline,
                brightness = brightness,
                isDemo = isDemo,
                voltage = voltage,
                current = current,
                leakageCurrent = leakageCurrent,
                alarmStatus = alarmStatus,
                voltageColor = voltageColor,
                currentColor = currentColor,
                leakageCurrentColor = leakageCurrentColor,
                alarmStatusColor = alarmStatusColor,
                onClick = onDeviceClick
            )
        }
    }
}

/**
 * Preview runs in inspection mode, so it shows the "暂无设备" fallback card with no network or socket
 * calls.
 */
@PreviewLightDark
@Composable
fun SmartLightControlPreview() {
    ElectricAppTheme {
        SmartLightControl()
    }
}

/**
 * 从WebSocket推送数据更新智能灯控数据
 */
private fun updateLightDataFromWebSocket(
    currentDevice: DeviceLightItem,
    newDeviceData: DeviceLightItem,
    onUpdate: (DeviceLightItem) -> Unit
) {
    // Logs the pushed values and passes the item to onUpdate; the caller has already matched
    // uniqueId, so no id check is made here.
    Log.d("SmartLightControl", "智能灯控设备数据已更新 (来自WebSocket)")
    
    // 日志：设备状态变化
    Log.d("SmartLightControl", "设备状态更新 - 在线: ${newDeviceData.status}, 灯开关: ${newDeviceData.lightOpen}, 亮度: ${newDeviceData.lightBrightness}, 可控制: ${newDeviceData.canControl}")
    
    // 日志：电压、电流更新
    Log.d("SmartLightControl", "参数更新 - 电流: ${newDeviceData.params.current.value}${newDeviceData.params.current.unit}, 电压: ${newDeviceData.params.voltage.value}${newDeviceData.params.voltage.unit}")
    
    // 日志：漏电流、报警状态
    Log.d("SmartLightControl", "参数更新 - 漏电流: ${newDeviceData.params.outCurrent.value}${newDeviceData.params.outCurrent.unit}, 报警: ${newDeviceData.params.alert.value}")
    
    // The pushed item replaces the shown one whole. No field of currentDevice is kept, so whatever
    // the push leaves at default is what the card shows next.
    // 应用更新到状态
    onUpdate(newDeviceData)
}
