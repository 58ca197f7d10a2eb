/*
 * Shows short-video items in a full-screen vertical pager, handing each page to VideoItem along
 * with a flag telling it whether it is the current page. While the list is empty, a spinner and a
 * loading text appear instead of the pager. When the user reaches one of the last two pages,
 * onLoadMore is called. The caller is expected to grow the list, and the pager then picks up the
 * new count on recomposition. createSampleVideoData builds a fixed five-item list, which the
 * preview feeds through a private demo wrapper whose callbacks do nothing.
 */
package com.coder.electricapp.components.video

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.VerticalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.coder.electricapp.ui.theme.ElectricAppTheme

/**
 * Each click callback receives a String id; onVideoClick fires on a tap anywhere on the page.
 * Loading more is left to the caller through onLoadMore.
 */
@Composable
fun ShortVideoPage(
    modifier: Modifier = Modifier,
    videoList: List<VideoData>,
    onVideoClick: (String) -> Unit = { _ -> },
    onLikeClick: (String) -> Unit = { _ -> },
    onCommentClick: (String) -> Unit = { _ -> },
    onShareClick: (String) -> Unit = { _ -> },
    onFollowClick: (String) -> Unit = { _ -> },
    onMusicClick: (String) -> Unit = { _ -> },
    onLoadMore: () -> Unit = {}
) {
    val screenHeight = LocalConfiguration.current.screenHeightDp.dp

    // pageCount is a lambda that is read again each time the count is needed, so a longer
    // videoList raises the page count without rebuilding the state. The state itself is
    // remembered, so the current page survives recomposition.
    val pagerState = rememberPagerState(
        initialPage = 0,
        initialPageOffsetFraction = 0f,
        pageCount = { videoList.size }
    )

    // Request more items when nearing the end of the list
    LaunchedEffect(pagerState.currentPage) {
        // For example, with 5 items the test is currentPage >= 3, so settling on page 3 or 4 calls
        // onLoadMore. The effect is keyed only on currentPage, so it runs once per page change and
        // does not run again when the list grows while the page stays the same. With 0 or 1 items
        // the threshold is below zero, so it fires on the first composition at page 0.
        if (pagerState.currentPage >= videoList.size - 2) {
            onLoadMore()
        }
    }

    // An empty list takes this branch, so the pager is never composed with zero pages.
    if (videoList.isEmpty()) {
        Box(
            modifier = modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(48.dp),
                    color = Color.White
                )
                Text(
                    text = "正在加载精彩视频...",
                    color = Color.White
                )
            }
        }
    } else {
        // Each page is keyed by its item's id, so a page's state follows its item when the list
        // changes. This means ids must be distinct within videoList, because the pager needs
        // distinct keys.
        VerticalPager(
            state = pagerState,
            modifier = modifier.fillMaxSize(),
            pageSpacing = 0.dp,
            userScrollEnabled = true,
            reverseLayout = false,
            key = { index -> videoList[index].id }
        ) { page ->
            val videoData = videoList[page]
            // currentPage is the page nearest the snap position and it changes during a drag. This
            // flag can therefore switch before a swipe settles, and at most one composed page has
            // it true at any moment.
            val isCurrentPage = page == pagerState.currentPage
            
            // The clickable covers the whole page, so onVideoClick gets this item's id for taps
            // that VideoItem's own controls do not handle. The other five callbacks are passed
            // through unchanged, and VideoItem decides which id each one receives.
            VideoItem(
                modifier = Modifier.fillMaxSize().clickable { onVideoClick(videoData.id) },
                videoData = videoData,
                isCurrentPage = isCurrentPage,
                onLikeClick = onLikeClick,
                onCommentClick = onCommentClick,
                onShareClick = onShareClick,
                onFollowClick = onFollowClick,
                onMusicClick = onMusicClick
            )
        }
    }
}


/**
 * Returns five fixed items with ids "1" to "5". Some items have music info and some have none, and
 * items 4 and 5 carry one and four image urls respectively. A new list is built on every call.
 */
