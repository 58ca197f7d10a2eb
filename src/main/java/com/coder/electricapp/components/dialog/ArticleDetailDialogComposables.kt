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
import com.coder.electricapp.api.model.ArticleDetail
import com.coder.electricapp.api.repository.HelpRepository
import com.coder.electricapp.components.text.HtmlRichText
import com.coder.electricapp.ui.theme.ElectricAppTheme
import com.coder.electricapp.ui.theme.greenPrimary
import com.coder.electricapp.ui.theme.textBlack
import com.coder.electricapp.ui.theme.textGray
import com.coder.electricapp.ui.theme.formLabelGray
import com.coder.electricapp.ui.theme.white

/**
 * 文章详情弹窗：显示时按articleId请求文章详情，加载失败可重试
 *
 * @param articleId 文章ID
 * @param isVisible 是否显示
 * @param onDismiss 关闭回调
 */
@Composable
fun ArticleDetailDialog(
    articleId: Int,
    isVisible: Boolean,
    onDismiss: () -> Unit
) {
    if (!isVisible) return
    val context = LocalContext.current
    var article by remember(articleId) { mutableStateOf<ArticleDetail?>(null) }
    var errorMessage by remember(articleId) { mutableStateOf<String?>(null) }
    var retryCount by remember(articleId) { mutableIntStateOf(0) }

    LaunchedEffect(articleId, retryCount) {
        errorMessage = null
        when (val result = HelpRepository.getInstance(context).getArticleDetail(articleId)) {
            is ApiResult.Success -> article = result.data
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
                    text = article?.title ?: "文章详情",
                    modifier = Modifier.weight(1f),
                    color = textBlack,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold
                )
                IconButton(onClick = onDismiss) {
                    ArticleDetailCloseIcon()
                }
            }
            val loaded = article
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
                        ArticleDetailRetryText()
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
 * The contentDescription gives screen readers a label, since the icon shows no text of its own.
 */
@Composable
private fun ArticleDetailCloseIcon() {
    Icon(
        imageVector = Icons.Default.Close,
        contentDescription = "关闭",
        tint = formLabelGray
    )
}

/**
 * As a RowScope extension this can only be called inside a Row-scoped lambda, such as a Material3
 * Button's content.
 */
@Composable
private fun RowScope.ArticleDetailRetryText() {
    Text(
        text = "重试",
        color = white
    )
}

@Preview(showBackground = true)
@Composable
private fun ArticleDetailPreview() {
    ElectricAppTheme {
        // A half-transparent black scrim fills the screen, with a centred placeholder label
        // instead of the real dialog.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.5f)),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = "文章详情弹窗预览\n(实际运行时显示完整弹窗)",
                color = white,
                textAlign = TextAlign.Center
            )
        }
    }
}
