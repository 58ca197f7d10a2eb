package com.coder.electricapp.components.form

/**
 * 表单字段定义
 */
data class FormField(
    val id: String,
    val type: FormFieldType,
    val label: String,
    val value: String = "",
    val placeholder: String = "",
    val isRequired: Boolean = false,
    val isEditable: Boolean = true,
    val options: List<String> = emptyList(), // 用于单选/多选字段
    val validation: ((String) -> String?)? = null,
    val uploadConfig: FileUploadConfig? = null, // 文件上传配置
    val mediaUploadConfig: MediaUploadConfig? = null, // 媒体上传配置（图片和视频）
    val datePickerConfig: DatePickerConfig? = null, // 日期选择配置
    val rightText: String? = null // 右侧文本内容
)
