/*
 * Shows one electricity meter as a Compose card: it loads the meter list through DeviceRepository,
 * keeps the first item in the meterData state, and then follows live WebSocket pushes for that
 * meter's uniqueId. Pushed values reach the card through a remembered DeviceDataListener, which
 * maps each parameter's field name onto a DeviceRealtimeData property and writes a copied
 * MeterItem back into meterData. The Canvas draws the frame, the status and demo badges, the gauge
 * strings and the icons in one draw pass, and stores its size as it does so. The six counter
 * digits are separate composables laid over the canvas, so they appear only after that size is
 * known. On dispose the meter is unsubscribed and the listener removed.
 */
package com.coder.electricapp.components.electric

import android.graphics.Paint
import android.graphics.Typeface
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.tooling.preview.Preview
import com.coder.electricapp.api.model.MeterItem
import com.coder.electricapp.api.model.MeterParam
import com.coder.electricapp.api.model.MeterParams
import com.coder.electricapp.api.repository.DeviceRepository
import com.coder.electricapp.ui.theme.electricMeterOfflineRed
import com.coder.electricapp.ui.theme.electricMeterOnlineGreen
import com.coder.electricapp.ws.DeviceDataListener
import com.coder.electricapp.ws.DeviceRealtimeData
import com.coder.electricapp.ws.WebSocketResponse
import com.coder.electricapp.ws.WebSocketState
import com.coder.electricapp.ws.WebSocketUtils
import java.util.Locale
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

/**
 * The status and demo arguments are used only until meterData holds a loaded MeterItem; after that
 * the item's own status and demo values take their place.
 */
