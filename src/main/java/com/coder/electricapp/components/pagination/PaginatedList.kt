/*
 * A generic Compose list that fetches pages from a PaginationDataLoader and shows a first-load
 * spinner, an error with retry, an empty message, or the items with a footer, all inside
 * pull-to-refresh. PaginatedList keeps its state in remembered MutableState holders and passes
 * them to two suspend helpers that read and write the same holders. loadFirstPage resets the
 * paging cursor and replaces the list; it runs when reloadKey changes, on pull-to-refresh and on
 * retry. loadMoreData appends the next page when the last list row is visible, and drops its
 * result if the list was replaced while its request was in flight.
 */
package com.coder.electricapp.components.pagination

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.coder.electricapp.ui.theme.ElectricAppTheme
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * 通用分页列表组件
 * @param modifier 修饰符
 * @param dataLoader 数据加载器
 * @param config 分页配置
 * @param reloadKey 重新加载的key
 * @param emptyText 空状态提示文本
 * @param retryText 重试按钮文本
 * @param loadingText 加载中提示文本
 * @param endText 到底提示文本
 * @param itemSpacing 列表项间距
 * @param itemContent 列表项内容
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun <T : PaginationItem> PaginatedList(
    modifier: Modifier = Modifier,
    dataLoader: PaginationDataLoader<T>,
    config: PaginationConfig = PaginationConfig(),
    reloadKey: Int = 0,
    emptyText: String = "暂无数据",
    retryText: String = "重试",
    loadingText: String = "加载中...",
    endText: String = "没有更多数据了",
    itemSpacing: Dp = 0.dp,
    itemContent: @Composable (item: T) -> Unit
) {
    // Holds every loaded item in order; loadFirstPage replaces it and loadMoreData appends to it
    // by assigning a new list.
    val itemList = remember { mutableStateOf<List<T>>(emptyList()) }
    val isLoading = remember { mutableStateOf(false) }
    val isRefreshing = remember { mutableStateOf(false) }
    val isLoadingMore = remember { mutableStateOf(false) }
    val hasMore = remember { mutableStateOf(true) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    // The page of the most recently appended data; loadMoreData requests currentPage + 1 and
    // advances this only after a successful load.
    val currentPage = remember { mutableStateOf(config.initialPage) }
    // Id of the last loaded item, passed to the loader as a cursor; reset to 0 before each
    // first-page load.
    val lastId = remember { mutableStateOf(0) }
    val scope = rememberCoroutineScope()
    val listState = rememberLazyListState()

    // 检测是否滚动到底部
    val isScrolledToEnd = remember {
        // derivedStateOf notifies readers only when the Boolean flips, not on every scroll frame.
        // When the list is non-empty, the footer row adds one to the item count, so 20 items give
        // totalItemsCount 21 and the flag turns true once index 20 (the footer) is visible.
        derivedStateOf {
            val layoutInfo = listState.layoutInfo
            val totalItems = layoutInfo.totalItemsCount
            // When no list is composed the layout reports zero items, so load-more cannot trigger
            // before the first page arrives.
            if (totalItems == 0) {
                false
            } else {
                val lastVisibleItem = layoutInfo.visibleItemsInfo.lastOrNull()
                lastVisibleItem != null && lastVisibleItem.index == totalItems - 1
            }
        }
    }

    // 初始化数据加载
    LaunchedEffect(reloadKey) {
        // A change of reloadKey cancels the running effect, which surfaces as a
        // CancellationException inside an in-flight loadFirstPage before the new load starts.
        loadFirstPage(
            config = config,
            loader = dataLoader,
            isRefreshing = isRefreshing,
            isLoading = isLoading,
            errorMessage = errorMessage,
            currentPage = currentPage,
            lastId = lastId,
            hasMore = hasMore,
            itemList = itemList
        )
    }

    // 加载更多数据
    LaunchedEffect(isScrolledToEnd.value, itemList.value.size, isRefreshing.value) {
        // This effect reruns when the flag, the item count or the refresh state changes, so a page
        // that leaves the end visible leads to another check.
        if (isScrolledToEnd.value && hasMore.value && !isLoadingMore.value && !isRefreshing.value) {
            // loadMoreData repeats these guards itself, because state may change between this
            // check and the call.
            loadMoreData(
                loader = dataLoader,
                config = config,
                isLoadingMore = isLoadingMore,
                hasMore = hasMore,
                isRefreshing = isRefreshing,
                currentPage = currentPage,
                lastId = lastId,
                itemList = itemList,
                errorMessage = errorMessage
            )
        }
    }

    // 下拉刷新
    val onRefresh: () -> Unit = {
        scope.launch {
            // Launched in the composition's coroutine scope rather than an effect, so a change of
            // reloadKey does not cancel this coroutine.
            loadFirstPage(
                config = config,
                loader = dataLoader,
                isRefreshing = isRefreshing,
                isLoading = isLoading,
                errorMessage = errorMessage,
                currentPage = currentPage,
                lastId = lastId,
                hasMore = hasMore,
                itemList = itemList
            )
        }
    }

    // isRefreshing is set by every first-page load, so the pull indicator also shows during the
    // initial load and during retry.
    PullToRefreshBox(
        isRefreshing = isRefreshing.value,
        onRefresh = onRefresh,
        modifier = modifier,
    ) {
        // Branch order matters: with items already present, a refresh or a failed load-more falls
        // through to the list branch, so existing items stay visible and no error screen replaces
        // them.
        when {
            isLoading.value && itemList.value.isEmpty() -> {
                // 首次加载
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        CircularProgressIndicator()
                        Spacer(modifier = Modifier.height(8.dp))
                        Text(
                            text = "加载中...",
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                }
            }
            errorMessage.value != null && itemList.value.isEmpty() -> {
                // 错误状态
                val message = errorMessage.value ?: "加载失败"
                // Retry reruns the full first-page load, resetting page, cursor and hasMore rather
                // than repeating only the failed request.
                val onRetry: () -> Unit = {
                    scope.launch {
                        loadFirstPage(
                            config = config,
                            loader = dataLoader,
                            isRefreshing = isRefreshing,
                            isLoading = isLoading,
                            errorMessage = errorMessage,
                            currentPage = currentPage,
                            lastId = lastId,
                            hasMore = hasMore,
                            itemList = itemList
                        )
                    }
                }
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(
                            text = message,
                            style = MaterialTheme.typography.bodyMedium,
                            textAlign = TextAlign.Center
                        )
                        Spacer(modifier = Modifier.height(8.dp))
                        Button(onClick = onRetry) {
                            Text(text = retryText)
                        }
                    }
                }
            }
            // Reached only after a completed load with no error that returned no items.
            itemList.value.isEmpty() && !isLoading.value -> {
                // 空状态
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = emptyText,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }
            else -> {
                // 正常列表内容
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    state = listState
                ) {
                    // 列表项
                    items(
                        count = itemList.value.size,
                        key = { index -> itemList.value[index].id }
                    ) { index ->
                        val item = itemList.value[index]
                        // Each item and its trailing spacer share one lazy row, so the spacer
                        // scrolls with its item. The keys above come from item ids and must be
                        // unique across all loaded pages, since LazyColumn rejects duplicate keys.
                        Column {
                            // A spacer follows every item except the last, and only when
                            // itemSpacing is positive; with 3 items, spacers follow indices 0 and
                            // 1.
                            itemContent(item)
                            // 添加间距（除最后一项）
                            if (index < itemList.value.size - 1 && itemSpacing > 0.dp) {
                                Spacer(modifier = Modifier.height(itemSpacing))
                            }
                        }
                    }

                    // 底部加载状态项
                    if (itemList.value.isNotEmpty()) {
                        // The footer row is the last row in the column, so its visibility is what
                        // isScrolledToEnd detects. It shows the end text when hasMore is false, a
                        // spinner while loading more, and nothing otherwise.
                        item {
                            if (!hasMore.value) {
                                // 到底提示
                                Text(
                                    text = endText,
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(16.dp),
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    textAlign = TextAlign.Center,
                                    style = MaterialTheme.typography.bodySmall
                                )
                            } else if (isLoadingMore.value) {
                                // 加载更多
                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(16.dp),
                                    horizontalArrangement = Arrangement.Center,
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    CircularProgressIndicator(modifier = Modifier.size(16.dp))
                                    Spacer(modifier = Modifier.padding(4.dp))
                                    Text(
                                        text = loadingText,
                                        style = MaterialTheme.typography.bodySmall
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * 加载首页数据
 */
private suspend fun <T : PaginationItem> loadFirstPage(
    config: PaginationConfig,
    loader: PaginationDataLoader<T>,
    isRefreshing: MutableState<Boolean>,
    isLoading: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    currentPage: MutableState<Int>,
    lastId: MutableState<Int>,
    hasMore: MutableState<Boolean>,
    itemList: MutableState<List<T>>
) {
    // isRefreshing drives the pull indicator and blocks load-more; isLoading drives the
    // full-screen spinner while the list is still empty.
    isRefreshing.value = true
    isLoading.value = true
    errorMessage.value = null
    // The cursor state is reset before the request, but itemList is not cleared, so old items stay
    // on screen until the new page replaces them.
    currentPage.value = config.initialPage
    lastId.value = 0
    hasMore.value = true

    try {
        // The first page is always requested from config.initialPage with cursor 0, whatever had
        // been loaded before.
        val result = loader.loadData(
            page = config.initialPage,
            pageSize = config.pageSize,
            lastId = 0
        )
        if (result.isSuccess) {
            itemList.value = result.data
            // An empty first page leaves the cursor at 0.
            lastId.value = result.data.lastOrNull()?.id ?: 0
            hasMore.value = result.hasMore
            errorMessage.value = null
        } else {
            // A failed first page sets hasMore to false, so load-more stays off until a later
            // successful first-page load.
            errorMessage.value = result.error
            hasMore.value = false
        }
    } catch (e: CancellationException) {
        // A newer load owns the state now; leave it untouched.
        throw e
    } catch (e: Exception) {
        // Exceptions with no message fall back to the default failure text.
        errorMessage.value = e.message ?: "加载失败"
        hasMore.value = false
    } finally {
        // Runs on success and failure, so the flags never stay stuck at true. A cancelled load
        // leaves them to the load that replaced it.
        if (currentCoroutineContext().isActive) {
            isRefreshing.value = false
            isLoading.value = false
        }
    }
}

/**
 * 加载更多数据
 */
private suspend fun <T : PaginationItem> loadMoreData(
    loader: PaginationDataLoader<T>,
    config: PaginationConfig,
    isLoadingMore: MutableState<Boolean>,
    hasMore: MutableState<Boolean>,
    isRefreshing: MutableState<Boolean>,
    currentPage: MutableState<Int>,
    lastId: MutableState<Int>,
    itemList: MutableState<List<T>>,
    errorMessage: MutableState<String?>
) {
    // isLoadingMore is set before the first suspension point, so a second trigger arriving while
    // this request waits returns here.
    if (isLoadingMore.value || !hasMore.value || isRefreshing.value) {
        return
    }
    isLoadingMore.value = true
    // Keeps a reference to the current list so the code can detect, by identity, whether itemList
    // was reassigned while the request was in flight.
    val baseList = itemList.value

    try {
        val result = loader.loadData(
            page = currentPage.value + 1,
            pageSize = config.pageSize,
            lastId = lastId.value
        )
        // Returning inside try still runs finally, so isLoadingMore is cleared even when a stale
        // page is dropped.
        if (itemList.value !== baseList || isRefreshing.value) {
            // A refresh started meanwhile; this page belongs to the old list.
            return
        }
        if (result.isSuccess) {
            // Appending assigns a new list; its size change reruns the load-more effect. For
            // example, 20 items plus 20 new ones give 40, and if the footer is still visible
            // another page is requested.
            itemList.value = itemList.value + result.data
            // An empty page keeps the previous cursor.
            lastId.value = result.data.lastOrNull()?.id ?: lastId.value
            currentPage.value++
            hasMore.value = result.hasMore
            errorMessage.value = null
        } else {
            // On failure, hasMore and currentPage stay unchanged, so a later trigger requests the
            // same page again. The effect keys do not change on failure, so that trigger needs a
            // scroll, list-size or refresh change.
            errorMessage.value = result.error
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        errorMessage.value = e.message ?: "加载失败"
    } finally {
        // Cleared on every exit path, including a dropped stale page and a cancellation.
        isLoadingMore.value = false
    }
}

/**
 * The preview renders only the app theme with no list content.
 */
@Preview(showBackground = true)
@Composable
fun PaginatedListPreview() {
    ElectricAppTheme {
    }
}
