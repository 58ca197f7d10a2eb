package com.coder.electricapp.components.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog

import com.coder.electricapp.api.ApiResult
import com.coder.electricapp.api.model.NotificationDetail
import com.coder.electricapp.api.repository.NotificationRepository
import com.coder.electricapp.components.text.HtmlRichText
import com.coder.electricapp.ui.theme.ElectricAppTheme
import com.coder.electricapp.ui.theme.greenPrimary
import com.coder.electricapp.ui.theme.textBlack
import com.coder.electricapp.ui.theme.textGray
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
    if (!isVisible) return
    val context = LocalContext.current
    var notification by remember(notificationId) { mutableStateOf<NotificationDetail?>(null) }
    var errorMessage by remember(notificationId) { mutableStateOf<String?>(null) }
    var retryCount by remember(notificationId) { mutableIntStateOf(0) }

    LaunchedEffect(notificationId, retryCount) {
        errorMessage = null
        when (val result = NotificationRepository.getInstance(context).getNotificationDetail(notificationId)) {
            is ApiResult.Success -> notification = result.data
            is ApiResult.Error -> errorMessage = result.message
        }
    }

    Dialog(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White, RoundedCornerShape(12.dp))
                .padding(16.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = notification?.title ?: "消息详情",
                    modifier = Modifier.weight(1f),
                    color = textBlack,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold
                )
                IconButton(onClick = onDismiss) {
                    NotificationDetailCloseIcon()
                }
            }
            val loaded = notification
            val error = errorMessage
            when {
                error != null -> Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(text = error, color = textGray, textAlign = TextAlign.Center)
                    Spacer(modifier = Modifier.height(16.dp))
                    Button(
                        onClick = { retryCount++ },
                        colors = ButtonDefaults.buttonColors(containerColor = greenPrimary)
                    ) {
                        NotificationDetailRetryText()
                    }
                }
                loaded == null -> Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 32.dp),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator(color = greenPrimary)
                }
                else -> Column(
                    modifier = Modifier
                        .heightIn(max = 480.dp)
                        .verticalScroll(rememberScrollState())
                ) {
                    Text(text = loaded.createdAt, color = textGray, fontSize = 12.sp)
                    Spacer(modifier = Modifier.height(12.dp))
                    HtmlRichText(html = loaded.content)
                }
            }
        }
    }
}

/**
 * The icon has no visible text, so contentDescription supplies the label that accessibility
 * services read.
 */
@Composable
private fun NotificationDetailCloseIcon() {
    Icon(
        imageVector = Icons.Default.Close,
        contentDescription = "关闭",
        tint = formLabelGray
    )
}

/**
 * The RowScope receiver limits callers to Row-scoped content, such as a Button's content lambda,
 * where white text sits on the button color.
 */
@Composable
private fun RowScope.NotificationDetailRetryText() {
    Text(
        text = "重试",
        color = white
    )
}

@Preview(showBackground = true)
@Composable
private fun NotificationDetailPreview() {
    ElectricAppTheme {
        // Mimics the dialog backdrop: a 50% black overlay filling the preview, with a centred note
        // standing in for the dialog.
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