@Composable
fun ElectricMeter(
    modifier: Modifier = Modifier,
    status: Int = 1, // 在线/离线状态：1表示在线，0表示离线
    demo: Int = 0,   // 演示模式：0表示正常，1表示演示
    onClick: () -> Unit = {}
) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    
    // 电表数据状态
    val meterData = remember { mutableStateOf<MeterItem?>(null) }

    // WebSocket 设备数据监听器
    val deviceDataListener = remember {
        // The listener is remembered, so the instance passed to addListener is the same one that
        // removeListener gets on dispose. It reads meterData.value when each callback fires, not
        // when it was created, so it always sees the meter loaded most recently.
        object : DeviceDataListener {
            /**
             * If the meter has not loaded yet, nothing is subscribed here; the fetch callback
             * subscribes once the data arrives.
             */
            override fun onLoginSuccess() {
                // WebSocket登录成功，订阅当前设备数据
                meterData.value?.let { meter ->
                    if (WebSocketUtils.isConnected(context)) {
                        WebSocketUtils.subscribeDevice(context, meter.uniqueId)
                    }
                }
            }

            /**
             * Login failure is only logged. Subscription also goes through onStateChanged and the
             * fetch callback, so it does not depend on login.
             */
            override fun onLoginFailed(message: String) {
                // WebSocket登录失败，记录日志但不影响设备数据订阅
                android.util.Log.w("ElectricMeter", "WebSocket登录失败: $message（设备订阅仍可使用）")
            }

            /**
             * A push is applied only when its uniqueId equals the loaded meter's uniqueId. Pushes
             * for other devices, and every push that arrives before the meter loads, fall to the
             * warning branch and change nothing.
             */
            override fun onDeviceDataReceived(deviceData: DeviceRealtimeData, totalPower: Double) {
                android.util.Log.d("ElectricMeter", "收到设备数据推送: ${deviceData.uniqueId}")
                android.util.Log.d("ElectricMeter", "推送数据详情:")
                android.util.Log.d("ElectricMeter", "  总功率: $totalPower")
                android.util.Log.d("ElectricMeter", "  电压: L1=${deviceData.voltageL1}, L2=${deviceData.voltageL2}, L3=${deviceData.voltageL3}")
                android.util.Log.d("ElectricMeter", "  电流: L1=${deviceData.currentL1}, L2=${deviceData.currentL2}, L3=${deviceData.currentL3}")
                android.util.Log.d("ElectricMeter", "  功率: L1=${deviceData.powerL1}, L2=${deviceData.powerL2}, L3=${deviceData.powerL3}")
                android.util.Log.d("ElectricMeter", "  温度: ${deviceData.temperature}, 湿度: ${deviceData.humidity}")
                
                // The loaded meter is read into a local once, so the id check and the update both
                // work on the same MeterItem.
                val currentMeter = meterData.value
                if (currentMeter != null && currentMeter.uniqueId == deviceData.uniqueId) {
                    android.util.Log.d("ElectricMeter", "设备ID匹配，开始更新电表数据")
                    
                    // 更新电表数据
                    updateMeterDataFromRealtime(currentMeter, deviceData, totalPower) { updatedMeter ->
                        meterData.value = updatedMeter
                    }
                } else {
                    android.util.Log.w("ElectricMeter", "设备ID不匹配: 当前=${currentMeter?.uniqueId}, 推送=${deviceData.uniqueId}")
                }
            }

            /**
             * This listener ignores all responses that are not device data.
             */
            override fun onMessageReceived(response: WebSocketResponse) {
                // 不处理其他类型的 WebSocket 消息
            }

            /**
             * Unlike onLoginSuccess, this subscribes without checking isConnected. Both callbacks
             * can call subscribeDevice for the same uniqueId.
             */
            override fun onStateChanged(state: WebSocketState) {
                if (state == WebSocketState.CONNECTED) {
                    // WebSocket 连接成功，订阅当前设备数据
                    meterData.value?.let { meter ->
                        WebSocketUtils.subscribeDevice(context, meter.uniqueId)
                    }
                }
            }

            /**
             * Errors are only logged; meterData keeps its last values.
             */
            override fun onError(error: Throwable) {
                // WebSocket 错误处理
                android.util.Log.e("ElectricMeter", "WebSocket错误", error)
            }
        }
    }

    // 获取电表数据
    LaunchedEffect(Unit) {
        // The launch runs in rememberCoroutineScope, so the fetch belongs to the composable's
        // scope rather than to this effect's own coroutine.
        coroutineScope.launch {
            val repository = DeviceRepository(context)
            repository.getMeterData(
                onSuccess = { data: List<MeterItem> ->
                    if (data.isNotEmpty()) {
                        // Only the first item of the list is shown. An empty list leaves meterData
                        // null, so the placeholder strings and the incrementing demo digits stay
                        // on screen.
                        val meterItem = data.first()
                        meterData.value = meterItem
                        
                        android.util.Log.d("ElectricMeter", "获取电表数据成功: ${meterItem.uniqueId}")
                        
                        // 记录各参数的field映射关系
                        android.util.Log.d("ElectricMeter", "电表参数字段映射:")
                        android.util.Log.d("ElectricMeter", "  电流: ${meterItem.params.current.field} = ${meterItem.params.current.value}${meterItem.params.current.unit}")
                        android.util.Log.d("ElectricMeter", "  电压: ${meterItem.params.voltage.field} = ${meterItem.params.voltage.value}${meterItem.params.voltage.unit}")
                        android.util.Log.d("ElectricMeter", "  温度: ${meterItem.params.temperature.field} = ${meterItem.params.temperature.value}${meterItem.params.temperature.unit}")
                        android.util.Log.d("ElectricMeter", "  湿度: ${meterItem.params.humidity.field} = ${meterItem.params.humidity.value}${meterItem.params.humidity.unit}")
                        
                        // 连接WebSocket并订阅设备数据
                        WebSocketUtils.checkAndAutoConnect(context)
                        // 如果WebSocket已经连接，直接订阅设备数据
                        if (WebSocketUtils.isConnected(context)) {
                            WebSocketUtils.subscribeDevice(context, meterItem.uniqueId)
                        }
                    }
                },
                onError = { error: String ->
                    // 处理错误
                    android.util.Log.e("ElectricMeter", "获取电表数据失败: $error")
                }
            )
        }
    }

    // 注册 WebSocket 监听器
    LaunchedEffect(Unit) {
        // Registration runs in its own effect, so it does not wait for the meter fetch to finish.
        WebSocketUtils.addListener(context, deviceDataListener)
    }

    // 清理 WebSocket 监听器
    DisposableEffect(Unit) {
        // Disposal unsubscribes whichever meter meterData holds at that moment, then detaches the
        // listener. After that, pushes no longer reach this card's state.
        onDispose {
            // 取消订阅设备数据
            meterData.value?.let { meter ->
                WebSocketUtils.unsubscribeDevice(context, meter.uniqueId)
            }
            // 移除监听器
            WebSocketUtils.removeListener(context, deviceDataListener)
        }
    }

    // 动画状态
    val infiniteTransition = rememberInfiniteTransition("electricMeterFlow")
    // The value sweeps linearly from 0 to 1 over 4000 ms and jumps back to 0. It is handed to
    // drawElectricMeterBackground as a State, and reading it there redraws the canvas on every
    // frame.
    val flowAnimation = infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(4000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "flowAnimation"
    )

    // 使用动画数字系统 - 根据数据库数据或演示数据
    val demoDigits = if (meterData.value != null) {
        // With a loaded meter, the digits come from totalPower and change whenever a push replaces
        // meterData. Without one, rememberIncrementingDigits supplies them.
        convertTotalPowerToDigits(meterData.value!!.totalPower)
    } else {
        rememberIncrementingDigits()
    }

    // 获取 Canvas 尺寸和密度
    val canvasSize = remember { mutableStateOf(androidx.compose.ui.geometry.Size.Zero) }
    // The density is captured here so RenderDigit can turn pixel sizes into dp outside a draw
    // scope.
    val density = LocalDensity.current

    // Height follows width through the DESIGN_WIDTH / DESIGN_HEIGHT ratio. Because of that, the
    // design-to-pixel factors for x and y used by RenderDigit stay proportional.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .aspectRatio(DESIGN_WIDTH / DESIGN_HEIGHT),
        contentAlignment = Alignment.TopStart // 内容对齐方式
    ) {

        // 使用Canvas绘制电表外观
        Canvas(
            modifier = Modifier
                .fillMaxSize()
                .clickable { onClick() }
        ) {
            // 更新 canvasSize
            canvasSize.value = size
            
            // 左侧黑框区域和外框 - 使用包装函数
            drawElectricMeterBackground(flowAnimation)

            // 内框 - 使用包装函数
            drawInnerFrame()

            // 顶部的"在线"和"演示"标识 - 使用包装函数
            val currentStatus = meterData.value?.status ?: status
            // Values from the loaded meter override the status and demo arguments. Only status ==
            // 1 counts as online, and only demo == 1 shows the demo badge.
            val currentDemo = meterData.value?.demo ?: demo
            drawStatusIndicators(this, currentStatus, currentDemo)

            // 计算内框尺寸（缩放后）
            // 392 is the design width, the same value the digit overlay uses below.
            val dimensions = calculateMeterInnerDimensions(DESIGN_WIDTH)
            
            // 左上框 - 仪表显示 - 使用包装函数
            val currentValue = meterData.value?.let { 
                "${it.params.current.value}${it.params.current.unit}"
            } ?: "6.82A"
            // Each gauge string joins the parameter's value and unit, for example value 6.82 with
            // unit "V" gives "6.82V". The literal strings are used only while no meter has loaded.
            val voltageValue = meterData.value?.let { 
                "${it.params.voltage.value}${it.params.voltage.unit}"
            } ?: "6.82V"
            val temperatureValue = meterData.value?.let { 
                "${it.params.temperature.value}${it.params.temperature.unit}"
            } ?: "6.82°C"
            val humidityValue = meterData.value?.let { 
                "${it.params.humidity.value}${it.params.humidity.unit}"
            } ?: "6.82%rh"
            // Argument order here is left, top, height, then width, so height comes before width.
            drawGaugeDisplays(this, dimensions.innerRectLeft,  dimensions.innerRectTop,
            dimensions.innerRectHeight,
            dimensions.innerRectWidth,currentValue, voltageValue, temperatureValue, humidityValue)

            // 右下框 - 闪电标识和单位 - 使用包装函数
            drawLightningAndArrow(dimensions.innerRect2Left, dimensions.innerRect2Top, dimensions.innerRect2Height)

            // 右上框
            // - 动态数字显示 - 使用包装函数
            drawDigitDisplay(dimensions.innerRect2Left, dimensions.innerRect2Top, dimensions.innerRect2Width)
        }
        
        // 在Canvas外部渲染Composable数字
        if (canvasSize.value.width > 0 && canvasSize.value.height > 0) {
            // 计算内框位置，用于正确定位数字
            // Digits are placed only once the canvas has reported a non-zero size. On the first
            // composition canvasSize is still Zero, so the digits appear after the draw pass
            // stores the size and triggers recomposition.
            val dimensions = calculateMeterInnerDimensions(DESIGN_WIDTH)
            
            // 数字应该在内框2的上方居中
            val totalLength = DIGIT_BOX_COUNT * DIGIT_BOX_WIDTH + (DIGIT_BOX_COUNT - 1) * DIGIT_BOX_SPACING // 6个数字宽度(22) + 5个数字间距(20)
            // The row of digit boxes is centred inside the second inner box. For example, if
            // innerRect2Width were 300 and totalLength 232, startX would be innerRect2Left + 34.
            val startX = dimensions.innerRect2Left + (dimensions.innerRect2Width - totalLength) / 2f // 居中显示
            // All of these x/y values are in design units, not pixels; RenderDigit scales them to
            // the canvas.
            val yOffset = dimensions.innerRect2Top + 12f // 在内框2顶部下方12处

            // 渲染6个数字，不足的位补0
            for (index in 0 until DIGIT_BOX_COUNT) {
                // Any index past the end of the digit list is drawn as 0.
                // convertTotalPowerToDigits always returns exactly six digits.
                val digit = if (index < demoDigits.size) demoDigits[index] else 0
                // Each digit box starts one box width plus one spacing after the previous one.
                val digitX = startX + index * (DIGIT_BOX_WIDTH + DIGIT_BOX_SPACING) // 42 = digitWidth (22) + digitSpacing (20)
                RenderDigit(
                    digit = digit,
                    x = digitX,
                    y = yOffset,
                    canvasSize = canvasSize.value,
                    density = density
                )
            }
        }
    }
}

