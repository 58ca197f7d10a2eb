/*
 * Shows one service order as a map above a details panel and reloads it whenever refreshCounter
 * changes. Changing orderId or refreshCounter restarts the LaunchedEffect, which fetches the order
 * from the repository. The counter is raised by the refresh button, by the details panel's
 * arrive-done callback, and by a WebSocket listener that reacts to update events for this order.
 * The listener is registered per orderId and removed when the effect is disposed.
 */
package com.coder.electricapp.activity

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import com.coder.electricapp.R
import com.coder.electricapp.api.model.OrderDetailResponse
import com.coder.electricapp.api.repository.ServiceOrderRepository
import com.coder.electricapp.components.navigation.ActionButton
import com.coder.electricapp.components.navigation.TopNavigationBar
import com.coder.electricapp.components.order.OrderDetailComponent
import com.coder.electricapp.components.order.OrderMapComponent
import com.coder.electricapp.ui.theme.ElectricAppTheme
import com.coder.electricapp.ui.theme.OrderBackgroundGray
import com.coder.electricapp.ui.theme.UserNameTextDark
import com.coder.electricapp.utils.ScreenEventBus
import com.coder.electricapp.ws.WebSocketUtils

/**
 * 订单详情页面
 */
@Composable
fun OrderDetailContent(
    orderId: Int,
    onBack: () -> Unit,
    onOrderAction: () -> Unit = {}
) {
    val context = LocalContext.current

    // 状态管理
    var orderDetailData by remember { mutableStateOf<OrderDetailResponse?>(null) }
    var isLoading by remember { mutableStateOf(false) }
    // Only its changes matter: each increment, for example 0 to 1, restarts the fetch and rebuilds
    // the map.
    var refreshCounter by remember { mutableStateOf(0) }

    // 创建仓库实例
    val repository = remember { ServiceOrderRepository(context) }

    // 刷新订单详情数据
    LaunchedEffect(orderId, refreshCounter) {
        isLoading = true
        // On error only the loading flag is cleared, so any previously loaded detail stays on
        // screen.
        repository.getOrderDetail(
            orderId = orderId,
            onSuccess = { response ->
                orderDetailData = response
                isLoading = false
            },
            onError = { error ->
                isLoading = false
            }
        )
    }

    // 订阅 ECS_ORDER_UPDATE 事件，收到 action=update 且 id=当前 orderId 时刷新详情
    DisposableEffect(orderId) {
        // The connection check runs before the listener is added, on each new orderId.
        WebSocketUtils.checkAndAutoConnect(context)
        val gson = com.google.gson.Gson()
        val listener = object : com.coder.electricapp.ws.WebSocketListener {
            override fun onMessageReceived(response: com.coder.electricapp.ws.WebSocketResponse) {
                if (response.event == "ECS_ORDER_UPDATE" && response.data != null) {
                    try {
                        // Gson serializes the data and parses it back so its fields can be read as
                        // a JsonObject; non-object data throws and the catch drops the message.
                        val obj = com.google.gson.JsonParser.parseString(gson.toJson(response.data)).asJsonObject
                        val action = obj.get("action")?.asString
                        // A missing id yields null, which never equals orderId; a non-numeric id
                        // throws and is ignored.
                        val id = obj.get("id")?.asInt
                        // While viewing order 42, an update with id 42 triggers a reload, but one
                        // with id 43 is ignored.
                        if (action == "update" && id == orderId) {
                            refreshCounter++
                        }
                    } catch (_: Exception) {}
                }
            }
            // The other listener callbacks have no effect here; only received messages can trigger
            // a refresh.
            override fun onStateChanged(state: com.coder.electricapp.ws.WebSocketState) {}
            override fun onError(error: Throwable) {}
            override fun onLoginSuccess() {}
            override fun onLoginFailed(message: String) {}
        }
        WebSocketUtils.addListener(context, listener)
        onDispose {
            // Disposal runs when orderId changes or the screen leaves composition, so one listener
            // stays registered per order.
            WebSocketUtils.removeListener(context, listener)
        }
    }

    // Below the top bar, the map takes 40% and the details 60% of the remaining height. The
    // details panel's onRefresh goes to the caller, while arrive-done reloads here and flags both
    // order lists on ScreenEventBus to refresh.
    Scaffold { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(OrderBackgroundGray)
                .padding(innerPadding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // 顶部导航栏
            TopNavigationBar(
                title = "订单详情",
                onBackClick = onBack,
                actions = listOf(
                    ActionButton(
                        iconResId = R.drawable.ic_refresh,
                        contentDescription = "刷新",
                        tint = UserNameTextDark,
                        onClick = { refreshCounter++ }
                    )
                )
            )

            // 地图组件，刷新时重建
            key(refreshCounter) {
                // Under key(refreshCounter) the map's remembered state is dropped on each
                // increment, so it is first rebuilt with the old data and again when the new
                // response arrives.
                OrderMapComponent(
                    orderDetailData = orderDetailData,
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(0.4f)
                )
            }

            // 订单详情组件
            OrderDetailComponent(
                response = orderDetailData,
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(0.6f),
                onRefresh = onOrderAction,
                onArriveDone = {
                    refreshCounter++
                    ScreenEventBus.orderListShouldRefresh = true
                    ScreenEventBus.ecOrderListShouldRefresh = true
                }
            )
        }
    }
}

@Preview(showBackground = true)
@Composable
fun OrderDetailActivityPreview() {
    // The preview shows only placeholder text inside the theme, not the order screen.
    ElectricAppTheme {
        Text("Order Detail Screen Preview")
    }
}
