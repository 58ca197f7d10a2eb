/*
 * Renders one full-screen page of a short-video feed on a black background. For sourceType 1 the
 * page is a horizontal pager of images. Otherwise a VideoView hosted in AndroidView plays the
 * video, with the thumbnail shown over it or instead of it. VideoInfo sits at the bottom left and
 * a column of follow, like, comment and share buttons at the bottom right. Each button only
 * reports an id to its callback, so the caller must pass a new videoData to change counts, icons
 * or the follow state.
 */
package com.coder.electricapp.components.video

import android.net.Uri
import android.widget.VideoView
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import coil.compose.AsyncImage

/**
 * 短视频列表中的一页：视频（或图文）铺满，底部为作者与标题，右侧为关注、点赞、评论、分享按钮
 *
 * @param videoData 视频数据；sourceType 为 1 时按图文显示 imageUrls
 * @param isCurrentPage 是否为当前页，只有当前页播放视频
 * @param onLikeClick 点赞，参数为视频ID
 * @param onCommentClick 评论，参数为视频ID
 * @param onShareClick 分享，参数为视频ID
 * @param onFollowClick 关注，参数为作者ID
 * @param onMusicClick 音乐，参数为音乐ID
 */
@Composable
fun VideoItem(
    modifier: Modifier = Modifier,
    videoData: VideoData,
    isCurrentPage: Boolean,
    onLikeClick: (String) -> Unit = { _ -> },
    onCommentClick: (String) -> Unit = { _ -> },
    onShareClick: (String) -> Unit = { _ -> },
    onFollowClick: (String) -> Unit = { _ -> },
    onMusicClick: (String) -> Unit = { _ -> }
) {
    Box(modifier = modifier.background(Color.Black)) {
        if (videoData.sourceType == 1) {
            // 图文：左右滑动查看图片
            val images = videoData.imageUrls.ifEmpty { listOf(videoData.thumbnailUrl) }
            // With no imageUrls, the thumbnail becomes the only page, so the pager always has at
            // least one page.
            HorizontalPager(
                state = rememberPagerState(pageCount = { images.size }),
                modifier = Modifier.fillMaxSize()
            ) { page ->
                AsyncImage(
                    model = images[page],
                    contentDescription = videoData.title,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Fit
                )
            }
        } else {
            // A local Uri is used before the remote URL. An empty videoUrl gives null instead of
            // parsing an empty string, so such an item shows only its cover.
            val uri = videoData.localUri ?: videoData.videoUrl.takeIf { it.isNotEmpty() }?.let { Uri.parse(it) }
            if (uri != null) {
                // The player stays composed even when the page is not current. It keeps its
                // VideoView and is only paused through isPlaying.
                VideoPlayer(uri = uri, isPlaying = isCurrentPage, modifier = Modifier.fillMaxSize())
            }
            // 不是当前页时显示封面
            if (uri == null || !isCurrentPage) {
                // Drawn after the player in the Box, the cover sits on top of the paused video
                // until this page becomes current.
                AsyncImage(
                    model = videoData.thumbnailUrl,
                    contentDescription = videoData.title,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            }
        }

        // The 72 dp end padding leaves room for the action column. A music click is dropped when
        // musicInfo is null.
        VideoInfo(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(end = 72.dp),
            authorInfo = videoData.author,
            title = videoData.title,
            description = videoData.description,
            musicInfo = videoData.musicInfo,
            onMusicClick = { videoData.musicInfo?.let { onMusicClick(it.id) } }
        )

        Column(
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(end = 12.dp, bottom = 96.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Once author.isFollowed is true the follow button is not composed at all, so the
            // column is one slot shorter.
            if (!videoData.author.isFollowed) {
                Box(
                    modifier = Modifier
                        .size(36.dp)
                        .background(Color.Red, CircleShape)
                        .clickable { onFollowClick(videoData.author.id) },
                    contentAlignment = Alignment.Center
                ) {
                    Icon(Icons.Filled.Add, contentDescription = "关注", tint = Color.White)
                }
            }
            // The liked state swaps both the icon and its tint. The label is the raw count, so
            // 12500 shows as "12500".
            VideoActionButton(
                icon = if (videoData.isLiked) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
                tint = if (videoData.isLiked) Color.Red else Color.White,
                label = videoData.likeCount.toString(),
                contentDescription = "点赞",
                onClick = { onLikeClick(videoData.id) }
            )
            VideoActionButton(
                icon = Icons.Filled.Email,
                label = videoData.commentCount.toString(),
                contentDescription = "评论",
                onClick = { onCommentClick(videoData.id) }
            )
            VideoActionButton(
                icon = Icons.Filled.Share,
                label = videoData.shareCount.toString(),
                contentDescription = "分享",
                onClick = { onShareClick(videoData.id) }
            )
        }
    }
}

/**
 * 右侧操作按钮：图标加数量
 */
@Composable
private fun VideoActionButton(
    icon: ImageVector,
    label: String,
    contentDescription: String,
    onClick: () -> Unit,
    tint: Color = Color.White
) {
    // The whole icon-and-count column is the click target, not just the icon.
    Column(
        modifier = Modifier.clickable(onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(icon, contentDescription = contentDescription, modifier = Modifier.size(32.dp), tint = tint)
        Text(text = label, color = Color.White, fontSize = 12.sp)
    }
}

/**
 * 用系统VideoView循环播放视频；isPlaying为false时暂停
 */
@Composable
private fun VideoPlayer(uri: Uri, isPlaying: Boolean, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // One VideoView is created per uri and kept across recompositions. A new uri builds a new
    // view.
    val videoView = remember(uri) {
        VideoView(context).apply {
            setVideoURI(uri)
            // Looping is set in the prepared listener because that is where the MediaPlayer is
            // handed over.
            setOnPreparedListener { player -> player.isLooping = true }
            // 播放失败时不弹出系统对话框
            setOnErrorListener { _, _, _ -> true }
        }
    }
    // Keyed on both the view and isPlaying, this reruns when the page gains or loses focus and
    // when a new view replaces the old one.
    LaunchedEffect(videoView, isPlaying) {
        if (isPlaying) videoView.start() else videoView.pause()
    }
    // stopPlayback runs when this view leaves composition or the uri changes.
    DisposableEffect(videoView) {
        onDispose { videoView.stopPlayback() }
    }
    // key(videoView) makes AndroidView run its factory again for a new VideoView. Without it, the
    // view from the first factory call would be kept.
    key(videoView) {
        AndroidView(factory = { videoView }, modifier = modifier)
    }
}
