/*
 * Shows a scanned text in a dialog with confirm and cancel buttons. It composes nothing while
 * visible is false.
 */
package com.coder.electricapp.components.scanner

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import com.coder.electricapp.ui.theme.GreenPrimary
import com.coder.electricapp.ui.theme.TextGray

/**
 * 扫码结果确认弹窗
 */
@Composable
fun ScanResultDialog(
    visible: Boolean,
    result: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit
) {
    if (visible) {
        // A tap outside or the back button calls onDismiss, which is the same callback as the
        // cancel button.
        AlertDialog(
            onDismissRequest = onDismiss,
            title = { Text("扫码结果") },
            text = { Text(result) },
            confirmButton = {
                TextButton(onClick = onConfirm) { Text("确定", color = GreenPrimary) }
            },
            dismissButton = {
                TextButton(onClick = onDismiss) { Text("取消", color = TextGray) }
            }
        )
    }
}
