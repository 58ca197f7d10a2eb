package com.coder.electricapp.components.form

/**
 * 文件上传配置类
 */
data class FileUploadConfig(
    val title: String,
    val description: String = "照片",
    val iconRes: Int,
    val maxFileSize: Long = 10 * 1024 * 1024, // 10MB
    val allowedTypes: List<String> = listOf("image/*")
)
