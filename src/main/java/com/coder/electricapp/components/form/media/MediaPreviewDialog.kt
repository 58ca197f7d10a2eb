/*
 * Shows a full-screen preview of one media item: an image loaded through Coil or a video handed to
 * VideoPlayerView, with a file-information panel pinned to the bottom. Nothing is drawn unless
 * visible is true and info is non-null, and the caller owns both values, so onDismiss must change
 * one of them for the dialog to close. For images, AsyncImage reports each painter state into
 * remembered state, and that state picks an overlay: a spinner before the first report or while
 * loading, an error message on failure, nothing otherwise. MediaInfoPanel stacks InfoRow lines for
 * name, size and MIME type.
 */
package com.coder.electricapp.components.form.media

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.compose.AsyncImage
import coil.compose.AsyncImagePainter
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
import com.coder.electricapp.R
import com.coder.electricapp.ui.theme.white

/**
 * Every dismissal path only calls onDismiss: back press, a tap outside, a tap anywhere on the dark
 * backdrop (including over the image) and the close icon.
 */
@Composable
fun MediaPreviewDialog(
    info: MediaUtils.MediaInfo?,
    onDismiss: () -> Unit,
    visible: Boolean
) {
    // Both conditions must hold, so visible = true with a null info still shows nothing, and
    // clearing info is enough to hide the dialog.
    if (visible && info != null) {
        // usePlatformDefaultWidth = false lets the black backdrop fill the whole window instead of
        // the platform's narrower dialog width.
        Dialog(
            onDismissRequest = onDismiss,
            properties = DialogProperties(
                dismissOnBackPress = true,
                dismissOnClickOutside = true,
                usePlatformDefaultWidth = false
            )
        ) {
            // 主预览区域 - 全屏显示
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.9f))
                    .clickable {
                        // 点击预览区域关闭对话框
                        onDismiss()
                    },
                contentAlignment = Alignment.TopStart
            ) {
                // 紧凑顶栏：仅右侧关闭按钮
                Icon(
                    painter = painterResource(R.drawable.ic_topbar_close),
                    contentDescription = "关闭",
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(20.dp)
                        .size(24.dp)
                        .clickable { onDismiss() },
                    tint = white
                )
                
                // 预览内容区域
                Box(
                    modifier = Modifier.align(Alignment.Center),
                    contentAlignment = Alignment.Center
                ) {
                    // The content is chosen by info.type alone. The MIME type is only displayed in
                    // the panel and plays no part in this choice.
                    when (info.type) {
                        MediaUtils.MediaType.IMAGE -> {
                            // The context is read here because the image request below is built
                            // with it and is keyed on it.
                            val context = LocalContext.current
                            // The state starts as null, which the overlay treats like loading, so
                            // a spinner appears before AsyncImage reports anything. The request
                            // below is remembered per context and URI, so recompositions reuse it
                            // and a new URI builds a new one. allowHardware(false) makes Coil
                            // decode into software bitmaps, and allowRgb565 lets it use the
                            // smaller pixel format for images without alpha.
                            val imageState = remember { mutableStateOf<AsyncImagePainter.State?>(null) }
                            
                            // 构建图片请求，添加更多调试信息
                            val imageRequest = remember(context, info.uri) { ImageRequest.Builder(context)
                                .data(info.uri)
                                .crossfade(true)
                                .allowHardware(false)
                                .allowRgb565(true)
                                .listener(
                                    onStart = { request ->
                                        Log.d("MediaPreviewDialog", "开始加载图片")
                                    },
                                    onError = { request, result: ErrorResult ->
                                        Log.e("MediaPreviewDialog", "图片加载失败", result.throwable)
                                        Log.e("MediaPreviewDialog", "错误详情: ${result.throwable.message}")
                                    },
                                    onSuccess = { request, result: SuccessResult ->
                                        Log.d("MediaPreviewDialog", "图片加载成功")
                                    }
                                )
                                .build() }
                            
                            // 记录图片信息用于调试
                            Log.d("MediaPreviewDialog", "加载图片: ${info.uri}")
                            // These logs sit in the composable body, so they repeat on every
                            // recomposition of this branch, including each state change reported
                            // by onState, not once per load.
                            Log.d("MediaPreviewDialog", "图片URI scheme: ${info.uri.scheme}")
                            Log.d("MediaPreviewDialog", "图片文件名: ${info.fileName}")
                            Log.d("MediaPreviewDialog", "图片大小: ${info.fileSize}")
                            
                            // Each state Coil emits is written into imageState, which recomposes
                            // the overlay below. ContentScale.Fit keeps the aspect ratio inside
                            // the full width minus the 20dp padding on each side.
                            AsyncImage(
                                model = imageRequest,
                                contentDescription = "图片预览",
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(20.dp)
                                    .clip(RoundedCornerShape(8.dp)),
                                onState = { state ->
                                    imageState.value = state
                                    Log.d("MediaPreviewDialog", "图片状态变化: ${state::class.simpleName}")
                                },
                                contentScale = ContentScale.Fit
                            )
                            
                            // 显示加载状态
                            when (imageState.value) {
                                is AsyncImagePainter.State.Loading -> {
                                    // 图片加载中
                                    Box(
                                        modifier = Modifier.fillMaxSize(),
                                        contentAlignment = Alignment.Center
                                    ) {
                                        // The spinner sits in a full-size Box declared after
                                        // AsyncImage in the same centered parent, so it is drawn
                                        // on top of the image area.
                                        CircularProgressIndicator(
                                            modifier = Modifier.size(48.dp),
                                            color = white
                                        )
                                    }
                                }
                                is AsyncImagePainter.State.Error -> {
                                    // 图片加载错误
                                    Box(
                                        modifier = Modifier.fillMaxSize(),
                                        contentAlignment = Alignment.Center
                                    ) {
                                        // The failure view shows a fixed message plus the raw URI,
                                        // so the reader can see which source failed. The throwable
                                        // itself only reaches the log through the request
                                        // listener.
                                        Column(
                                            horizontalAlignment = Alignment.CenterHorizontally
                                        ) {
                                            Text(
                                                text = "图片加载失败",
                                                color = white,
                                                fontSize = 16.sp
                                            )
                                            // The spacer gives a fixed 8dp gap between the message
                                            // and the smaller, dimmer URI line.
                                            Spacer(modifier = Modifier.height(8.dp))
                                            // The URI is printed in full and is not shortened, so
                                            // a long content URI wraps over several lines.
                                            Text(
                                                text = "URI: ${info.uri}",
                                                color = white.copy(alpha = 0.7f),
                                                fontSize = 12.sp
                                            )
                                        }
                                    }
                                }
                                is AsyncImagePainter.State.Success, is AsyncImagePainter.State.Empty -> {
                                    // 成功或空状态，不需要额外处理
                                }
                                // Null means AsyncImage has not reported yet. The same spinner as
                                // in Loading is shown so the first frame is not blank.
                                null -> {
                                    // 初始状态，显示加载指示器
                                    Box(
                                        modifier = Modifier.fillMaxSize(),
                                        contentAlignment = Alignment.Center
                                    ) {
                                        CircularProgressIndicator(
                                            modifier = Modifier.size(48.dp),
                                            color = white
                                        )
                                    }
                                }
                            }
                        }
                        
                        // Playback, loading and errors are left entirely to VideoPlayerView, so
                        // this branch draws no spinner or error overlay of its own. It uses the
                        // same width, padding and corner clip as the image.
                        MediaUtils.MediaType.VIDEO -> {
                            // 使用视频播放器组件
                            VideoPlayerView(
                                uri = info.uri,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(20.dp)
                                    .clip(RoundedCornerShape(8.dp))
                            )
                        }
                    }
                }
                
                // 文件信息面板
                MediaInfoPanel(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth()
                        .padding(20.dp),
                    info = info
                )
            }
        }
    }
}