/**
 * 渲染单个数字
 * @param digit 数字值（0-9）
 * @param x 画布X坐标（dp）
 * @param y 画布Y坐标（dp）
 * @param canvasSize 画布尺寸
 * @param density 密度
 */
@Composable
private fun RenderDigit(
    digit: Int,
    x: Float,
    y: Float,
    canvasSize: androidx.compose.ui.geometry.Size,
    density: androidx.compose.ui.unit.Density
) {
    // 计算实际位置（像素）
    val actualX = x / DESIGN_WIDTH * canvasSize.width
    // A design coordinate becomes pixels by dividing by the design size and multiplying by the
    // canvas size. For example, with DESIGN_WIDTH 392 on a 784 px wide canvas, x = 100 gives 200
    // px.
    val actualY = y / DESIGN_HEIGHT * canvasSize.height
    val actualWidth = DIGIT_BOX_WIDTH / DESIGN_WIDTH * canvasSize.width // digitWidth
    val actualHeight = DIGIT_BOX_HEIGHT / DESIGN_HEIGHT * canvasSize.height // digitHeight
    
    // 数字大小（占 digitHeight 的 90%）
    val digitSizePx = actualHeight * DIGIT_MARGIN_FACTOR
    val digitSizeDp = with(density) { digitSizePx.toDp() }
    
    // 计算数字宽度（根据数字的宽高比）
    val digitAspectRatio = getAspectRatioForDigit(digit)
    // Glyph width is derived from height using the per-digit aspect ratio from
    // getAspectRatioForDigit, so narrow digits such as 1 get a smaller box.
    val digitWidthPx = digitSizePx * digitAspectRatio
    val digitWidthDp = with(density) { digitWidthPx.toDp() }
    
    // 居中位置（像素）
    val centerX = actualX + (actualWidth - digitWidthPx) / 2f
    val centerY = actualY + (actualHeight - digitSizePx) / 2f
    
    // 渲染数字，使用绝对定位
    DigitNumber(
        modifier = Modifier
            .size(width = digitWidthDp, height = digitSizeDp)
            .offset { androidx.compose.ui.unit.IntOffset(centerX.roundToInt(), centerY.roundToInt()) },
        digit = digit,
        color =Color.White,
        size = digitSizeDp
    )
}

