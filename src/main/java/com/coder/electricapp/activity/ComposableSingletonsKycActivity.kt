/*
 * Holds a preview composable that renders KycScreen with sample arguments.
 */
package com.coder.electricapp.activity

import androidx.compose.runtime.Composable

/**
 * Only the second callback does anything: it prints the submitted form data to standard output.
 */
@Suppress("PropertyName")
@JvmField
val kycScreenPreview: @Composable () -> Unit = {
    // 包装实名认证页面
    KycScreen(
        { },
        { formData ->
            println("Preview - 实名认证提交: $formData")
        },
        null,
        null,
        false,
        false,
        { },
    )
}
