/*
 * Renders one month as a Sunday-first grid under a weekday header, with each date in its column
 * and the caller's usage text under any date that has an entry. A java.util.Calendar pinned to the
 * first of the month gives the weekday offset and the month length. These two values set the
 * number of rows and map each cell to a date. Cells outside the month stay empty but keep their
 * width.
 */
package com.coder.electricapp.components.calendar

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.coder.electricapp.ui.theme.CalendarDateGray
import com.coder.electricapp.ui.theme.CalendarDividerGray
import com.coder.electricapp.ui.theme.CalendarWeekDayGray
import com.coder.electricapp.ui.theme.TextBlack
import java.util.Calendar

/**
 * 月历：按周排列一个月的日期，日期下方显示当天用电量
 *
 * @param year 年份
 * @param month 月份（1-12）
 * @param modifier 修饰符
 * @param monthlyUsage 日期（1-31）到用电量文字的映射，没有的日期不显示用电量
 * @param hasButton 是否把每个日期画成带边框的按钮样式
 */
@Composable
fun MonthCalendar(
    year: Int,
    month: Int,
    modifier: Modifier = Modifier,
    monthlyUsage: Map<Int, String> = emptyMap(),
    hasButton: Boolean = false
) {
    // clear() drops the current time and the other fields first, so only year, month and day 1
    // decide the result; month - 1 converts the 1-12 input to Calendar's zero-based month.
    val calendar = Calendar.getInstance().apply {
        clear()
        set(year, month - 1, 1)
    }
    // 周日为每周第一天，1号之前的空格数
    val leadingBlanks = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY
    // Uses the real month length, so February 2024 gives 29 and February 2023 gives 28.
    val daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
    // Ceiling division of the cells needed: a month that starts on Saturday (6 blanks) with 31
    // days gives (6 + 31 + 6) / 7 = 6 rows, while a 28-day February that starts on Sunday gives 34
    // / 7 = 4 rows.
    val weeks = (leadingBlanks + daysInMonth + 6) / 7

    Column(modifier = modifier.fillMaxWidth()) {
        Row(modifier = Modifier.fillMaxWidth()) {
            listOf("日", "一", "二", "三", "四", "五", "六").forEach { weekDay ->
                Text(
                    text = weekDay,
                    modifier = Modifier.weight(1f),
                    color = CalendarWeekDayGray,
                    fontSize = 13.sp,
                    textAlign = TextAlign.Center
                )
            }
        }
        HorizontalDivider(
            modifier = Modifier.padding(vertical = 8.dp),
            color = CalendarDividerGray
        )
        for (week in 0 until weeks) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                for (weekDay in 0 until 7) {
                    // Maps the cell to a date: with 3 leading blanks, row 0 column 0 gives -2,
                    // which stays blank, and column 3 gives 1.
                    val day = week * 7 + weekDay - leadingBlanks + 1
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .height(48.dp)
                            .padding(vertical = 2.dp)
                            .then(
                                if (hasButton && day in 1..daysInMonth) {
                                    Modifier.border(1.dp, CalendarDividerGray, RoundedCornerShape(6.dp))
                                } else {
                                    Modifier
                                }
                            ),
                        contentAlignment = Alignment.Center
                    ) {
                        // Values before day 1 or after the last day leave the cell empty, and
                        // blank cells get no border either.
                        if (day in 1..daysInMonth) {
                            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                Text(text = day.toString(), color = CalendarDateGray, fontSize = 12.sp)
                                monthlyUsage[day]?.let { usage ->
                                    Text(text = usage, color = TextBlack, fontSize = 13.sp)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