/**
 * 将总功率转换为数字列表
 */
private fun convertTotalPowerToDigits(totalPower: Double): List<Int> {
    // Locale.ROOT makes sure the decimal separator is '.', which the following replace relies on.
    // Worked example: 1234.56 becomes "1234.6", then "12346", then "012346", giving digits
    // 0,1,2,3,4,6. The last digit is always tenths.
    val powerString = String.format(Locale.ROOT, "%.1f", totalPower) // 保留1位小数
    // padStart ensures at least six characters. A value of 100000.0 or more gives seven or more,
    // and takeLast then drops the leading digits, so 123456.7 shows as 234567.
    val digits = powerString.replace(".", "").padStart(6, '0') // 移除小数点并补齐6位
    return digits.takeLast(6).map { it.toString().toInt() } // 取最后6位
}

/**
 * 根据实时数据更新电表数据
 * 正确的字段映射：
 * - field字段表示数据在裸数据SSDID中的字段名
 * - value字段是对应字段在裸数据中的具体值
 * - 需要根据field字段名从realtimeData中找到对应的值来更新
 */
private fun updateMeterDataFromRealtime(
    currentMeter: MeterItem,
    realtimeData: DeviceRealtimeData,
    totalPower: Double,
    onUpdate: (MeterItem) -> Unit
) {
    // 更新电流参数
    val updatedCurrent = updateParamByField(
        currentMeter.params.current,
        realtimeData
    )
    
    // 更新电压参数
    val updatedVoltage = updateParamByField(
        currentMeter.params.voltage,
        realtimeData
    )
    
    // 更新温度参数
    val updatedTemperature = updateParamByField(
        currentMeter.params.temperature,
        realtimeData
    )
    
    // 更新湿度参数
    val updatedHumidity = updateParamByField(
        currentMeter.params.humidity,
        realtimeData
    )

    // 创建更新后的电表数据
    val updatedMeter = currentMeter.copy(
        totalPower = totalPower,
        params = MeterParams(
            current = updatedCurrent,
            voltage = updatedVoltage,
            temperature = updatedTemperature,
            humidity = updatedHumidity
        )
    )

    // 记录更新信息
    android.util.Log.d("ElectricMeter", "电表数据已更新 - 总功率: $totalPower (来自WebSocket)")
    // totalPower is taken from the push as it is. Each of the four parameters keeps its field and
    // unit, and its value changes only when getValueByField finds one.
    android.util.Log.d("ElectricMeter", "参数更新 - 电流: ${updatedCurrent.value}${updatedCurrent.unit}, 电压: ${updatedVoltage.value}${updatedVoltage.unit}")
    android.util.Log.d("ElectricMeter", "参数更新 - 温度: ${updatedTemperature.value}${updatedTemperature.unit}, 湿度: ${updatedHumidity.value}${updatedHumidity.unit}")

    // The result goes to the callback instead of being returned. The caller writes it into
    // meterData, and that write triggers recomposition of the gauges and digits.
    onUpdate(updatedMeter)
}

