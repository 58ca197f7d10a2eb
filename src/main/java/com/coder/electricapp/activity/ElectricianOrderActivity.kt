/*
 * Shows service orders in tabs by order type, one paginated page per type. The type list is
 * fetched first, a retry re-runs that fetch, and an optional "selected_key" extra picks the
 * starting tab once the types arrive. A WebSocket listener bumps wsRefreshTick on ECS_ORDER_UPDATE
 * events for known types. Each page folds that tick, its own refresh counter and its type key into
 * the reloadKey given to PaginatedList. Pages also refresh on resume when
 * ScreenEventBus.ecOrderListShouldRefresh is set.
 */
package com.coder.electricapp.activity

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.background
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.coder.electricapp.api.model.OrderTypeItem
import com.coder.electricapp.api.repository.ServiceOrderRepository
import com.coder.electricapp.components.navigation.TopNavigationBar
import com.coder.electricapp.components.order.ElectricianOrderCard
import com.coder.electricapp.components.pagination.ElectricianOrderDataLoader
import com.coder.electricapp.components.pagination.PaginatedList
import com.coder.electricapp.components.pagination.PaginationConfig
import com.coder.electricapp.components.tab.PeriodTabSelector
import com.coder.electricapp.components.tab.TabSelectorMode
import com.coder.electricapp.ui.theme.ElectricAppTheme
import com.coder.electricapp.ui.theme.OrderBackgroundGray
import com.coder.electricapp.utils.ScreenEventBus
import com.coder.electricapp.ws.WebSocketListener
import com.coder.electricapp.ws.WebSocketResponse
import com.coder.electricapp.ws.WebSocketState
import com.coder.electricapp.ws.WebSocketUtils
import com.google.gson.Gson
import com.google.gson.JsonParser
import kotlinx.coroutines.launch

/**
 * 服务商订单列表Activity
 * 包含顶部TopBar和中部TabSelector
 */
class ElectricianOrderActivity : ComponentActivity() {

    /**
     * The EXTRA_ constants hold the same strings that onCreate reads from the Intent.
     */
    companion object {
        // Intent参数key
        const val EXTRA_SELECTED_KEY = "selected_key"
        const val EXTRA_SELECTED_TAB = "selected_tab"

        // Tab索引
        const val TAB_WAITING = 0
        const val TAB_IN_SERVICE = 1
        const val TAB_COMPLETED = 2
        const val TAB_ALL = 3
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        
        // 从Intent获取初始选中的订单类型key和tab索引
        val initialSelectedKey = intent.getStringExtra("selected_key")
        // A missing tab extra means tab 0. A missing key leaves the tab as passed in.
        val initialSelectedTab = intent.getIntExtra("selected_tab", 0)
        
        setContent {
            ElectricAppTheme {
                ElectricianOrderContent(
                    initialSelectedKey = initialSelectedKey,
                    initialSelectedTab = initialSelectedTab,
                    onBackClick = { finish() }
                )
            }
        }

    }
    
