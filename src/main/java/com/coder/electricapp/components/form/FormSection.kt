package com.coder.electricapp.components.form

// 表单分组数据类
data class FormSection(
    val title: String? = null,
    val fields: List<FormField>
)