/**
 * 根据参数field字段从realtimeData中找到对应的值来更新参数
 * @param param 当前参数
 * @param realtimeData 实时设备消息中的电表数据
 * @return 更新后的参数，如果找不到对应字段则返回原参数
 */
private fun updateParamByField(
    param: MeterParam,
    realtimeData: DeviceRealtimeData
): MeterParam {
    // 根据field字段名从realtimeData中找到对应的值
    val newValue = getValueByField(param.field, realtimeData)

    // 返回更新后的参数，保持其他字段不变
    return param.copy(value = newValue ?: param.value)
}

/**
 * 根据field字段名从realtimeData中获取对应的值
 * @param field 字段名（来自裸数据SSDID的字段名）
 * @param realtimeData 实时设备消息中的电表数据
 * @return 对应字段的值，如果找不到返回null
 */
private fun getValueByField(
    field: String,
    realtimeData: DeviceRealtimeData
): Double? {

    // 根据field值返回实时数据中对应的值
    return when (field) {
        //三项电流数据
        "current_l1" -> realtimeData.currentL1 // L1电流
        "current_l2" -> realtimeData.currentL2 // l2电流
        "current_l3" -> realtimeData.currentL3 // L3电流
        /////三相功率因数
        "power_factor_l1" -> realtimeData.powerFactorL1 // L1功率因数
        "power_factor_l2" -> realtimeData.powerFactorL2 // L2功率因数
        "power_factor_l3" -> realtimeData.powerFactorL3 // L3功率因数
        //温度
        "temperature" -> realtimeData.temperature // 温度
        "humidity" -> realtimeData.humidity // 湿度
        //////////三相有功功率
        "power_no_l1" -> realtimeData.powerNoL1 // L1有功功率
        "power_no_l2" -> realtimeData.powerNoL2 // L2有功功率
        "power_no_l3" -> realtimeData.powerNoL3 // L3有功功率
        //////////三相视在功率
        "power_l1" -> realtimeData.powerL1 // L1视在功率
        "power_l2" -> realtimeData.powerL2 // L2视在功率
        "power_l3" -> realtimeData.powerL3 // L3视在功率
        /////////////三相电压
        "voltage_l1" -> realtimeData.voltageL1 // L1电压
        "voltage_l2" -> realtimeData.voltageL2 // L2电压
        "voltage_l3" -> realtimeData.voltageL3 // L3电压
        else -> {
            // 记录未知的field字段，便于调试
            android.util.Log.w("ElectricMeter", "未知的field字段: $field")
            // Returning null makes updateParamByField keep the parameter's previous value. The
            // same applies to any null that comes back from a matched realtime property.
            null
        }
    }
}

