/*
 * Shows a paged list of notifications of one type and opens a detail dialog when an item is
 * tapped. A NotificationDataLoader is remembered per type and passed to PaginatedList, and
 * refreshTrigger is passed as its reloadKey. Tapping an item stores its id and shows
 * NotificationDetailDialog right away. If the item is unread, a markAsRead request also runs, and
 * on success onRefreshNeeded lets the caller change refreshTrigger so the list reloads. The
 * preview draws MessageItem rows from fixed sample data without a loader or repository.
 */
package com.coder.electricapp.components.message

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.coder.electricapp.api.model.NotificationItem
import com.coder.electricapp.api.repository.NotificationRepository
import com.coder.electricapp.components.dialog.NotificationDetailDialog
import com.coder.electricapp.components.pagination.NotificationDataLoader
import com.coder.electricapp.components.pagination.PaginatedList
import com.coder.electricapp.components.pagination.PaginationConfig
import com.coder.electricapp.ui.theme.ElectricAppTheme
import kotlinx.coroutines.launch

/**
 * 消息列表组件
 * 用于展示系统通知列表，支持分页加载
 * 点击消息项可查看详情对话框
 */
@Composable
fun MessageList(
    modifier: Modifier = Modifier,
    label: String = "全部", // 消息类型标签，用于空数据时显示
    type: String = "ALL", // 消息类型
    initialPage: Int = 0, // 初始页码
    refreshTrigger: Int = 0, // 刷新触发器，变化时重新加载
    onRefreshNeeded: () -> Unit = {} // 刷新回调
) {
    val context = LocalContext.current // 上下文
    val coroutineScope = rememberCoroutineScope() // 协程作用域
    // Set by item clicks and cleared by the dialog's onDismiss; the dialog is only composed while
    // this is true.
    var showDetailDialog by remember { mutableStateOf(false) } // 是否显示详情对话框
    // Reset to 0 on dismiss, so 0 stands for no selection while the dialog is hidden.
    var selectedNotificationId by remember { mutableStateOf(0) } // 选中的通知ID

    // 创建消息数据加载器
    val dataLoader = remember(type) { NotificationDataLoader(context, type) }
    // Created again on every recomposition, unlike dataLoader, which is only recreated when type
    // changes.
    val paginationConfig = PaginationConfig(10, initialPage) // 传递初始页码

    // Each item's click lambda is remembered with the coroutine scope, item, context and
    // onRefreshNeeded as keys, so it is rebuilt when any of them changes, for example after a
    // reload returns a changed item.
    PaginatedList(
        modifier = modifier,
        dataLoader = dataLoader,
        config = paginationConfig,
        reloadKey = refreshTrigger,
        emptyText = "暂无${label}消息",
        retryText = "重试",
        loadingText = "加载更多消息...",
        endText = "没有更多消息了",
        itemContent = { item ->
            val handleClick = remember(coroutineScope, item, context, onRefreshNeeded) {
                {
                    // 点击消息时显示详情对话框
                    selectedNotificationId = item.id
                    // Both state values are set before the network call, so the dialog opens
                    // whether or not marking as read succeeds.
                    showDetailDialog = true
                    
                    // 调用接口将消息标记为已读
                    if (!item.isRead) {
                        android.util.Log.d("MessageList", "Marking notification ${item.id} as read")
                        // Launched in the composable's remembered scope, so the request is
                        // cancelled if MessageList leaves the composition.
                        coroutineScope.launch {
                            val repository = NotificationRepository.getInstance(context)
                            // Any result other than Success goes to the else branch; a message is
                            // logged only when it is an ApiResult.Error.
                            when (val result = repository.markAsRead(item.id)) {
                                is com.coder.electricapp.api.ApiResult.Success -> {
                                    // Only this branch calls onRefreshNeeded; on failure the item
                                    // keeps its unread look until some other reload happens.
                                    android.util.Log.d("MessageList", "markAsRead API success")
                                    // 标记已读成功后，通知刷新
                                    onRefreshNeeded()
                                }
                                else -> {
                                    android.util.Log.e(
                                        "MessageList",
                                        "markAsRead API failed: ${if (result is com.coder.electricapp.api.ApiResult.Error) result.message else "未知错误"}"
                                    )
                                }
                            }
                        }
                    }
                }
            }
            
            MessageItem(
                id = item.id,
                title = item.title,
                content = item.content,
                time = item.createdAt,
                isRead = item.isRead,
                onClick = handleClick
            )
        }
    )

    // 显示通知详情对话框
    if (showDetailDialog) {
        // isVisible is always true here because the outer if already checks showDetailDialog.
        NotificationDetailDialog(
            notificationId = selectedNotificationId,
            isVisible = showDetailDialog,
            onDismiss = { 
                // 关闭对话框
                showDetailDialog = false
                selectedNotificationId = 0
            }
        )
    }
}

/**
 * 消息列表预览 - 使用模拟数据
 */
@Preview(showBackground = true)
@Composable
fun MessageListPreview() {
    ElectricAppTheme {
        // Uses sample data so the preview renders without a context-backed repository.
        MessageListWithMockData()
    }
}

/**
 * Shows sample notifications in a plain scrolling Column instead of PaginatedList, so there is no
 * paging, loading or empty state here.
 */
@Composable
internal fun MessageListWithMockData() {
    // 模拟数据
    val mockMessages = listOf(
        NotificationItem(
            id = 346,
            readAt = null,
            title = "电工审核通过",
            content = "<p>电工审核通过</p>",
            createdAt = "2025-06-10 20:15:19"
        ),
        NotificationItem(
            id = 345,
            readAt = "2025-06-10 18:30:00",
            title = "企业审核通过",
            content = "<p>&nbsp;</p>\\r\\n<p><span style=\"box-sizing: border-box; background-color: #ffffff;\">&nbsp;企业审核通过</span></p>\\r\\n<p>&nbsp;</p>\\r\\n<p><span style=\"box-sizing: border-box; background-color: #ffffff;\">公司名称</span></p>\\r\\n<p><span style=\"box-sizing: border-box; background-color: #ffffff;\">信用代码</span></p>",
            createdAt = "2025-07-17 17:26:06"
        ),
        NotificationItem(
            id = 344,
            readAt = null,
            title = "企业审核失败",
            content = "<p><span style=\"box-sizing: border-box; background-color: #ffffff;\">&nbsp;企业申请审核失败，请重新提交</span></p>",
            createdAt = "2025-07-17 17:25:03"
        )
    )
    
    Column(
        modifier = Modifier
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // No onClick is passed, so the rows use MessageItem's default and tapping them does not
        // open the dialog.
        mockMessages.forEach { notification ->
            MessageItem(
                id = notification.id,
                title = notification.title,
                content = notification.content,
                time = notification.createdAt,
                isRead = notification.isRead
            )
        }
    }
}