/**
 * 媒体信息面板
 */
@Composable
private fun MediaInfoPanel(
    modifier: Modifier = Modifier,
    info: MediaUtils.MediaInfo
) {
    // The background is applied before the padding, so the rounded translucent box covers the 16dp
    // inner padding. Where the panel sits is decided by the modifier the caller passes in:
    // bottom-centered, full width, 20dp margin.
    Column(
        modifier = modifier
            .background(
                Color.Black.copy(alpha = 0.7f),
                RoundedCornerShape(8.dp)
            )
            .padding(16.dp)
    ) {
        // The heading is set apart from the rows by its medium weight and larger size.
        Text(
            text = "文件信息",
            color = white,
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium
        )
        
        // The 8dp gap separates the heading from the rows below it.
        Spacer(modifier = Modifier.height(8.dp))
        
        // The file name is shown exactly as stored in info, with no shortening.
        InfoRow("文件名", info.fileName)
        // The raw size is passed to MediaUtils.formatFileSize for display, the same value the
        // image branch logs unformatted.
        InfoRow("文件大小", MediaUtils.formatFileSize(info.fileSize))
        // A null MIME type falls back to a fixed placeholder label, so the row is always shown.
        InfoRow("文件类型", info.mimeType ?: "未知")
    }
}

/**
 * 信息行组件
 */
@Composable
private fun InfoRow(label: String, value: String) {
    // Rows are vertically centered, so a one-line label stays aligned with a value that wraps onto
    // several lines.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 2.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The label gets a fixed 80dp column with a colon appended, so values start at the same x
        // position in every row.
        Text(
            text = "$label:",
            modifier = Modifier.width(80.dp),
            color = white.copy(alpha = 0.8f),
            fontSize = 14.sp
        )
        // weight(1f) gives the value all the width left after the label, so long values wrap
        // inside the row instead of pushing past the panel edge.
        Text(
            text = value,
            modifier = Modifier.weight(1f),
            color = white,
            fontSize = 14.sp
        )
    }
}
