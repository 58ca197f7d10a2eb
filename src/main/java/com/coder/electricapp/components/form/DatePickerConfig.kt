package com.coder.electricapp.components.form

import java.util.Calendar

/**
 * 时间选择器配置
 */
data class DatePickerConfig(
    val title: String = "选择日期",
    val showDayPicker: Boolean = true, // 是否显示日期选择器（年月日）
    val showTimePicker: Boolean = false, // 是否显示时间选择器（时分）
    val yearRange: IntRange = IntRange( // 年份范围
        Calendar.getInstance().get(Calendar.YEAR) - 10,
        Calendar.getInstance().get(Calendar.YEAR) + 10
    )
)
