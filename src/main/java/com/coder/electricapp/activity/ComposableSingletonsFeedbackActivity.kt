/*
 * Holds feedback screen composables: placeholder text for the input box and a content preview.
 */
package com.coder.electricapp.activity

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import com.coder.electricapp.ui.theme.formLabelGray

@Suppress("PropertyName")
@JvmField
val feedbackInputPlaceholder: @Composable () -> Unit = {
    Text(
        text = "请详细描述您的意见或建议...",
        fontSize = 14.sp,
        color = formLabelGray,
    )
}

/**
 * Creates FeedbackActivity with its plain constructor only to reach the member composable
 * FeedbackContent, passing a no-op callback.
 */
@Suppress("PropertyName")
@JvmField
val feedbackContentPreview: @Composable () -> Unit = {
    FeedbackActivity().FeedbackContent { }
}
