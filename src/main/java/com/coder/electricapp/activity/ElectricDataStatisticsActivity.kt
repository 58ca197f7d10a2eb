/*
 * Shows one meter's daily usage on a month calendar and lets the user change month through the
 * calendar or a month picker. The meter ID comes from the "unique_id" Intent extra, and
 * selectedDate holds the chosen month. loadMeterMonthsData requests that month as a "YYYY-MM"
 * range and turns each dated entry into a day number and a two-decimal string in dailyUsage. Loads
 * start from a LaunchedEffect and from both month-change callbacks, and a generation counter lets
 * only the newest load write its result, error or loading flag.
 */
package com.coder.electricapp.activity

import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.coder.electricapp.R
import com.coder.electricapp.api.repository.DeviceMeterMonthsRepository
import com.coder.electricapp.components.calendar.CalendarView
import com.coder.electricapp.components.navigation.TopNavigationBar
import com.coder.electricapp.components.selection.DatePicker
import com.coder.electricapp.ui.theme.ElectricAppTheme
import com.coder.electricapp.ui.theme.statisticsDividerColor
import com.coder.electricapp.ui.theme.statisticsUnitTextColor
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.launch

class ElectricDataStatisticsActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // 从 Intent 中获取数据
        val uniqueId = intent.getStringExtra("unique_id") ?: ""

        setContent {
            ElectricAppTheme {
                ElectricDataStatisticsScreen(
                    uniqueId = uniqueId,
                    onBack = { finish() }
                )
            }
        }
    }

    /**
     * 用电分析页面
     */
    @Composable
    fun ElectricDataStatisticsScreen(
        uniqueId: String = "",
        onBack: () -> Unit = {}
    ) {
        val context = LocalContext.current
        val scope = rememberCoroutineScope()

        val selectedMonth = remember { mutableIntStateOf(0) } // 选择的月份索引
        // 日期选择器显示状态
        val showDatePicker = remember { mutableStateOf(false) }
        val selectedDay = remember { mutableStateOf(false) }
        val month = remember { mutableIntStateOf(2) } // 选择的月份
        val year = remember { mutableIntStateOf(0) } // 选择的年份
        val meterList = listOf("1号电表", "2号电表", "3号电表", "4号电表", "5号电表")

        // Only the year and month of this Calendar matter to the page. It starts at the current
        // time and is replaced, never mutated, on each change.
        var selectedDate by remember { mutableStateOf(Calendar.getInstance()) }
        // The header label shows only the year and month, with no day.
        val dateFormat = remember { SimpleDateFormat("yyyy年M月", Locale.getDefault()) }

        // 状态管理
        val dailyUsage = remember { mutableStateOf<Map<Int, String>>(emptyMap()) }
        val isLoading = remember { mutableStateOf(false) }
        val errorMessage = remember { mutableStateOf<String?>(null) }
        // 每次加载递增，只有最新一次加载的结果会写入状态
        val loadGeneration = remember { mutableIntStateOf(0) }
        
        // 调试日志
        Log.d("ElectricDataStatistics", "组件初始化 - uniqueId: $uniqueId")

        // 加载数据的函数
        fun loadMeterMonthsData() {
            Log.d("ElectricDataStatistics", "开始加载数据 - uniqueId: '$uniqueId'")
            
            // Each call takes a new generation number before clearing the map, so any earlier load
            // still in flight now holds a stale number. For example, if loads 3 and 4 overlap,
            // only load 4's result, error and isLoading=false reach the state.
            val generation = ++loadGeneration.intValue
            // 立即清除旧数据，确保页面不显示之前的数据
            dailyUsage.value = emptyMap()
            
            // 如果 uniqueId 为空，保持数据为空，不调用接口
            if (uniqueId.isBlank()) {
                Log.w("ElectricDataStatistics", "uniqueId为空，保持数据为空")
                // The blank-ID return comes after the generation bump and the clear, so an older
                // in-flight load is still cut off and the calendar shows no data.
                return
            }
            
            // 在协程中加载数据
            scope.launch {
                isLoading.value = true
                errorMessage.value = null
                try {

                    // The range is built from selectedDate when the coroutine runs. The year is
                    // zero-padded to four digits and the 1-based month to two, so Calendar.MONTH 0
                    // becomes "01" and 11 becomes "12".
                    val repository = DeviceMeterMonthsRepository(context)

                    // 格式化时间范围：YYYY-MM（对应用户选择的月份）
                    val timeRange = String.format("%04d-%02d", selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH) + 1)

                    Log.d("ElectricDataStatistics", "开始加载数据 - uniqueId: $uniqueId, range: $timeRange")

                    // The outcome is reported through onSuccess and onError. The surrounding catch
                    // handles only exceptions that escape this call or the range building.
                    repository.getMeterMonths(
                        range = timeRange,
                        uniqueId = uniqueId,
                        onSuccess = { data ->
                            // 转换数据格式：将 date 转换为 day，用电量保留两位小数
                            val convertedData = mutableMapOf<Int, String>()
                            Log.d("ElectricDataStatistics", "开始转换数据，原始数据条数: ${data.size}")

                            data.forEach { (dateKey, meterData) ->
                                Log.d("ElectricDataStatistics", "处理日期: $dateKey, 用电量: ${meterData.power}")
                                // The day is the last dash-separated segment of the key: a key
                                // ending in "-07" gives 7. A key whose last segment is not numeric
                                // is logged and skipped, and if two keys give the same day the
                                // later one in iteration order wins.
                                val day = dateKey.split("-").lastOrNull()?.toIntOrNull()
                                // "%.2f" rounds the power half-up to two places, so 3.456 becomes
                                // "3.46" and 5.0 becomes "5.00". The map stores the formatted
                                // string, not the number.
                                if (day != null) {
                                    // 用电量保留两位小数
                                    val powerFormatted = String.format("%.2f", meterData.power)
                                    convertedData[day] = powerFormatted
                                    Log.d("ElectricDataStatistics", "转换成功: 日期$day -> 用电量$powerFormatted")
                                } else {
                                    Log.w("ElectricDataStatistics", "无法解析日期: $dateKey")
                                }
                            }
                            if (generation == loadGeneration.intValue) {
                                // The whole map is built before the generation check, so a stale
                                // result is converted and then thrown away.
                                dailyUsage.value = convertedData
                            }
                            Log.d("ElectricDataStatistics", "数据转换完成，日历数据条数: ${convertedData.size}")
                            Log.d("ElectricDataStatistics", "日历数据内容: $convertedData")
                        },
                        onError = { error ->
                            Log.e("ElectricDataStatistics", "数据加载失败: $error")
                            if (generation == loadGeneration.intValue) {
                                // The same generation guard applies to failures: a stale failure
                                // neither sets an error nor wipes data that a newer load wrote.
                                errorMessage.value = error
                                // 加载失败时确保数据为空
                                dailyUsage.value = emptyMap()
                            }
                        }
                    )
                } catch (e: Exception) {
                    Log.e("ElectricDataStatistics", "数据加载异常", e)
                    if (generation == loadGeneration.intValue) {
                        errorMessage.value = e.message
                        // 异常时确保数据为空
                        dailyUsage.value = emptyMap()
                    }
                } finally {
                    // Runs on success and on a thrown exception alike, so the loading flag never
                    // stays set after the newest load ends.
                    if (generation == loadGeneration.intValue) {
                        isLoading.value = false
                    }
                }
            }
        }

        // 加载数据
        LaunchedEffect(uniqueId, selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH)) {
            // Keyed on the year and month rather than on the Calendar itself. Replacing
            // selectedDate with another day in the same month does not reload, but a new ID or
            // month does.
            Log.d("ElectricDataStatistics", "LaunchedEffect触发 - uniqueId: $uniqueId, 年月: ${selectedDate.get(Calendar.YEAR)}-${selectedDate.get(Calendar.MONTH) + 1}")
            // The month-change callbacks below also call loadMeterMonthsData directly, so one
            // month change starts two loads. The generation counter keeps only the one this effect
            // starts after recomposition.
            loadMeterMonthsData()
        }

        Scaffold { innerPadding ->
            Column (
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
            ) {
                TopNavigationBar(
                     title = "用电数据分析",
                     onBackClick = onBack
                    )
                // 标题栏
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            start = 20.dp,
                            top = 22.dp,
                            end = 20.dp
                        ),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // 日期选择器区域
                    Spacer(modifier = Modifier.weight(1f))
                    // With no indication, tapping the month label shows no ripple. The click only
                    // raises showDatePicker, and its lambda is remembered so the same instance is
                    // reused.
                    val interactionSource = remember { MutableInteractionSource() }
                    Row(
                        modifier = Modifier
                            .clickable(
                                interactionSource = interactionSource,
                                indication = null,
                                onClick = remember {
                                    {
                                        showDatePicker.value = true
                                    }
                                }
                            )
                            .padding(horizontal = 8.dp, vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = dateFormat.format(selectedDate.time),
                            color = Color.Black,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Normal,
                            textAlign = TextAlign.End
                        )
                        Spacer(modifier = Modifier.width(4.dp))
                        Icon(
                            painter = painterResource(id = R.drawable.ic_arrow_down),
                            contentDescription = "选择日期",
                            modifier = Modifier.size(10.dp),
                            tint = Color.Black
                        )
                    }
                }

                // 分隔线
                HorizontalDivider(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 20.dp, vertical = 10.dp), // 左右20dp边距
                    thickness = 1.dp, // 分隔线厚度
                    color = statisticsDividerColor // 使用主题颜色
                )

                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 20.dp), // 左右20dp边距
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // 单位 - 聚集到左侧
                    Text(
                        text = "单位：千瓦时",
                        color = statisticsUnitTextColor,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Normal
                    )
                }

                // 使用 CalendarView 组件，传入真实数据
                val currentYear = selectedDate.get(Calendar.YEAR)
                val currentMonth = selectedDate.get(Calendar.MONTH) + 1 // Calendar.MONTH从0开始，需要+1
            
                // Reading dailyUsage.value here subscribes this composition to it, so each write
                // from a load recomposes CalendarView with the new events.
                val currentDailyUsage = dailyUsage.value
                Log.d("ElectricDataStatistics", "传递给日历组件的数据: $currentDailyUsage")
                // CalendarView gets the selected month as initialYear/initialMonth and reports its
                // own paging through onMonthChanged. That callback is remembered with uniqueId,
                // scope and context as keys, so it is rebuilt only when one of them changes.
                CalendarView(
                    initialYear = currentYear,
                    initialMonth = currentMonth,
                    modifier = Modifier.padding(top = 16.dp),
                    events = currentDailyUsage,
                    onMonthChanged = remember(uniqueId, scope, context) {
                        { newYear, newMonth ->
                            Log.d("ElectricDataStatistics", "月份变化: $newYear-$newMonth")
                            // 更新选择的日期到新月份
                            dailyUsage.value = emptyMap()
                            // Day 1 is set after the year and month, so the result falls inside
                            // the chosen month even when today's day number does not exist there,
                            // such as the 31st when moving to a 30-day month.
                            val newDate = Calendar.getInstance().apply {
                                set(Calendar.YEAR, newYear)
                                set(Calendar.MONTH, newMonth - 1) // Calendar.MONTH从0开始，需要-1
                                set(Calendar.DAY_OF_MONTH, 1)
                            }
                            // Assigning a new Calendar, rather than mutating the old one, is what
                            // the state sees as a change and what moves the LaunchedEffect keys.
                            selectedDate = newDate
                            // 加载新月份的数据
                            loadMeterMonthsData()
                        }
                    })

                // 日期选择弹窗
                DatePicker(
                    title = "选择月份",
                    calendar = selectedDate,
                    showDay = false,
                    onDateSelected = remember(uniqueId, scope, context) {
                        { newDate ->
                            // 清空旧数据
                            dailyUsage.value = emptyMap()
                            // 更新选择的日期
                            val calendarDate = Calendar.getInstance().apply {
                                // The picked value replaces selectedDate as a new Calendar. Like
                                // the calendar callback, it clears dailyUsage before loading, so
                                // the old month's numbers never sit under the new label.
                                time = newDate
                            }
                            selectedDate = calendarDate

                            // 重新加载数据
                            loadMeterMonthsData()
                        }
                    },
                    onDismiss = remember { { showDatePicker.value = false } },
                    showDialog = showDatePicker.value
                )
            }
        }
    }
}
