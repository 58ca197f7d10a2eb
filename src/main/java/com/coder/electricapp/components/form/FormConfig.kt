package com.coder.electricapp.components.form

import androidx.compose.runtime.Composable

/**
 * 表单配置类
 */
data class FormConfig(
    val title: String,
    val sections: List<FormSection>,
    val submitButtonText: String = "提交",
    val showSubmitButton: Boolean = true,
    val initialData: Map<String, Any> = emptyMap(),
    val onSubmit: (Map<String, Any>) -> Unit = {},
    val onFieldChange: (String, Any) -> Unit = { _, _ -> },
    val rejectReason: String? = null,
    val showReEditButton: Boolean = false,
    val onReEditClick: () -> Unit = {},
    val customBottomContent: (@Composable () -> Unit)? = null,
    val onValidationTrigger: ((() -> Boolean) -> Unit)? = null, // 验证触发回调
    val onFormDataTrigger: ((() -> Map<String, Any>) -> Unit)? = null, // 表单数据获取回调
    val onErrorClearTrigger: (((String) -> Unit) -> Unit)? = null // 错误清除回调
)