fun createSampleVideoData(): List<VideoData> {
    return listOf(
        VideoData(
            id = "1",
            videoUrl = "http://vjs.zencdn.net/v/oceans.mp4", // 海洋视频
            thumbnailUrl = "https://picsum.photos/400/600?random=1",
            title = "电工日常工作",
            description = "分享一些电工的日常工作场景 #电工 #工作 #技能",
            author = AuthorInfo(
                id = "1",
                username = "electrician_pro",
                displayName = "专业电工",
                avatarUrl = "https://picsum.photos/100/100?random=1",
                isVerified = true
            ),
            likeCount = 15600,
            commentCount = 234,
            shareCount = 67,
            isLiked = true,
            musicInfo = MusicInfo(
                id = "1",
                title = "Work Song",
                artist = "Various Artists",
                coverUrl = "https://picsum.photos/50/50?random=1"
            )
        ),
        VideoData(
            id = "2",
            videoUrl = "https://media.w3.org/2010/05/sintel/trailer.mp4", // 另一个网络视频
            thumbnailUrl = "https://picsum.photos/400/600?random=2",
            title = "电路保护知识",
            description = "学习电路保护的重要性，保障用电安全 #电路保护 #安全用电 #知识分享",
            author = AuthorInfo(
                id = "2",
                username = "safety_expert",
                displayName = "安全专家",
                avatarUrl = "https://picsum.photos/100/100?random=2"
            ),
            likeCount = 8900,
            commentCount = 156,
            shareCount = 89
        ),
        VideoData(
            id = "3",
            videoUrl = "http://mirror.aarnet.edu.au/pub/TED-talks/911Mothers_2010W-480p.mp4", // TED演讲
            thumbnailUrl = "https://picsum.photos/400/600?random=3",
            title = "TED演讲精选",
            description = "分享精彩的TED演讲内容 #TED #演讲 #学习",
            author = AuthorInfo(
                id = "3",
                username = "ted_lover",
                displayName = "TED爱好者",
                avatarUrl = "https://picsum.photos/100/100?random=3"
            ),
            likeCount = 25600,
            commentCount = 892,
            shareCount = 234,
            musicInfo = MusicInfo(
                id = "3",
                title = "Inspiring Music",
                artist = "TED Audio",
                coverUrl = "https://picsum.photos/50/50?random=3"
            )
        ),
        VideoData(
            id = "4",
            videoUrl = "", // 图片类型不需要视频URL
            thumbnailUrl = "https://picsum.photos/400/600?random=4",
            title = "电工安全知识图解",
            description = "图解电工安全操作规范 #电工安全 #操作规范 #知识分享",
            author = AuthorInfo(
                id = "4",
                username = "safety_guide",
                displayName = "安全指导员",
                avatarUrl = "https://picsum.photos/100/100?random=4"
            ),
            likeCount = 8900,
            commentCount = 156,
            shareCount = 89,
            sourceType = 1, // 图片类型
            imageUrls = listOf(
                "https://picsum.photos/400/600?random=4"
            )
        ),
        VideoData(
            id = "5",
            videoUrl = "", // 图片类型不需要视频URL
            thumbnailUrl = "https://picsum.photos/400/600?random=5",
            title = "电路图解析合集",
            description = "详细解析常见电路图的组成和原理 #电路图 #电工知识 #学习",
            author = AuthorInfo(
                id = "5",
                username = "circuit_master",
                displayName = "电路大师",
                avatarUrl = "https://picsum.photos/100/100?random=5"
            ),
            likeCount = 12300,
            commentCount = 267,
            shareCount = 145,
            sourceType = 1, // 图片类型
            imageUrls = listOf(
                "https://picsum.photos/400/600?random=5",
                "https://picsum.photos/400/600?random=6",
                "https://picsum.photos/400/600?random=7",
                "https://picsum.photos/400/600?random=8"
            )
        )
    )
}

/**
 * The preview wraps the demo in the app theme so the pager draws with the app's colours and
 * typography.
 */
@Preview(showBackground = true)
@Composable
fun ShortVideoPagePreview() {
    ElectricAppTheme {
        ShortVideoPageDemo()
    }
}

@Composable
private fun ShortVideoPageDemo() {
    // The list is remembered so the same instance is kept across recompositions. Without this, the
    // pager would get a fresh list each time and the page-count lambda would read a new object.
    val sampleVideos = remember { createSampleVideoData() }
    
    // Every callback ignores its argument and onLoadMore does nothing, so in the preview the pager
    // stays at five pages no matter how far the user swipes.
    ShortVideoPage(
        videoList = sampleVideos,
        onLikeClick = { videoId -> },
        onCommentClick = { videoId -> },
        onShareClick = { videoId -> },
        onFollowClick = { userId -> },
        onMusicClick = { musicId -> },
        onLoadMore = { }
    )
}
