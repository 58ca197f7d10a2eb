/*
 * Draws a card for one smart light: a header with its name and status labels, then a two-by-two
 * grid of electrical readings. The header has two layouts chosen by isControlEnabled; only the
 * editable layout shows the brightness button and the on/off switch, and only when showControls is
 * also true. The composable holds no state: the caller supplies every value and must update
 * isLightOn, isSwitchLoading and isBrightnessLoading itself in response to the callbacks. Reading
 * colors arrive as hex strings, go through parseColor, and are passed to SmartLightStatusItem,
 * which draws each icon-and-text cell.
 */
package com.coder.electricapp.components.circuit

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.coder.electricapp.R
import com.coder.electricapp.components.label.StatusLabel
import com.coder.electricapp.ui.theme.CardBorderGray
import com.coder.electricapp.ui.theme.DemoLabelBackground
import com.coder.electricapp.ui.theme.DemoLabelText
import com.coder.electricapp.ui.theme.ElectricAppTheme
import com.coder.electricapp.ui.theme.GreenPrimary
import com.coder.electricapp.ui.theme.OfflineBackgroundColor
import com.coder.electricapp.ui.theme.OfflineTextColor
import com.coder.electricapp.ui.theme.ProtectStatusBackground
import com.coder.electricapp.ui.theme.ProtectStatusText
import com.coder.electricapp.ui.theme.UserNameTextDark
import com.coder.electricapp.ui.theme.White

// 仅接受 6 位十六进制颜色（可带 #），其他情况返回黑色
private fun parseColor(colorString: String): Color {
    // Strips an optional leading "#", parses the rest as base 16, and forces the alpha byte to
    // fully opaque. For example, "#4CAF50" becomes "4CAF50", parses to 0x4CAF50, and OR with
    // 0xFF000000 gives the ARGB value 0xFF4CAF50. Lowercase input works the same way.
    return try {
        val color = colorString.removePrefix("#").uppercase()
        // Only exactly six digits are accepted. Three-digit shorthand such as "#FFF", eight-digit
        // ARGB strings, and an empty string all fall through to black.
        if (color.length == 6) {
            Color(color.toLong(16) or 0xFF000000)
        } else {
            Color.Black
        }
    } catch (e: Exception) {
        // Reached when a six-character string holds non-hex characters, for example "12345Z",
        // because toLong throws NumberFormatException and the catch turns that into black.
        Color.Black
    }
}

/**
 * Every callback is nullable and defaults to null. A null callback leaves its control on screen
 * but makes it do nothing.
 */
