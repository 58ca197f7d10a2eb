/*
 * Shows one article's detail by giving DetailDialog a loader that asks HelpRepository for the
 * article, lambdas that pull the title, creation time and body out of the result, and the close
 * icon and retry label defined below. The preview at the end draws only a placeholder.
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

import com.coder.electricapp.api.repository.HelpRepository
import com.coder.electricapp.ui.theme.ElectricAppTheme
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
    // Returning first means a hidden dialog reads no context and builds no repository. Anything
    // DetailDialog remembers is forgotten once it leaves composition.
    if (!isVisible) return
    // Read during composition so that the load lambda, which runs later, keeps this context.
    val context = LocalContext.current
    DetailDialog(
        id = articleId,
        defaultTitle = "文章详情",
        load = { HelpRepository.getInstance(context).getArticleDetail(articleId) },
        titleOf = { it.title },
        createdAtOf = { it.createdAt },
        contentOf = { it.content },
        onDismiss = onDismiss,
        closeIcon = { ArticleDetailCloseIcon() },
        retryText = { ArticleDetailRetryText() }
    )
}

@Composable
private fun ArticleDetailCloseIcon() {
    Icon(
        imageVector = Icons.Default.Close,
        contentDescription = "关闭",
        tint = formLabelGray
    )
}

/**
 * The RowScope receiver means this can only be called inside a RowScope.
 */
@Composable
private fun RowScope.ArticleDetailRetryText() {
    Text(
        text = "重试",
        color = white
    )
}

/**
 * Draws a text placeholder over a half-transparent black backdrop instead of ArticleDetailDialog,
 * so the preview makes no repository request.
 */
@Preview(showBackground = true)
@Composable
private fun ArticleDetailPreview() {
    ElectricAppTheme {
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
