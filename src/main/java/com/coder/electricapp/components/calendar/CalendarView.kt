/*
 * Shows a month header with previous and next arrows above a MonthCalendar grid. CalendarView
 * keeps its own year and month state, seeded from initialYear and initialMonth. Arrow clicks move
 * that state by one month with java.util.Calendar and then report the new pair through
 * onMonthChanged. A LaunchedEffect copies new initial values from the caller into the state. The
 * header formats the first day of the shown month, and the events map is passed through unchanged
 * as MonthCalendar's monthlyUsage.
 */
package com.coder.electricapp.components.calendar

import androidx.compose.foundation.clickable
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
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.coder.electricapp.R
import com.coder.electricapp.ui.theme.ElectricAppTheme
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * 带导航栏的日历视图组件
 * @param initialYear 初始年份
 * @param initialMonth 初始月份（1-12）
 * @param modifier 修饰符
 * @param events 传给月历的日期标记
 * @param onMonthChanged 点击上一月/下一月后的回调
 */
@Composable
fun CalendarView(
    initialYear: Int,  // 初始年份（外部传入）
    initialMonth: Int,  // 初始月份（外部传入，1-12）
    modifier: Modifier = Modifier,
    events: Map<Int, String> = emptyMap(),
    onMonthChanged: ((year: Int, month: Int) -> Unit)? = null
) {
    // 内部状态管理
    val currentYear = remember { mutableIntStateOf(initialYear) }
    // Month is held as 1-12 and converted to Calendar's 0-based month by subtracting 1 on write
    // and adding 1 on read.
    val currentMonth = remember { mutableIntStateOf(initialMonth) }
    // 公历日期
    val gregorianDateFormat = remember { SimpleDateFormat("yyyy年M月", Locale.CHINA) }

    // 监听外部参数变化，同步到内部状态
    LaunchedEffect(initialYear, initialMonth) {
        // The effect runs again only when initialYear or initialMonth changes, so after arrow
        // clicks the internal state can differ from the parameters. If a parent feeds the
        // onMonthChanged values back in, they already match and nothing is written.
        if (currentYear.intValue != initialYear || currentMonth.intValue != initialMonth) {
            // Setting the state from here does not call onMonthChanged, so only arrow clicks
            // notify the caller.
            currentYear.intValue = initialYear
            currentMonth.intValue = initialMonth
        }
    }

    Column(
        modifier = modifier.fillMaxWidth()
    ) {
        // 导航栏部分
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // 上一月按钮
            Icon(
                painter = painterResource(id = R.drawable.ic_arrow_left),
                contentDescription = "上个月",
                modifier = Modifier
                    .size(24.dp)
                    .clickable {
                        // 计算上一个月
                        val calendar = Calendar.getInstance().apply {
                            set(Calendar.YEAR, currentYear.intValue)
                            set(Calendar.MONTH, currentMonth.intValue - 1)
                            set(Calendar.DAY_OF_MONTH, 1) // 固定为1号，避免月末日期溢出到下个月
                            // Example: 2024/1 sets MONTH to 0, and add(-1) gives December 2023,
                            // with Calendar carrying the year back.
                            add(Calendar.MONTH, -1) // 上月
                        }
                        // 更新状态
                        currentYear.intValue = calendar.get(Calendar.YEAR)
                        // The year and month are read after add, so a year rollover is included
                        // before the state is updated and the callback is made.
                        currentMonth.intValue = calendar.get(Calendar.MONTH) + 1
                        // 通知月份变化
                        onMonthChanged?.invoke(currentYear.intValue, currentMonth.intValue)
                    },
                tint = Color.Black
            )

            Spacer(modifier = Modifier.width(16.dp))

            // 中间显示年月
            val calendar = Calendar.getInstance().apply {
                set(Calendar.YEAR, currentYear.intValue)
                set(Calendar.MONTH, currentMonth.intValue - 1)
                set(Calendar.DAY_OF_MONTH, 1) // 固定为1号，仅用于显示年月
            }
            // 公历显示
            val gregorianStr = gregorianDateFormat.format(calendar.time)

            // weight(1f) gives the text all the width left after the two 24dp icons and 16dp
            // spacers, which keeps the arrows at the edges. The pattern uses M, so March 2024
            // shows as 2024年3月 with no zero padding.
            Text(
                text = gregorianStr,
                modifier = Modifier.weight(1f),
                fontSize = 15.sp,
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Center
            )

            Spacer(modifier = Modifier.width(16.dp))

            // 下一月按钮
            Icon(
                painter = painterResource(id = R.drawable.ic_arrow_right),
                contentDescription = "下个月",
                modifier = Modifier
                    .size(24.dp)
                    .clickable {
                        // 计算下一个月
                        val calendar = Calendar.getInstance().apply {
                            set(Calendar.YEAR, currentYear.intValue)
                            set(Calendar.MONTH, currentMonth.intValue - 1)
                            set(Calendar.DAY_OF_MONTH, 1) // 固定为1号，避免月末日期溢出到下个月
                            // Example: 2024/12 sets MONTH to 11, and add(1) gives January 2025.
                            add(Calendar.MONTH, 1) // 下月
                        }
                        // 更新状态
                        currentYear.intValue = calendar.get(Calendar.YEAR)
                        // The callback below reads the freshly written state, so it receives the
                        // month after the step.
                        currentMonth.intValue = calendar.get(Calendar.MONTH) + 1
                        // 通知月份变化
                        onMonthChanged?.invoke(currentYear.intValue, currentMonth.intValue)
                    },
                tint = Color.Black
            )
        }

        // MonthCalendar below reads the state values, so it is recomposed with the new month after
        // each arrow click or external change.
        Spacer(modifier = Modifier.height(16.dp))

        // 月历
        MonthCalendar(
            modifier = Modifier.padding(horizontal = 16.dp),
            year = currentYear.intValue,
            month = currentMonth.intValue,
            monthlyUsage = events
        )
    }
}

@Preview
@Composable
fun CalendarViewPreview() {
    // The preview uses the device's current date, so the month it shows depends on when it is
    // rendered.
    val calendar = Calendar.getInstance()
    ElectricAppTheme {
        val currentYear = calendar.get(Calendar.YEAR)
        // Calendar.MONTH is 0-based, and adding 1 matches CalendarView's 1-12 convention.
        val currentMonth = calendar.get(Calendar.MONTH) + 1
        // onMonthChanged is left null here, so arrow clicks in the preview change only the
        // internal state.
        CalendarView(
            initialYear = currentYear,
            initialMonth = currentMonth,
            modifier = Modifier.padding(16.dp),
            events = emptyMap(),
        )
    }
}