    @Composable
    internal fun ElectricianOrderContent(
        initialSelectedKey: String? = null,
        initialSelectedTab: Int = 0,
        onBackClick: () -> Unit
    ) {
        val context = LocalContext.current
        val lifecycleOwner = LocalLifecycleOwner.current
        val coroutineScope = rememberCoroutineScope()
        
        // 动态获取的订单类型列表
        var orderTypes by remember { mutableStateOf<List<OrderTypeItem>>(emptyList()) }
        var isLoading by remember { mutableStateOf(true) }
        var loadFailed by remember { mutableStateOf(false) }
        // Incremented by the retry button. Because it is the LaunchedEffect key, each new value
        // re-runs the type fetch.
        var loadAttempt by remember { mutableIntStateOf(0) }

        // 选中的tab索引 - 如果有指定初始tab则使用，否则默认为0
        var selectedTab by remember { mutableIntStateOf(initialSelectedTab) }

        // WebSocket更新触发器
        var wsRefreshTick by remember { mutableIntStateOf(0) }

        // 加载订单类型列表
        LaunchedEffect(loadAttempt) {
            // The flags are reset before the request, so the retry row disappears and the tabs
            // stay hidden until a callback reports back.
            isLoading = true
            loadFailed = false
            coroutineScope.launch {
                val repository = ServiceOrderRepository(context)
                // On success, an initial key that matches a fetched type overrides the starting
                // tab with that type's position: key "b" among [a, b, c] selects tab 1. An
                // unmatched key keeps initialSelectedTab. This runs after every successful fetch,
                // retries included.
                repository.getOrderTypes(
                    count = 0,
                    onSuccess = { response ->
                        orderTypes = response.ec
                        isLoading = false

                        // 如果有指定初始订单类型key，找到对应的tab索引
                        initialSelectedKey?.let { selectedKey ->
                            val tabIndex = orderTypes.indexOfFirst { it.key == selectedKey }
                            if (tabIndex >= 0) {
                                selectedTab = tabIndex
                            }
                        }
                    },
                    onError = { error ->
                        // 加载失败时清空订单类型列表
                        orderTypes = emptyList()
                        loadFailed = true
                        isLoading = false
                    }
                )
            }
        }

        // 监听WebSocket订单更新事件
        DisposableEffect(Unit) {
            // 检查并自动连接WebSocket（如果未连接且用户已登录）
            WebSocketUtils.checkAndAutoConnect(context)
            
            // The listener is registered once for the composition and removed in onDispose, so no
            // callback outlives the screen. checkAndAutoConnect runs before registration each time
            // this effect enters composition.
            val gson = Gson()
            val wsListener = object : WebSocketListener {
                override fun onStateChanged(state: WebSocketState) {
                    // 连接状态变化，不需要处理
                }
                
                override fun onLoginSuccess() {
                }
                
                override fun onLoginFailed(message: String) {
                    // 登录失败不影响服务端订单列表
                }
                
                override fun onMessageReceived(response: WebSocketResponse) {
                    // 服务端订单更新事件：ECS_ORDER_UPDATE
                    if (response.event == "ECS_ORDER_UPDATE") {
                        try {
                            // The data payload is turned into a JSON string with Gson and parsed
                            // again, so that row.type_key can be read as a JsonObject field.
                            // Missing data or a missing type_key ends handling without any change.
                            val dataJson = response.data ?: return
                            // 从 data.row 中提取 type_key
                            val jsonString = gson.toJson(dataJson)
                            // asJsonObject throws if the payload is not a JSON object; the catch
                            // below swallows that and any other parse failure.
                            val jsonObject = JsonParser.parseString(jsonString).asJsonObject
                            val rowJson = jsonObject?.getAsJsonObject("row")
                            val typeKey = rowJson?.get("type_key")?.asString ?: return

                            // 查找对应的tab索引并判断是否当前显示的标签页
                            if (orderTypes.isNotEmpty()) {
                                // orderTypes and selectedTab are read through their state
                                // delegates, so the listener sees the values current when the
                                // message arrives, not the values from when it was created.
                                val currentSelectedKey = orderTypes.getOrNull(selectedTab)?.key
                                // 找到更新标签在orderTypes中的位置
                                val tabIndex = orderTypes.indexOfFirst { it.key == typeKey }
                                // Only a type_key found among the loaded types bumps the tick, and
                                // it bumps it whether or not that type is on screen. An unknown
                                // key, or an empty type list, changes nothing.
                                if (tabIndex >= 0) {
                                    if (currentSelectedKey == typeKey) {
                                        // 当前显示的就是该类型的标签页，立即刷新当前标签页的订单列表
                                        wsRefreshTick++
                                    } else {
                                        wsRefreshTick++
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            // JSON解析失败，忽略
                        }
                    }
                }
                
                override fun onError(error: Throwable) {
                    // WebSocket错误，不影响服务端订单列表功能
                }
            }
            
            WebSocketUtils.addListener(context, wsListener)
            
            onDispose {
                WebSocketUtils.removeListener(context, wsListener)
            }
        }
        
        Scaffold { paddingValues ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(OrderBackgroundGray)
                    .padding(paddingValues)
            ) {
                // 顶部导航栏
                TopNavigationBar(
                    title = "订单列表",
                    onBackClick = onBackClick
                )
                
                // Tab选择器 - 使用动态获取的订单类型列表
                if (!isLoading && orderTypes.isNotEmpty()) {
                    // Tabs appear only after a successful fetch that returned types, and
                    // weight(1f) gives the pager the remaining height.
                    PeriodTabSelector(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f),
                        list = orderTypes.map { it.name },
                        selectedTabIndex = selectedTab,
                        onTabSelected = { newTab ->
                            selectedTab = newTab
                        },
                        mode = TabSelectorMode.SWIPEABLE
                    ) { pageIndex ->
                        val orderTypeItem = if (pageIndex < orderTypes.size) {
                            // Guard for page indices past the list. It falls back to the first
                            // type, or to a built-in waiting type if the list is empty.
                            orderTypes[pageIndex]
                        } else {
                            // 如果超出范围，使用默认值
                            orderTypes.firstOrNull() ?: OrderTypeItem(key = "waiting", name = "待接单", logo = "", count = 0)
                        }
                        // wsRefreshTick is shared, so one socket event changes the reload key of
                        // every page composed at that moment.
                        ElectricianOrderContentPage(
                            orderTypeKey = orderTypeItem.key,
                            wsRefreshTick = wsRefreshTick
                        )
                    }
                }

                // 加载失败时显示提示和重试按钮
                if (!isLoading && loadFailed) {
                    Text(text = "加载失败")
                    TextButton(onClick = { loadAttempt++ }) {
                        Text(text = "重试")
                    }
                }
            }
        }
    }
    
    /**
     * Each page owns a refresh counter and a loader remembered per order-type key, so a new key
     * builds a new loader. Tapping a card opens OrderDetailActivity with the order id as a String
     * under "order_id", and onPaymentSuccess bumps refreshKey.
     */
    @Composable
    private fun ElectricianOrderContentPage(
        orderTypeKey: String,
        wsRefreshTick: Int
    ) {
        val context = LocalContext.current
        val lifecycleOwner = LocalLifecycleOwner.current
        
        // 用于强制刷新订单列表
        var refreshKey by remember { mutableIntStateOf(0) }
        
        // 创建数据加载器
        val dataLoader = remember(orderTypeKey) {
            ElectricianOrderDataLoader(context, orderTypeKey)
        }
        
        // 监听Activity生命周期，当从详情页返回时刷新列表
        DisposableEffect(lifecycleOwner) {
            // ScreenEventBus.ecOrderListShouldRefresh is a shared flag. The first page observer to
            // see it on ON_RESUME bumps its own refreshKey and clears the flag, so later observers
            // in the same resume skip the refresh.
            val observer = LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_RESUME) {
                    // 检查是否需要刷新列表
                    if (ScreenEventBus.ecOrderListShouldRefresh) {
                        refreshKey++
                        ScreenEventBus.ecOrderListShouldRefresh = false
                    }
                }
            }
            
            // The observer is tied to lifecycleOwner as the effect key and removed on dispose.
            lifecycleOwner.lifecycle.addObserver(observer)
            onDispose {
                lifecycleOwner.lifecycle.removeObserver(observer)
            }
        }
        
        // reloadKey sums the type key's hashCode, refreshKey and wsRefreshTick. Both counters only
        // grow, so any bump gives a new sum: hash H with counters 1 and 2 gives H+3, and one
        // socket event then makes it H+4.
        PaginatedList(
            modifier = Modifier.fillMaxSize(),
            dataLoader = dataLoader,
            config = PaginationConfig(pageSize = 10),
            emptyText = "暂无订单",
            retryText = "重试",
            loadingText = "加载更多...",
            endText = "没有更多订单了",
            reloadKey = orderTypeKey.hashCode() + refreshKey + wsRefreshTick
        ) { order ->
            ElectricianOrderCard(
                orderItem = order,
                onClick = {
                    // 跳转到订单详情页
                    val intent = Intent(this@ElectricianOrderActivity, OrderDetailActivity::class.java)
                    intent.putExtra("order_id", order.id.toString())
                    startActivity(intent)
                },
                onAction = { action, actionParams ->
                    // 处理订单操作按钮点击
                    when (action) {
                        "accept" -> {}
                        "arrive" -> {}
                        "depart" -> {}
                    }
                },
                onPaymentSuccess = {
                    // 订单操作成功后刷新列表
                    refreshKey++
                }
            )
        }
    }
}
