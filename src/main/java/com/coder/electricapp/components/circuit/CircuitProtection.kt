/*
 * Renders a home-screen card for line protection: a header row with the line's remark, status
 * labels and a link to the full list, then a current waveform with a link to the data-analysis
 * screen. A refresh effect fetches line-detection data through DeviceRepository and keeps only the
 * first returned item in composable state, which drives the title, the demo label and the waveform
 * data. A separate boolean flag, switched on for three seconds by either the trigger parameter or
 * a tap on the waveform, tells the waveform to fluctuate.
 */
package com.coder.electricapp.components.circuit

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.coder.electricapp.R
import com.coder.electricapp.activity.CircuitProtectionListActivity
import com.coder.electricapp.activity.ElectricDataAnalysisActivity
import com.coder.electricapp.api.model.LineDetectionItem
import com.coder.electricapp.api.repository.DeviceRepository
import com.coder.electricapp.components.label.StatusLabel
import com.coder.electricapp.ui.theme.ElectricAppTheme
import com.coder.electricapp.ui.theme.demoLabelBackground
import com.coder.electricapp.ui.theme.demoLabelText
import com.coder.electricapp.ui.theme.greenPrimary
import com.coder.electricapp.ui.theme.protectStatusBackground
import com.coder.electricapp.ui.theme.protectStatusText
import com.coder.electricapp.ui.theme.userNameTextDark
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun CircuitProtection(
    modifier: Modifier = Modifier,
    refreshKey: Int = 0,
    fluctuationTrigger: Int = 0 // 波动触发器：每次值变化时波动一次
) {
    val context = LocalContext.current
    // This scope is tied to the composition and is used only by the waveform tap handler, so its
    // timers end when the card leaves the screen.
    val coroutineScope = rememberCoroutineScope()

    // 波动状态（3秒倒计时）
    var isFluctuating by remember { mutableStateOf(false) }

    // 线路检测数据
    var lineDetectionData by remember { mutableStateOf<LineDetectionItem?>(null) }

    // 监听波动触发器，每次值变化时触发3秒波动
    LaunchedEffect(fluctuationTrigger) {
        // The guard skips the default value 0, so the first composition does not fluctuate; only a
        // change to a positive value starts the three-second window.
        if (fluctuationTrigger > 0) {
            isFluctuating = true
            delay(3000) // 3秒波动
            isFluctuating = false
        }
    }

    // 监听刷新键，重新获取线路检测数据
    LaunchedEffect(refreshKey) {
        // This request runs in the effect's scope, so a refreshKey change cancels it, and a late
        // reply to an earlier key never sets the data.
        launch {
            // A new repository is built on every refresh, using the composition's context.
            val repository = DeviceRepository(context)
            repository.getLineDetectionData(
                onSuccess = { data ->
                    if (data.isNotEmpty()) {
                        // Only the first item is kept. An empty list or an error leaves the
                        // previous item in place, so the card keeps showing older data rather than
                        // clearing it.
                        val firstItem = data.first()
                        lineDetectionData = firstItem
                        
                        // 记录线路备注和演示状态日志
                        Log.d("CircuitProtection", "获取线路检测数据成功: ${firstItem.uniqueId}")
                        Log.d("CircuitProtection", "线路备注: ${firstItem.remark}")
                        Log.d("CircuitProtection", "演示模式: ${firstItem.demo}")
                        Log.d("CircuitProtection", "电流参数: ${firstItem.params.current.name} = ${firstItem.params.current.value}${firstItem.params.current.unit}")

                    }
                },
                onError = { errorMessage ->
                    Log.e("CircuitProtection", "获取线路检测数据失败: $errorMessage")
                }
            )
        }
    }
    
    // Before the first successful fetch, lineDetectionData is null, so the title falls back to the
    // plain text, no demo label appears and the waveform gets null data.
    Column(
        modifier = modifier
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                painter = painterResource(id = R.drawable.ic_protect),
                contentDescription = "电流过流",
                modifier = Modifier.size(20.dp),
                tint = greenPrimary
            )

            // 显示线路备注，如果没有则显示默认文本
            val circuitTitle = lineDetectionData?.remark?.let { remark ->
                "恒光线路保护 - $remark"
            } ?: "恒光线路保护"

            // The title is built from the remark when one is present: a remark "A1" gives "恒光线路保护
            // - A1", and a null remark gives just "恒光线路保护".
            Text(
                text = circuitTitle,
                modifier = Modifier.padding(start = 8.dp),
                color = userNameTextDark,
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium
            )

            Spacer(modifier = Modifier.width(10.dp))
            StatusLabel(
                text = "保护中",
                backgroundColor = protectStatusBackground,
                textColor = protectStatusText,
                true
            )

            // 演示模式标签（如果是演示模式则显示）
            if (lineDetectionData?.demo == 1) {
                Spacer(modifier = Modifier.width(8.dp))
                StatusLabel(
                    text = "演示",
                    backgroundColor = demoLabelBackground,
                    textColor = demoLabelText,
                    true
                )
            }

            // The weighted spacer takes all leftover width in the row, which pushes the "更多" link
            // to the far end.
            Spacer(modifier = Modifier.weight(1f))
            Text(
                text = "更多",
                modifier = Modifier.clickable {
                    navigateToCircuitProtectionList(context)
                },
                color = userNameTextDark,
                fontSize = 14.sp
            )
        }

        Spacer(modifier = Modifier.height(12.dp))

        // 波形区和实时电流标签
        Box(
            modifier = Modifier.fillMaxWidth()
        ) {
            // 波形图 - 使用公共组件
            // 提取第一组的第一条电流数据
            val currentData = lineDetectionData?.realTime?.yGroup?.firstOrNull()?.firstOrNull()?.data

            // The data is taken from the first entry of the first group in realTime.yGroup. Any
            // null or empty level along that chain yields null. The baseline is passed as a fixed
            // 220.0.
            CircuitWaveform(
                modifier = Modifier.fillMaxWidth(),
                isFluctuating = isFluctuating,
                data = currentData,
                baseline = 220.0,
                onClick = {
                    // 点击波形头时触发波动
                    coroutineScope.launch {
                        // Each tap starts its own three-second coroutine, separate from the
                        // trigger effect, and both write the same isFluctuating flag.
                        isFluctuating = true
                        delay(3000)
                        isFluctuating = false
                    }
                }
            )

            // 底部显示实时电流数据标签
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp)
                    .align(Alignment.BottomCenter)
            ) {
                // Box draws its children on top of each other, so this label sits over the
                // bottom-centre of the waveform instead of below it.
                Text(
                    text = "实时电流数据",
                    modifier = Modifier.align(Alignment.Center).clickable { navigateToElectricDataAnalysis(context) },
                    color = userNameTextDark,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium
                )
            }
        }
    }
}

// 跳转到线路保护列表页面
private fun navigateToCircuitProtectionList(context: Context) {
    // The context is the composition's LocalContext, passed in from the click handler.
    val intent = Intent(context, CircuitProtectionListActivity::class.java)
    context.startActivity(intent)
}

// 跳转到电力数据分析页面
private fun navigateToElectricDataAnalysis(context: Context) {
    val intent = Intent(context, ElectricDataAnalysisActivity::class.java)
    context.startActivity(intent)
}

@Preview(showBackground = true)
@Composable
fun CircuitProtectionPreview() {
    ElectricAppTheme {
        // With default arguments, the refresh effect still runs once on first composition, so the
        // preview builds a repository and makes the request. The fluctuation effect does nothing,
        // because the trigger is 0.
        CircuitProtection()
    }
}