@Composable
fun SmartLightItem(
    // 数据
    lightNumber: String = "1号灯",
    isOnline: Boolean = true,
    brightness: Int = 80,
    isDemo: Boolean = true,
    
    // 电气参数
    voltage: String = "220V",
    current: String = "2.2A",
    leakageCurrent: String = "0.36A",
    alarmStatus: String = "正常",
    
    // 状态颜色
    voltageColor: String = "#000000",
    currentColor: String = "#000000",
    leakageCurrentColor: String = "#000000",
    alarmStatusColor: String = "#000000",
    
    // 控制状态
    isControlEnabled: Boolean = false,
    showControls: Boolean = true,
    isLightOn: Boolean = true,
    isSwitchLoading: Boolean = false,
    isBrightnessLoading: Boolean = false,
    
    // 回调
    onSwitchChanged: ((Boolean) -> Unit)? = null,
    onBrightnessClick: (() -> Unit)? = null,
    
    // 修饰符
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null
) {
    // The border uses the same 12.dp radius as the card shape, so the outline follows the rounded
    // corners. The clickable modifier is added only when onClick is given, so a card without a
    // handler gets no click handling or ripple.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .border(1.dp, CardBorderGray, RoundedCornerShape(12.dp))
            .then(if (onClick != null) Modifier.clickable { onClick() } else Modifier),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = White),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
    ) {
        // The header branch decides which controls exist. The electrical grid below it is
        // identical in both modes.
        Column(modifier = Modifier.padding(16.dp)) {
            // 头部：灯名称、亮度调节按钮、开关、在线状态和标签
            if (isControlEnabled) {
                // 可编辑状态
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // 灯图标
                    Icon(
                        painter = painterResource(id = R.drawable.ic_smart_light),
                        contentDescription = "智能灯",
                        modifier = Modifier.size(20.dp),
                        tint = Color.Unspecified
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    
                    // 灯名称
                    Text(
                        text = lightNumber,
                        color = UserNameTextDark,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium
                    )
                    // This weighted spacer takes all the free width, which pushes the brightness
                    // button and the switch to the right edge.
                    Spacer(modifier = Modifier.weight(1f))
                    
                    // 亮度调节按钮
                    if (showControls) {
                        // Taps are ignored while isBrightnessLoading is true, so a second request
                        // cannot start while one is pending. The button itself stays enabled.
                        IconButton(
                            onClick = { if (!isBrightnessLoading) onBrightnessClick?.invoke() },
                            modifier = Modifier.size(40.dp)
                        ) {
                            // Inside the button, the spinner takes the place of the brightness
                            // icon, so the button keeps its 40.dp footprint and the row does not
                            // shift.
                            if (isBrightnessLoading) {
                                CircularProgressIndicator(
                                    modifier = Modifier.size(20.dp),
                                    color = GreenPrimary,
                                    strokeWidth = 2.dp
                                )
                            } else {
                                Icon(
                                    painter = painterResource(id = R.drawable.ic_brightness),
                                    contentDescription = "亮度调节",
                                    modifier = Modifier.size(24.dp),
                                    tint = GreenPrimary
                                )
                            }
                        }
                    }
                    
                    // 开关
                    if (showControls) {
                        // While a switch request is pending, the spinner replaces the switch, so
                        // no second toggle can reach onSwitchChanged.
                        if (isSwitchLoading) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(24.dp),
                                color = GreenPrimary,
                                strokeWidth = 2.dp
                            )
                        } else {
                            // checked is bound to isLightOn, so a toggle only reports the
                            // requested value. The switch moves only after the caller changes
                            // isLightOn; with no onSwitchChanged it never moves.
                            Switch(
                                checked = isLightOn,
                                onCheckedChange = { onSwitchChanged?.invoke(it) },
                                colors = SwitchDefaults.colors(
                                    checkedThumbColor = White,
                                    checkedTrackColor = GreenPrimary,
                                    uncheckedThumbColor = White,
                                    uncheckedTrackColor = Color.Gray
                                )
                            )
                        }
                    }
                }
                Spacer(modifier = Modifier.height(12.dp))
                
                // 在线状态和标签
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // isOnline chooses both the label text and its two colors together, so the
                    // text and colors always agree.
                    StatusLabel(
                        if (isOnline) "在线" else "离线",
                        if (isOnline) ProtectStatusBackground else OfflineBackgroundColor,
                        if (isOnline) ProtectStatusText else OfflineTextColor,
                        false
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    // brightness is inserted as given, with no clamping, so 80 shows "亮度80%" and
                    // an out-of-range value such as 150 would show "亮度150%".
                    StatusLabel("亮度${brightness}%", ProtectStatusBackground, ProtectStatusText, false)
                    // The spacer sits inside the condition, so when isDemo is false there is no
                    // trailing gap after the brightness label.
                    if (isDemo) {
                        Spacer(modifier = Modifier.width(8.dp))
                        StatusLabel("演示", DemoLabelBackground, DemoLabelText, false)
                    }
                }
            } else {
                // 只读状态
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // 灯名称
                    Text(
                        text = lightNumber,
                        color = UserNameTextDark,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium
                    )
                    // The read-only layout puts the name and labels on a single row with no light
                    // icon. No brightness button or switch is shown, whatever showControls says.
                    Spacer(modifier = Modifier.width(12.dp))
                    StatusLabel(
                        if (isOnline) "在线" else "离线",
                        if (isOnline) ProtectStatusBackground else OfflineBackgroundColor,
                        if (isOnline) ProtectStatusText else OfflineTextColor,
                        false
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    StatusLabel("亮度${brightness}%", ProtectStatusBackground, ProtectStatusText, false)
                    if (isDemo) {
                        Spacer(modifier = Modifier.width(8.dp))
                        StatusLabel("演示", DemoLabelBackground, DemoLabelText, false)
                    }
                }
            }
            
            Spacer(modifier = Modifier.height(16.dp))
            
            // 电气参数（两列布局）
            Column {
                // 第一行：电压、电流
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    // Both cells carry weight(1f), so they split the row evenly and the second
                    // column starts at the middle of the card.
                    SmartLightStatusItem(
                        R.drawable.ic_voltage,
                        "电压",
                        voltage,
                        parseColor(voltageColor),
                        Modifier.weight(1f)
                    )
                    // Current and leakage current use the same icon; only their label text tells
                    // them apart.
                    SmartLightStatusItem(
                        R.drawable.ic_electric,
                        "电流",
                        current,
                        parseColor(currentColor),
                        Modifier.weight(1f)
                    )
                }
                Spacer(modifier = Modifier.height(12.dp))
                
                // 第二行：漏电流、报警
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    SmartLightStatusItem(
                        R.drawable.ic_electric,
                        "漏电流",
                        leakageCurrent,
                        parseColor(leakageCurrentColor),
                        Modifier.weight(1f)
                    )
                    // The alarm text and its color come from the caller unchanged. With the
                    // default "#000000" it is shown in black, the same as every other reading.
                    SmartLightStatusItem(
                        R.drawable.ic_electric_warning,
                        "报警",
                        alarmStatus,
                        parseColor(alarmStatusColor),
                        Modifier.weight(1f)
                    )
                }
            }
        }
    }
}

