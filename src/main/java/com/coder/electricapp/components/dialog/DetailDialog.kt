/*
 * Shows a dialog that loads one detail through the caller's load function and renders the title,
 * time and HTML content that the caller's accessors pick out, so different detail types can share
 * it. Detail, error and retry count are remembered per id, and a LaunchedEffect keyed on id and
 * retry count runs the load. The body then shows one of three things: an error panel with a retry
 * button, a spinner while nothing has loaded, or the scrollable content.
 */
package com.coder.electricapp.components.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.coder.electricapp.api.ApiResult
import com.coder.electricapp.components.text.HtmlRichText
import com.coder.electricapp.ui.theme.greenPrimary
import com.coder.electricapp.ui.theme.textBlack
import com.coder.electricapp.ui.theme.textGray

/**
 * 详情弹窗（文章详情、消息详情共用）：显示时用[load]请求详情，加载失败可重试
 *
 * @param id 详情ID，变化时重新请求
 * @param defaultTitle 详情加载前的标题
 * @param load 请求详情
 * @param titleOf 详情的标题
 * @param createdAtOf 详情的时间
 * @param contentOf 详情的HTML内容
 * @param onDismiss 关闭回调
 * @param closeIcon 关闭按钮的图标
 * @param retryText 重试按钮的文字
 */
@Composable
internal fun <T : Any> DetailDialog(
    id: Int,
    defaultTitle: String,
    load: suspend () -> ApiResult<T?>,
    titleOf: (T) -> String,
    createdAtOf: (T) -> String,
    contentOf: (T) -> String,
    onDismiss: () -> Unit,
    closeIcon: @Composable () -> Unit,
    retryText: @Composable RowScope.() -> Unit
) {
    // Keyed on id, so a new id discards the old detail and the dialog goes back to the spinner
    // instead of showing the previous item.
    var detail by remember(id) { mutableStateOf<T?>(null) }
    var errorMessage by remember(id) { mutableStateOf<String?>(null) }
    // Used only as an effect key; each increment forces another load for the same id.
    var retryCount by remember(id) { mutableIntStateOf(0) }

    // A change to either key cancels any load still running and starts a new one, so a result for
    // an old id is not written into the new state.
    LaunchedEffect(id, retryCount) {
        // Clearing the error first switches the body from the error panel back to the spinner
        // while a retry is loading.
        errorMessage = null
        when (val result = load()) {
            is ApiResult.Success -> detail = result.data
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
                    text = detail?.let(titleOf) ?: defaultTitle,
                    modifier = Modifier.weight(1f),
                    color = textBlack,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold
                )
                IconButton(onClick = onDismiss) {
                    closeIcon()
                }
            }
            // Copies the delegated state into locals so that the when branches can smart-cast
            // error and loaded to non-null.
            val loaded = detail
            val error = errorMessage
            // The error takes priority over everything else; otherwise a null detail means still
            // loading, and a loaded detail shows the content.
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
                        retryText()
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
                    // This column is capped at 480dp and scrolls, so long HTML does not push the
                    // header and its close button out of the dialog.
                    Text(text = createdAtOf(loaded), color = textGray, fontSize = 12.sp)
                    Spacer(modifier = Modifier.height(12.dp))
                    HtmlRichText(html = contentOf(loaded))
                }
            }
        }
    }
}