/**
 * 绘制状态指示器和可选的演示模式指示器
 * 始终显示 "在线/离线" 状态指示器，在 demo=1 时额外显示 "演示" 指示器
 */
private fun drawStatusIndicators(
    drawScope: DrawScope,
    status: Int,
    demo: Int
) {
    // Badge sizes go through px, so they scale with the canvas rather than being fixed pixel
    // values.
    val margin = px(drawScope, 8f)
    val circleSize = px(drawScope, 10f)
    val textSize = px(drawScope, 10f, false)
    val spacing = px(drawScope, 4f) // 图标和文字之间的间距

    // Any status other than 1, including unknown codes, is shown as offline in red.
    val onlineColor = if (status == 1) electricMeterOnlineGreen else electricMeterOfflineRed
    val statusText = if (status == 1) "活跃" else "离线"

    // 测量状态文字宽度
    val statusPaint = Paint().apply {
        color = onlineColor.toArgb()
        this.textSize = textSize
        isAntiAlias = true
        typeface = Typeface.DEFAULT
    }
    // The text width is measured first because the whole badge row is centred, and centring needs
    // its total width before anything is drawn.
    val statusTextWidth = statusPaint.measureText(statusText)
    
    // 计算总宽度
    var totalWidth = circleSize + spacing + statusTextWidth
    
    // 如果 demo 为 1，计算"演示"指示器的宽度
    if (demo == 1) {
        val demoText = "演示"
        val demoPaint = Paint().apply {
            color = Color.White.toArgb()
            this.textSize = textSize
            isAntiAlias = true
            typeface = Typeface.DEFAULT
        }
        val demoTextWidth = demoPaint.measureText(demoText)
        
        // 添加两个指示器之间的间距和第二个指示器的宽度
        val indicatorSpacing = spacing * 2 // 两个指示器之间的间距
        // Example: with circle 10, spacing 4 and both texts 20 wide, the status part is 10+4+20 =
        // 34, and the demo part adds 8+10+4+20, giving 76 in total.
        totalWidth += indicatorSpacing + circleSize + spacing + demoTextWidth
    }

    // 计算起始位置，使所有内容在画布中居中
    val canvasCenterX = drawScope.size.width / 2f

    // The row is centred on the full canvas width, not on an inner frame.
    val startX = canvasCenterX - totalWidth / 2f

    val circleRadius = circleSize / 2f
    // The circle's top edge sits at the margin, so its centre is margin plus radius. The text
    // baseline below is pushed down by a third of the text size to line it up with that centre.
    val circleCenterY = margin + circleRadius

    // 绘制状态指示器（在线/离线）
    val statusCircleX = startX + circleRadius
    drawStatusIcon(drawScope, status, statusCircleX, circleCenterY, circleSize)
    
    // 绘制状态文字
    drawScope.drawContext.canvas.nativeCanvas.drawText(
        statusText,
        startX + circleSize + spacing,
        circleCenterY + textSize / 3,
        statusPaint
    )

    // 如果 demo 为 1，在状态指示器后面绘制"演示"指示器
    if (demo == 1) {
        val demoText = "演示"
        val indicatorSpacing = spacing * 2 // 两个指示器之间的间距
        // This sum must match the widths added into totalWidth above. If a spacing changes in only
        // one of the two places, the row stops being centred.
        val demoStartX = startX + circleSize + spacing + statusTextWidth + indicatorSpacing
        val demoCircleX = demoStartX + circleRadius
        
        // 绘制"演示"图标
        drawDemoIcon(drawScope, demoCircleX, circleCenterY, circleSize)
        
        // 绘制"演示"文字
        val demoPaint = Paint().apply {
            color = Color.White.toArgb()
            this.textSize = textSize
            isAntiAlias = true
            typeface = Typeface.DEFAULT
        }
        drawScope.drawContext.canvas.nativeCanvas.drawText(
            demoText,
            demoStartX + circleSize + spacing,
            circleCenterY + textSize / 3,
            demoPaint
        )
    }
}

/**
 * The icon is a ring stroked with width px(0.8) plus a filled disc at 70% of the radius, both in
 * the same colour, following the same status == 1 rule as the badge text.
 */
