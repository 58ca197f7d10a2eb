/*
 * Shows the user's orders split into category tabs, with each tab holding a paginated list.
 * OrderContent fetches the categories first, picks the starting tab from the Intent's key or
 * index, and renders one OrderContentPage per category in a swipeable selector. A page's list
 * reloads whenever its reloadKey changes. That happens through a WebSocket trigger owned by
 * OrderContent and through a per-page refreshCount. The refreshCount goes up on resume when
 * ScreenEventBus asks for it, or after an order card reports that an action is done. Tapping a
 * card opens OrderDetailActivity with the order id.
 */
package com.coder.electricapp.activity

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.coder.electricapp.api.model.OrderTypeItem
import com.coder.electricapp.api.repository.ServiceOrderRepository
import com.coder.electricapp.components.navigation.TopNavigationBar
import com.coder.electricapp.components.order.OrderCard
import com.coder.electricapp.components.pagination.OrderDataLoader
import com.coder.electricapp.components.pagination.PaginatedList
import com.coder.electricapp.components.pagination.PaginationConfig
import com.coder.electricapp.components.tab.PeriodTabSelector
import com.coder.electricapp.components.tab.TabSelectorMode
import com.coder.electricapp.ui.theme.ElectricAppTheme
import com.coder.electricapp.ui.theme.orderBackgroundGray
import com.coder.electricapp.utils.OrderUtils
import com.coder.electricapp.utils.ScreenEventBus
import com.coder.electricapp.ws.WebSocketListener
import com.coder.electricapp.ws.WebSocketResponse
import com.coder.electricapp.ws.WebSocketState
import com.coder.electricapp.ws.WebSocketUtils
import com.google.gson.Gson
import com.google.gson.JsonParser
import kotlinx.coroutines.launch

/**
 * 订单列表页面，展示用户订单并支持分类切换。
 * 通过 WebSocket 的 ECS_ORDER_UPDATE 事件刷新列表。
 */
class OrderActivity : ComponentActivity() {
    /**
     * These keys are public and are read in onCreate. A category key sent under EXTRA_SELECTED_KEY
     * overrides the tab index once the categories have loaded.
     */
    companion object {
        const val EXTRA_SELECTED_TAB = "selected_tab"
        const val EXTRA_SELECTED_KEY = "selected_key"
        const val TAB_ALL = 0
    }

    /**
     * 预览用订单信息
     */
    data class OrderInfo(
        val id: String,
        val orderNumber: String,
        val serviceName: String,
        val deviceType: String,
        val brand: String,
        val status: String,
        val createTime: String,
        val statusIcon: ImageVector
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        val selectedKey = intent.getStringExtra(EXTRA_SELECTED_KEY)
        /**
         * With no index extra, the first tab (TAB_ALL, 0) is the starting selection.
         */
        val selectedTab = intent.getIntExtra(EXTRA_SELECTED_TAB, TAB_ALL)

        setContent {
            ElectricAppTheme {
                // The lambda is remembered with the Activity as key, so OrderContent receives the
                // same lambda across recompositions.
                val onBackClick: () -> Unit = remember(this) { { finish() } }

                OrderContent(
                    selectedKey = selectedKey,
                    selectedTab = selectedTab,
                    onBackClick = onBackClick
                )
            }
        }
    }

