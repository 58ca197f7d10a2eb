/*
 * Shows a paged short-video feed: the first composition loads page 1 through loadVideoData, and
 * the screen then shows a spinner, an empty message or ShortVideoPage. Five remembered state
 * values work together. isInitialized gates the first load and the spinner, isLoading and
 * hasMoreData gate requests for later pages, and currentPage advances only when a later page
 * returns items. loadVideoData wraps the repository's callback API: it turns the loading flag on
 * before the request and off after either callback, and it maps each item with toVideoData.
 */
package com.coder.electricapp.tabs

import android.util.Log
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.coder.electricapp.api.repository.AssistantRepository
import com.coder.electricapp.components.video.ShortVideoPage
import com.coder.electricapp.components.video.VideoData
import com.coder.electricapp.ui.theme.ElectricAppTheme
import kotlinx.coroutines.launch

/**
 * 视频页面
 * 通过 AssistantRepository 分页加载视频数据
 */
@Composable
fun ServiceTab(modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // remember keeps one repository across recompositions, so state changes do not build a new
    // instance each time.
    val assistantRepository = remember { AssistantRepository(context) }

    // 状态管理
    var videoList by remember { mutableStateOf<List<VideoData>>(emptyList()) }
    var isLoading by remember { mutableStateOf(false) }
    // Pages are 1-based; this holds the last page whose items were appended, not the page being
    // requested.
    var currentPage by remember { mutableStateOf(1) }
    var hasMoreData by remember { mutableStateOf(true) }
    // The first load sets this on both success and error, so the spinner always gives way once
    // that load ends.
    var isInitialized by remember { mutableStateOf(false) }

    // 初始化加载数据
    LaunchedEffect(Unit) {
        // LaunchedEffect(Unit) runs once each time this composable enters composition, and this
        // check skips the request if the first load already finished.
        if (!isInitialized) {
            loadVideoData(
                assistantRepository = assistantRepository,
                page = 1,
                isLoadMore = false,
                onSuccess = { newVideos, hasMore ->
                    videoList = newVideos
                    hasMoreData = hasMore
                    currentPage = 1
                    isInitialized = true
                },
                onError = {
                    // 数据加载失败时显示空数据
                    videoList = emptyList()
                    hasMoreData = false
                    isInitialized = true
                },
                onLoadingChange = { isLoading = it }
            )
        }
    }

    // 显示加载状态和内容
    if (!isInitialized) {
        // 初始化时显示加载状态
        Box(
            modifier = modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            // This stays visible until a callback of the first load sets isInitialized.
            androidx.compose.material3.CircularProgressIndicator(
                color = MaterialTheme.colorScheme.primary
            )
        }
    } else if (videoList.isEmpty()) {
        // 没有数据时显示空状态
        Box(
            modifier = modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            // This shows both when page 1 returns no items and when the first load fails, because
            // onError also sets the list to empty.
            Column(
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = "暂无内容",
                    color = Color.White,
                    style = MaterialTheme.typography.headlineMedium
                )
                Text(
                    text = "请稍后再试",
                    color = Color.White.copy(alpha = 0.7f)
                )
            }
        }
    } else {
        // 显示视频页面
        ShortVideoPage(
            modifier = modifier.fillMaxSize(),
            videoList = videoList,
            onVideoClick = { _ ->
                // 点击视频暂不处理
            },
            onLoadMore = {
                // 加载更多数据（无限刷新）
                if (!isLoading && hasMoreData && isInitialized) {
                    // onLoadMore is not a suspend function, so the request runs in this
                    // composition-bound scope, which is cancelled when ServiceTab leaves
                    // composition.
                    coroutineScope.launch {
                        // For example, with currentPage 3 this requests page 4. If page 4 returns
                        // nothing, currentPage stays 3 and hasMoreData becomes false, because 0 is
                        // not 10, so no further requests are made.
                        val nextPage = currentPage + 1
                        loadVideoData(
                            assistantRepository = assistantRepository,
                            page = nextPage,
                            isLoadMore = true,
                            onSuccess = { newVideos, hasMore ->
                                if (newVideos.isNotEmpty()) {
                                    // Concatenating builds a new list, so assigning it changes
                                    // state and ShortVideoPage recomposes with the added videos.
                                    videoList = videoList + newVideos
                                    currentPage = nextPage
                                }
                                hasMoreData = hasMore
                            },
                            onError = { error ->
                                Log.e("ServiceTab", "加载更多数据失败: $error")
                            },
                            onLoadingChange = { isLoading = it }
                        )
                    }
                }
            }
        )
    }
}

/**
 * 加载视频数据
 */
private suspend fun loadVideoData(
    assistantRepository: AssistantRepository,
    page: Int,
    isLoadMore: Boolean,
    onSuccess: (List<VideoData>, Boolean) -> Unit,
    onError: (String) -> Unit,
    onLoadingChange: (Boolean) -> Unit
) {
    // The loading flag is set before the request so the guard in onLoadMore turns away calls made
    // while this page is still loading.
    onLoadingChange(true)

    // The limit of 10 must match the size check in onSuccess. A page with exactly 10 items counts
    // as "maybe more", so the last full page costs one extra, empty request.
    assistantRepository.getCofRank(
        page = page,
        limit = 10,
        search = emptyMap(), 
        onSuccess = { contentItems ->
            val videoDataList = contentItems.map { it.toVideoData() }
            val hasMore = contentItems.size == 10 // 假设每页10条数据，如果返回满10条说明可能还有更多
            onSuccess(videoDataList, hasMore)
            onLoadingChange(false)
        },
        onError = { error ->
            Log.e("ServiceTab", "加载数据失败: $error")
            onError(error)
            onLoadingChange(false)
        }
    )
}

/**
 * The preview renders ServiceTab inside the app theme and shows the spinner state until the first
 * load ends.
 */
@Preview(showBackground = true)
@Composable
fun ServiceTabPreview() {
    ElectricAppTheme {
        ServiceTab()
    }
}
