/*
 * Shows one notification's detail by giving DetailDialog a loader that asks NotificationRepository
 * for it, lambdas that take the title, creation time and content from the loaded result, and the
 * close icon and retry label declared below. The preview at the end only draws a placeholder.
 */
package com.coder.electricapp.components.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview

import com.coder.electricapp.api.repository.NotificationRepository
import com.coder.electricapp.ui.theme.ElectricAppTheme
import com.coder.electricapp.ui.theme.formLabelGray
import com.coder.electricapp.ui.theme.white

/**
 * 消息详情弹窗：显示时按notificationId请求通知详情，加载失败可重试
 *
 * @param notificationId 通知ID
 * @param isVisible 是否显示
 * @param onDismiss 关闭回调
 */
@Composable
fun NotificationDetailDialog(
    notificationId: Int,
    isVisible: Boolean,
    onDismiss: () -> Unit
) {
    // Returning before anything composes means a hidden dialog reads no context and creates no
    // repository, and DetailDialog's remembered state is dropped while it is out of composition.
    if (!isVisible) return
    // Taken during composition so that the load lambda, which runs later, uses this context.
    val context = LocalContext.current
    // notificationId goes in both as the id and, through the load closure, as the request key.
    DetailDialog(
        id = notificationId,
        defaultTitle = "消息详情",
        load = { NotificationRepository.getInstance(context).getNotificationDetail(notificationId) },
        titleOf = { it.title },
        createdAtOf = { it.createdAt },
        contentOf = { it.content },
        onDismiss = onDismiss,
        closeIcon = { NotificationDetailCloseIcon() },
        retryText = { NotificationDetailRetryText() }
    )
}

@Composable
private fun NotificationDetailCloseIcon() {
    Icon(
        imageVector = Icons.Default.Close,
        contentDescription = "关闭",
        tint = formLabelGray
    )
}

/**
 * The RowScope receiver limits callers to code that runs inside a RowScope.
 */
@Composable
private fun RowScope.NotificationDetailRetryText() {
    Text(
        text = "重试",
        color = white
    )
}

/**
 * Draws placeholder text on a half-transparent black backdrop instead of NotificationDetailDialog,
 * so the preview never calls the repository.
 */
@Preview(showBackground = true)
@Composable
private fun NotificationDetailPreview() {
    ElectricAppTheme {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.5f)),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = "消息详情弹窗预览\n(实际运行时显示完整弹窗)",
                color = white,
                textAlign = TextAlign.Center
            )
        }
    }
}