    @Composable
    internal fun OrderContent(
        selectedKey: String? = null,
        selectedTab: Int = TAB_ALL,
        onBackClick: () -> Unit
    ) {
        val context = LocalContext.current
        val coroutineScope = rememberCoroutineScope()
        var orderTypes by remember { mutableStateOf<List<OrderTypeItem>>(emptyList()) }
        var isLoading by remember { mutableStateOf(true) }
        var loadFailed by remember { mutableStateOf(false) }
        // Only the retry button increases this value. Because it is the LaunchedEffect key, each
        // change runs the category request again.
        var loadAttempt by remember { mutableIntStateOf(0) }
        // Starts from the Intent's tab index, and may be replaced after loading by the position of
        // selectedKey.
        var selectedIndex by remember { mutableIntStateOf(selectedTab) }

        // WebSocket 刷新触发器，每次收到属于已知分类的 ECS_ORDER_UPDATE 递增
        var wsRefreshTrigger by remember { mutableIntStateOf(0) }

        // 加载订单类型列表
        LaunchedEffect(loadAttempt) {
            // These are reset here so that a retry hides the old error message and the tab area
            // until the new response arrives.
            isLoading = true
            loadFailed = false
            coroutineScope.launch {
                val orderRepo = ServiceOrderRepository(context)
                // The first argument, 0, is passed unchanged, and only response.user is read from
                // the result.
                orderRepo.getOrderTypes(
                    0,
                    onSuccess = { response ->
                        orderTypes = response.user
                        isLoading = false
                        if (selectedKey != null) {
                            // Example: with categories [all, pending, done] and selectedKey
                            // "done", index is 2. A key that matches no category keeps the index
                            // taken from the Intent.
                            val index = orderTypes.indexOfFirst { it.key == selectedKey }
                            if (index >= 0) {
                                selectedIndex = index
                            }
                        }
                    },
                    onError = {
                        orderTypes = emptyList()
                        loadFailed = true
                        isLoading = false
                    }
                )
            }
        }

        // 连接 WebSocket 并监听 ECS_ORDER_UPDATE，属于已知分类时刷新列表
        DisposableEffect(Unit) {
            // The listener is added once, when OrderContent enters composition, and onDispose
            // removes the same instance when it leaves.
            WebSocketUtils.checkAndAutoConnect(context)
            val gson = Gson()
            val wsListener = object : WebSocketListener {
                override fun onStateChanged(state: WebSocketState) {}
                override fun onMessageReceived(response: WebSocketResponse) {
                    if (response.event == "ECS_ORDER_UPDATE" && response.data != null) {
                        try {
                            // 解析 action/type_key
                            val root = JsonParser.parseString(gson.toJson(response.data)).asJsonObject
                            val action = root["action"]?.asString
                            val row = root.getAsJsonObject("row")
                            // If row or type_key is missing, typeKey is null and the event is
                            // ignored.
                            val typeKey = row?.get("type_key")?.asString
                            if (typeKey != null) {
                                // orderTypes and selectedIndex are delegated state, so the
                                // listener reads their current values for each message, not the
                                // values from when it was registered.
                                if (orderTypes.isNotEmpty()) {
                                    val currentKey = orderTypes.getOrNull(selectedIndex)?.key
                                    // Only events whose type_key matches a loaded category count.
                                    // Example: with categories [all, repair], an event for
                                    // "repair" gives index 1 and bumps the trigger, while one for
                                    // "install" gives -1 and is dropped.
                                    val index = orderTypes.indexOfFirst { it.key == typeKey }
                                    if (index >= 0) {
                                        // 当前标签页的分类：刷新
                                        if (currentKey == typeKey) {
                                            // Every page receives this same trigger, so any
                                            // matching event reloads the list on each composed
                                            // page, not only on the selected one.
                                            wsRefreshTrigger++
                                        } else {
                                            // 其他分类：同样刷新
                                            wsRefreshTrigger++
                                        }
                                    }
                                }
                            }
                        } catch (e: Exception) { }
                    }
                }
                override fun onError(error: Throwable) {}
                override fun onLoginFailed(message: String) {}
                override fun onLoginSuccess() {}
            }
            WebSocketUtils.addListener(context, wsListener)
            onDispose {
                WebSocketUtils.removeListener(context, wsListener)
            }
        }

        Scaffold { innerPadding ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(orderBackgroundGray)
                    .padding(innerPadding),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                TopNavigationBar(
                    title = "订单",
                    onBackClick = onBackClick,
                )
                // Below the navigation bar nothing is shown while loading, or when no categories
                // came back; a load error shows a message and a retry.
                if (!isLoading) {
                    if (orderTypes.isNotEmpty()) {
                        val onTabSelected = remember {
                            { index: Int ->
                                selectedIndex = index
                            }
                        }
                        // Tab names and pages both come from orderTypes in the same order, so page
                        // i shows category i.
                        PeriodTabSelector(
                            modifier = Modifier
                                .fillMaxWidth()
                                .weight(1f),
                            list = orderTypes.map { it.name },
                            selectedTabIndex = selectedIndex,
                            onTabSelected = onTabSelected,
                            mode = TabSelectorMode.SWIPEABLE
                        ) { pageIndex ->
                            val orderType = if (pageIndex < orderTypes.size) {
                                orderTypes[pageIndex]
                            } else {
                                // A page index past the end of orderTypes falls back to the first
                                // category.
                                orderTypes.firstOrNull() ?: OrderTypeItem(
                                    key = "all",
                                    name = "全部",
                                    logo = "",
                                    count = 0
                                )
                            }
                            OrderContentPage(
                                orderType = orderType.key,
                                wsRefreshTrigger = wsRefreshTrigger
                            )
                        }
                    }
                }

                // 加载失败时显示提示和重试按钮
                if (!isLoading && loadFailed) {
                    // This is shown after a failed load, when orderTypes has been cleared and the
                    // tab area is empty. Retry increases loadAttempt so the request runs again.
                    Text(text = "加载失败")
                    TextButton(onClick = { loadAttempt++ }) {
                        Text(text = "重试")
                    }
                }
            }
        }
    }

    /**
     * Shows one category's paginated order list. It reloads whenever reloadKey changes, and keeps
     * its own refreshCount for reloads that only this page needs.
     */
    @Composable
    private fun OrderContentPage(
        orderType: String,
        wsRefreshTrigger: Int
    ) {
        val context = LocalContext.current
        val lifecycleOwner = LocalLifecycleOwner.current
        var refreshCount by remember { mutableIntStateOf(0) }

        // Keyed on the lifecycle owner, so the observer is attached again if the owner changes and
        // is removed when the page leaves composition.
        DisposableEffect(lifecycleOwner) {
            val observer = LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_RESUME) {
                    // The flag is cleared as soon as it is seen, so one request causes one
                    // refresh, in the first composed page whose observer handles ON_RESUME.
                    if (ScreenEventBus.orderListShouldRefresh) {
                        refreshCount++
                        ScreenEventBus.orderListShouldRefresh = false
                    }
                }
            }
            lifecycleOwner.lifecycle.addObserver(observer)
            onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
        }

        // Keyed on orderType, so a page keeps one loader for its category and builds a new one
        // only if the category changes.
        val dataLoader = remember(orderType) {
            OrderDataLoader(context, orderType)
        }
        // For a fixed category the hash does not change and both counters only increase, so every
        // local refresh or WebSocket event produces a new key. Example: hash 100, refreshCount 1
        // and wsRefreshTrigger 2 give 103, and one more event gives 104.
        PaginatedList(
            modifier = Modifier.fillMaxSize(),
            dataLoader = dataLoader,
            config = PaginationConfig(pageSize = 10),
            reloadKey = orderType.hashCode() + refreshCount + wsRefreshTrigger,
            emptyText = "暂无订单记录",
            retryText = "重试",
            loadingText = "加载更多...",
            endText = "没有更多订单了"
        ) { orderItem ->
            val orderData = OrderUtils.convertToOrderData(orderItem, orderType)
            // Keyed on orderData, so a recomposed card with different data does not keep a lambda
            // that holds the old id.
            val onItemClick: () -> Unit = remember(this@OrderActivity, orderData) {
                {
                    val intent = Intent(this@OrderActivity, OrderDetailActivity::class.java)
                    // The key string matches OrderDetailActivity.EXTRA_ORDER_ID. The id is sent as
                    // text, and the detail screen parses it back to an Int.
                    intent.putExtra("order_id", orderData.id.toString())
                    this@OrderActivity.startActivity(intent)
                }
            }
            // 取消操作在此不做处理
            val onCancel: (String, List<String>) -> Unit = remember {
                { method, params ->
                    if (method == "cancel") { }
                }
            }
            // After a card action finishes, this increases refreshCount, which changes reloadKey
            // and reloads this page's list.
            val onRefresh: () -> Unit = remember {
                { refreshCount++ }
            }
            OrderCard(
                orderData = orderData,
                onCardClick = onItemClick,
                onActionClick = onCancel,
                onActionDone = onRefresh
            )
        }
    }
}