private fun drawStatusIcon(
    drawScope: DrawScope,
    status: Int,
    x: Float,
    y: Float,
    circleSize: Float
) {
    val radius = circleSize / 2

    val color = if (status == 1) electricMeterOnlineGreen else electricMeterOfflineRed

    // 绘制外圈
    drawScope.drawCircle(
        color = color,
        radius = radius,
        center = Offset(x, y),
        style = Stroke(width = px(drawScope, 0.8f))
    )

    // 绘制内圈
    drawScope.drawCircle(
        color = color,
        radius = radius * 0.7f,
        center = Offset(x, y)
    )
}

/**
 * 绘制"演示"图标（SVG路径）
 * 按SVG原始宽度 11.38 缩放以适应目标尺寸
 * @param drawScope Canvas绘制范围
 * @param centerX 图标中心X坐标
 * @param centerY 图标中心Y坐标
 * @param size 目标尺寸
 */
private fun drawDemoIcon(
    drawScope: DrawScope,
    centerX: Float,
    centerY: Float,
    size: Float
) {
    // SVG原始宽度（从viewBox提取）
    val svgOriginalWidth = 11.38f
    
    // 计算缩放比例（以宽度为准进行缩放）
    val scale = size / svgOriginalWidth // 缩放比例
    
    // 图形在SVG坐标中的宽度为 10.56
    val scaledSvgWidth = 10.56f * scale
    
    // SVG坐标系中的原点需要映射到目标位置
    // 以图形的中心点对齐到目标中心点
    val offsetX = centerX - scaledSvgWidth / 2
    // Horizontal centring uses the shape's scaled width of 10.56, but vertical placement simply
    // uses half the target size. For example, size 10 gives a scale of about 0.879 and a scaled
    // width of about 9.28, so offsetX = centerX − 4.64 and offsetY = centerY − 5.
    val offsetY = centerY - size / 2
    
    // 定义坐标转换函数（缩放+平移）
    fun svgX(x: Float): Float = x * scale + offsetX
    // Every path point passes through these two functions, so scale and offset are applied in one
    // place.
    fun svgY(y: Float): Float = y * scale + offsetY
    
    // 创建路径，使用SVG坐标，然后转换
    val path = Path().apply {
        // 外轮廓
        moveTo(svgX(4.22796f), svgY(9.55005f))
        lineTo(svgX(4.21938f), svgY(9.56523f))
        lineTo(svgX(3.32838f), svgY(11.1083f))
        cubicTo(
            svgX(3.18672f), svgY(11.3632f),
            svgX(2.8653f), svgY(11.455f),
            svgX(2.61039f), svgY(11.3134f)
        )
        cubicTo(
            svgX(2.35548f), svgY(11.1718f),
            svgX(2.26355f), svgY(10.8505f),
            svgX(2.40504f), svgY(10.5955f)
        )
        lineTo(svgX(2.41362f), svgY(10.5803f))
        lineTo(svgX(3.01158f), svgY(9.54477f))
        lineTo(svgX(0.792f), svgY(9.54477f))
        cubicTo(
            svgX(0.354591f), svgY(9.54477f),
            svgX(0.0f), svgY(9.19018f),
            svgX(0.0f), svgY(8.75277f)
        )
        lineTo(svgX(0.0f), svgY(1.88877f))
        cubicTo(
            svgX(0.0f), svgY(1.45136f),
            svgX(0.354591f), svgY(1.09677f),
            svgX(0.792f), svgY(1.09677f)
        )
        lineTo(svgX(4.75134f), svgY(1.09677f))
        lineTo(svgX(4.752f), svgY(0.535769f))
        cubicTo(
            svgX(4.74775f), svgY(0.244372f),
            svgX(4.98037f), svgY(0.00461873f),
            svgX(5.27176f), svgY(6.57686E-05f)
        )
        cubicTo(
            svgX(5.56315f), svgY(-0.00448717f),
            svgX(5.80315f), svgY(0.227881f),
            svgX(5.808f), svgY(0.519269f)
        )
        lineTo(svgX(5.808f), svgY(1.09677f))
        lineTo(svgX(9.768f), svgY(1.09677f))
        cubicTo(
            svgX(10.2054f), svgY(1.09677f),
            svgX(10.56f), svgY(1.45136f),
            svgX(10.56f), svgY(1.88877f)
        )
        lineTo(svgX(10.56f), svgY(8.75277f))
        cubicTo(
            svgX(10.56f), svgY(9.19018f),
            svgX(10.2054f), svgY(9.54477f),
            svgX(9.768f), svgY(9.54477f)
        )
        lineTo(svgX(7.51476f), svgY(9.54477f))
        lineTo(svgX(8.11338f), svgY(10.581f))
        cubicTo(
            svgX(8.25355f), svgY(10.8302f),
            svgX(8.16983f), svgY(11.1458f),
            svgX(7.92453f), svgY(11.2927f)
        )
        cubicTo(
            svgX(7.67923f), svgY(11.4397f),
            svgX(7.36151f), svgY(11.3647f),
            svgX(7.20786f), svgY(11.1235f)
        )
        lineTo(svgX(7.19862f), svgY(11.1083f))
        lineTo(svgX(6.30762f), svgY(9.56523f))
        lineTo(svgX(6.29772f), svgY(9.54477f))
        lineTo(svgX(4.22994f), svgY(9.54477f))
        cubicTo(
            svgX(4.22929f), svgY(9.54653f),
            svgX(4.22863f), svgY(9.54829f),
            svgX(4.22796f), svgY(9.55005f)
        )
        close()

        // 内部矩形
        moveTo(svgX(9.504f), svgY(2.15277f))
        lineTo(svgX(1.056f), svgY(2.15277f))
        lineTo(svgX(1.056f), svgY(8.48877f))
        lineTo(svgX(9.504f), svgY(8.48877f))
        lineTo(svgX(9.504f), svgY(2.15277f))
        // The outer outline runs clockwise on screen and this rectangle runs the opposite way.
        // With Compose's default non-zero fill that cuts a hole, leaving a frame; reversing the
        // vertex order here would fill the whole screen area.
        close()

        // 内部折线
        moveTo(svgX(7.9134f), svgY(4.06149f))
        cubicTo(
            svgX(8.11172f), svgY(4.26517f),
            svgX(8.11318f), svgY(4.5893f),
            svgX(7.9167f), svgY(4.79475f)
        )
        lineTo(svgX(7.9035f), svgY(4.80795f))
        lineTo(svgX(6.28188f), svgY(6.38535f))
        cubicTo(
            svgX(6.09077f), svgY(6.57092f),
            svgX(5.79136f), svgY(6.58507f),
            svgX(5.5836f), svgY(6.41835f)
        )
        lineTo(svgX(5.56974f), svgY(6.40713f))
        lineTo(svgX(4.45368f), svgY(5.44947f))
        lineTo(svgX(3.41088f), svgY(6.57147f))
        cubicTo(
            svgX(3.21723f), svgY(6.77988f),
            svgX(2.89327f), svgY(6.79739f),
            svgX(2.67828f), svgY(6.61107f)
        )
        lineTo(svgX(2.66508f), svgY(6.59919f))
        cubicTo(
            svgX(2.45667f), svgY(6.40554f),
            svgX(2.43916f), svgY(6.08158f),
            svgX(2.62548f), svgY(5.86659f)
        )
        lineTo(svgX(2.63736f), svgY(5.85339f))
        lineTo(svgX(4.026f), svgY(4.35783f))
        cubicTo(
            svgX(4.21423f), svgY(4.15525f),
            svgX(4.52688f), svgY(4.13222f),
            svgX(4.74276f), svgY(4.30503f)
        )
        lineTo(svgX(4.75662f), svgY(4.31691f))
        lineTo(svgX(5.89182f), svgY(5.29107f))
        lineTo(svgX(7.16826f), svgY(4.05027f))
        cubicTo(
            svgX(7.37725f), svgY(3.84756f),
            svgX(7.71089f), svgY(3.85229f),
            svgX(7.91406f), svgY(4.06083f)
        )
        lineTo(svgX(7.9134f), svgY(4.06149f))
        // The chart line is its own closed shape inside the hole, so it is filled whichever
        // direction it is traced.
        close()
    }

    // 绘制路径填充
    drawScope.drawPath(
        path = path,
        color = Color.White
    )
}



/**
 * 预览
 */
@Preview(showBackground = true)
@Composable
fun ElectricMeterPreview() {
    // Status and demo show only while meterData is null. The preview still runs the fetch and
    // listener effects.
    ElectricMeter(
        status = 1,
        demo = 0
    )
}

/**
 * Offline variant: the badge is red and reads "离线".
 */
@Preview(showBackground = true)
@Composable
fun ElectricMeterOfflinePreview() {
    ElectricMeter(
        status = 0,
        demo = 0
    )
}

/**
 * Demo variant: a second white badge with the screen-and-chart icon is added after the status
 * badge.
 */
@Preview(showBackground = true)
@Composable
fun ElectricMeterDemoPreview() {
    ElectricMeter(
        status = 1,
        demo = 1
    )
}
