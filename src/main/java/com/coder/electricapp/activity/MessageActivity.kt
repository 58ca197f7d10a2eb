/*
 * Shows the message screen: it loads the notification types once from NotificationRepository and
 * turns each type's name into a tab of a swipeable selector. Each tab's page is a MessageList for
 * that type's key. A shared refreshTrigger counter is passed to every list. It goes up after a
 * successful mark-all-read request or when a list calls onRefreshNeeded. The tabs stay hidden
 * until the type request has finished, and an Error result falls back to a single "ALL" tab.
 */
package com.coder.electricapp.activity

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.coder.electricapp.R
import com.coder.electricapp.api.ApiResult
import com.coder.electricapp.api.model.NotificationType
import com.coder.electricapp.api.repository.NotificationRepository
import com.coder.electricapp.components.message.MessageList
import com.coder.electricapp.components.navigation.ActionButton
import com.coder.electricapp.components.navigation.TopNavigationBar
import com.coder.electricapp.components.tab.PeriodTabSelector
import com.coder.electricapp.components.tab.TabSelectorMode
import com.coder.electricapp.ui.theme.ElectricAppTheme
import kotlinx.coroutines.launch

/**
 * Hosts the Compose content and closes itself through finish() when the navigation bar's back
 * action fires.
 */
class MessageActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        setContent {
            ElectricAppTheme {
                MessageContent(
                    onBackClick = { finish() },
                    onClearAllClick = { }
                )
            }
        }
    }

    /**
     * All screen state lives in remember blocks here, so it survives recomposition but is rebuilt
     * if the activity is recreated.
     */
    @Composable
    internal fun MessageContent(onBackClick: () -> Unit, onClearAllClick: () -> Unit) {
        // 标签页状态
        var selectedTab by remember { mutableIntStateOf(0) }
        // Stays empty until the first response arrives. The tabs list is mapped from it, so both
        // always have the same length and order.
        var notificationTypes by remember { mutableStateOf<List<NotificationType>>(emptyList()) }
        // Starts true so the selector is not composed with an empty tab list before the request
        // returns.
        var isLoading by remember { mutableStateOf(true) }
        // 刷新触发器
        var refreshTrigger by remember { mutableIntStateOf(0) }
        // 使用coroutineScope而不是viewModelScope，因为这是在Activity中
        val coroutineScope = rememberCoroutineScope()
        
        // 加载通知类型数据
        LaunchedEffect(Unit) {
            // The Unit key makes the surrounding effect run once when this content enters
            // composition. The launched coroutine belongs to the remembered scope, not to the
            // effect.
            coroutineScope.launch {
                val repository = NotificationRepository.getInstance(this@MessageActivity)
                val result = repository.getNotificationTypes()
                
                when (result) {
                    is ApiResult.Success -> {
                        // Null data becomes an empty list. With no tabs, the selector stays hidden
                        // even after loading ends.
                        notificationTypes = result.data ?: emptyList()
                    }
                    is ApiResult.Error -> {
                        // 如果获取失败，使用默认的"全部"选项
                        notificationTypes = listOf(NotificationType("ALL", "全部"))
                    }
                }
                // Set after either branch, so a failed load still lets the selector condition pass
                // with the fallback tab.
                isLoading = false
            }
        }
        
        // 生成标签页列表
        val tabs = notificationTypes.map { it.name }

        Scaffold { innerPadding ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
                ,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // 顶部导航栏
                TopNavigationBar(
                    title = "消息",
                    onBackClick = onBackClick,
                    actions = listOf(
                        ActionButton(
                            iconResId = R.drawable.ic_clear,
                            contentDescription = "全部已读",
                            // 一键已读
                            onClick = {
                                // 标记所有消息为已读
                                coroutineScope.launch {
                                    val repository = NotificationRepository.getInstance(this@MessageActivity)
                                    val result = repository.markAsRead(0) // 传0表示全部已读
                                    // Only a Success result bumps the counter. Any other result
                                    // leaves the lists as they are and shows nothing to the user.
                                    if (result is ApiResult.Success) {
                                        // 触发消息列表刷新
                                        refreshTrigger++
                                    }
                                }
                            }
                        )
                    )
                )

                // 间隔
                Spacer(modifier = Modifier.height(20.dp))

                // 标签页选择器（只有在数据加载完成后才显示）
                if (!isLoading && tabs.isNotEmpty()) {
                    // selectedTab is an index into tabs. The trailing lambda builds the page for
                    // whichever index the selector asks for.
                    PeriodTabSelector(
                        modifier = Modifier.fillMaxSize(),
                        list = tabs,
                        selectedTabIndex = selectedTab,
                        onTabSelected = { selectedTab = it },
                        mode = TabSelectorMode.SWIPEABLE
                    ) { tabIndex ->
                        // 获取当前标签页对应的通知类型
                        val notificationType = if (tabIndex < notificationTypes.size) {
                            notificationTypes[tabIndex]
                        } else {
                            // Because tabs is mapped one-to-one from notificationTypes, this
                            // branch is reached only for an index at or past the list's size.
                            NotificationType("ALL", "全部")
                        }
                        
                        // Every page gets the same refreshTrigger value, so one increment changes
                        // this argument for all lists. A refresh asked for by one list therefore
                        // reaches the others as well.
                        MessageList(
                            modifier = Modifier.fillMaxSize().padding(top=20.dp),
                            label = notificationType.name,
                            type = notificationType.key,
                            refreshTrigger = refreshTrigger,
                            onRefreshNeeded = { 
                                // 触发刷新
                                refreshTrigger++
                            }
                        )
                    }
                }
            }

        }
    }
}