/**
 * Only the text takes the passed color. The icon is always tinted GreenPrimary, and the label
 * doubles as the icon's content description.
 */
@Composable
private fun SmartLightStatusItem(
    icon: Int,
    label: String,
    value: String,
    color: Color = UserNameTextDark,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            painter = painterResource(id = icon),
            contentDescription = label,
            modifier = Modifier.size(16.dp),
            tint = GreenPrimary
        )
        Spacer(modifier = Modifier.width(4.dp))
        // The label and value are joined with " - ", so the voltage cell reads "电压 - 220V" when
        // given the default value.
        Text(
            text = "$label - $value",
            color = color,
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium
        )
    }
}

@Preview(showBackground = true)
@Composable
fun SmartLightItemPreviewReadOnly() {
    // No reading colors are passed, so every value shows in the default black.
    ElectricAppTheme {
        // With isControlEnabled false, the showControls value has no effect on this preview.
        SmartLightItem(
            lightNumber = "智能灯",
            isOnline = true,
            brightness = 80,
            isDemo = true,
            voltage = "220V",
            current = "2.2A",
            leakageCurrent = "0.36A",
            alarmStatus = "正常",
            isControlEnabled = false,
            showControls = false
        )
    }
}

@Preview(showBackground = true)
@Composable
fun SmartLightItemPreviewEditable() {
    ElectricAppTheme {
        // No callbacks are passed, so tapping the switch or the brightness button changes nothing
        // here. Both loading flags keep their false defaults, so the icon and switch are shown
        // rather than spinners.
        SmartLightItem(
            lightNumber = "智能灯",
            isOnline = true,
            brightness = 80,
            isDemo = true,
            voltage = "220V",
            current = "2.2A",
            leakageCurrent = "0.36A",
            alarmStatus = "正常",
            isControlEnabled = true,
            showControls = true
        )
    }
}
