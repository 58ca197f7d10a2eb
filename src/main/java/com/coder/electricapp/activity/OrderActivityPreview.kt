/*
 * Builds a static preview of the order list screen: a top bar, a scrollable row of seven status
 * tabs, and a lazy list of order cards over a light grey page. OrderActivityPreview holds the only
 * mutable state, the selected tab index, and creates five OrderActivity.OrderInfo samples. Each
 * sample goes to OrderCard, which lays out one card from that sample's fields. The tab index feeds
 * only the tab row's selection and font weight. The empty-state column is reached only when the
 * sample list is empty.
 */
package com.coder.electricapp.activity

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Build
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.coder.electricapp.ui.theme.ElectricAppFontFamily
import com.coder.electricapp.ui.theme.ElectricAppTheme

/**
 * Preview of the order list with fixed sample data. The opt-in covers the experimental Material3
 * API used by TopAppBar.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Preview(showBackground = true)
@Composable
fun OrderActivityPreview() {
    // Everything below is composed inside ElectricAppTheme, and its state is created with
    // remember, so it lives only as long as this preview call. selectedTab is the only value a tap
    // can change, and a change recomposes just the tab row's selection and bold text.
    ElectricAppTheme {
        // 定义选项卡列表
        val tabs = listOf("全部", "待接单", "待签到", "待维修", "待支付", "待验收", "已完成")
        
        // 定义选中的选项卡
        var selectedTab by remember { mutableIntStateOf(0) }
        
        // 定义订单列表
        val orders = remember {
            // Built once through remember and never changed. Changing the tab only restyles the
            // tab row; every tab shows the same orders. No sample uses 待验收.
            listOf(
                OrderActivity.OrderInfo(
                    id = "1",
                    orderNumber = "ORD20240520001",
                    serviceName = "电器维修",
                    deviceType = "冰箱",
                    brand = "海信",
                    status = "待接单",
                    createTime = "2024-05-20 10:30:00",
                    statusIcon = Icons.Default.Build
                ),
                OrderActivity.OrderInfo(
                    id = "2",
                    orderNumber = "ORD20240520002",
                    serviceName = "电器清洁",
                    deviceType = "洗衣机",
                    brand = "海尔",
                    status = "待签到",
                    createTime = "2024-05-19 14:25:00",
                    statusIcon = Icons.Default.Build
                ),
                OrderActivity.OrderInfo(
                    id = "3",
                    orderNumber = "ORD20240518001",
                    serviceName = "电器维修",
                    deviceType = "空调",
                    brand = "美的",
                    status = "待维修",
                    createTime = "2024-05-18 09:15:00",
                    statusIcon = Icons.Default.Build
                ),
                OrderActivity.OrderInfo(
                    id = "4",
                    orderNumber = "ORD20240517001",
                    serviceName = "安装服务",
                    deviceType = "热水器",
                    brand = "格力",
                    status = "待支付",
                    createTime = "2024-05-17 16:40:00",
                    statusIcon = Icons.Default.Build
                ),
                OrderActivity.OrderInfo(
                    id = "5",
                    orderNumber = "ORD20240516001",
                    serviceName = "电器维修",
                    deviceType = "除湿机",
                    brand = "海信",
                    status = "已完成",
                    createTime = "2024-05-16 11:20:00",
                    statusIcon = Icons.Default.Build
                )
            )
        }
        
        // The Scaffold background and the top bar container both use 0xFFF5F5F5, so the bar blends
        // into the page.
        Scaffold(
            topBar = {
                // 导航栏
                TopAppBar(
                    title = {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The Row fills the title slot, so Arrangement.Center centres the
                            // title across the full bar width.
                            Text(
                                text = "我的订单",
                                fontFamily = ElectricAppFontFamily.NotoSansSC,
                                fontWeight = FontWeight.Bold,
                                fontSize = 18.sp
                            )
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(
                        containerColor = Color(0xFFF5F5F5)
                    )
                )
            },
            modifier = Modifier.background(Color(0xFFF5F5F5))
        ) { paddingValues ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues)
            ) {
                // 选项卡
                ScrollableTabRow(
                    selectedTabIndex = selectedTab,
                    containerColor = Color(0xFFFFFFFF),
                    contentColor = Color(0xFF56CCF2),
                    modifier = Modifier.background(Color(0xFFF5F5F5))
                ) {
                    // Each tab's list position is its selection index. selectedTab starts at 0, so
                    // 全部 is selected first, and reordering tabs changes which tab that is.
                    tabs.forEachIndexed { index, tab ->
                        Tab(
                            selected = selectedTab == index,
                            onClick = { selectedTab = index },
                            text = {
                                Text(
                                    text = tab,
                                    fontFamily = ElectricAppFontFamily.NotoSansSC,
                                    fontWeight = if (selectedTab == index) FontWeight.Bold else FontWeight.Normal,
                                    fontSize = 14.sp
                                )
                            }
                        )
                    }
                }
                
                // 订单列表
                if (orders.isEmpty()) {
                    // 空状态
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(Color(0xFFF5F5F5)),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Center
                    ) {
                        // Shown only when orders is empty, which the fixed samples never are.
                        // Padding comes after size, so the 16dp is taken inside the 80dp box and
                        // leaves 80x64dp for the icon.
                        Icon(
                            imageVector = Icons.Default.Build,
                            contentDescription = "空状态",
                            tint = Color(0xFF999999),
                            modifier = Modifier.size(80.dp).padding(bottom = 16.dp)
                        )
                        // The parent column centres its children vertically, and this text's 24dp
                        // bottom padding counts toward their total height. The icon and text
                        // therefore sit 12dp above the true centre of the free space.
                        Text(
                            text = "暂无订单",
                            fontFamily = ElectricAppFontFamily.NotoSansSC,
                            fontSize = 16.sp,
                            color = Color(0xFF666666),
                            modifier = Modifier.padding(bottom = 24.dp)
                        )
                    }
                } else {
                    // contentPadding puts 16dp above the first card only, and it scrolls away with
                    // the list.
                    LazyColumn(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(Color(0xFFF5F5F5)),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        contentPadding = PaddingValues(top = 16.dp)
                    ) {
                        // onOrderClick is empty, so tapping a card here does nothing.
                        items(orders) { order ->
                            OrderCard(order = order, onOrderClick = { })
                        }
                    }
                }
            }
        }
    }
}

/**
 * 预览用订单卡片：订单号和状态、服务与设备、下单时间
 */
@Composable
private fun OrderCard(order: OrderActivity.OrderInfo, onOrderClick: () -> Unit) {
    // Padding is applied before clickable, so the touch area is the card itself and not its 16dp
    // side or 8dp vertical margins. Two neighbouring cards are separated by 8 + 8 = 16dp, and the
    // first card starts 16 + 8 = 24dp below the tab row once the list's content padding is added.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp)
            .clickable(onClick = onOrderClick),
        colors = CardDefaults.cardColors(containerColor = Color.White)
    ) {
        // The 16dp inner padding applies to all three stacked lines: the header row, the service
        // title and the creation time.
        Column(modifier = Modifier.padding(16.dp)) {
            // SpaceBetween with two children puts the order number at the left edge and the status
            // group at the right edge. Any width left over goes into the gap between them.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The order number is drawn in grey at 14sp, the same size as the status text, so
                // both ends of the header line up.
                Text(text = order.orderNumber, fontFamily = ElectricAppFontFamily.NotoSansSC, fontSize = 14.sp, color = Color(0xFF666666))
                // The icon and status text are wrapped in their own row so SpaceBetween treats
                // them as one child and keeps them together on the right.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The 16dp icon uses the same accent colour as the tab row's content colour.
                    // Its image comes from the order's statusIcon, which is Icons.Default.Build
                    // for every sample here.
                    Icon(imageVector = order.statusIcon, contentDescription = order.status, tint = Color(0xFF56CCF2), modifier = Modifier.size(16.dp))
                    // The status label uses the same accent colour as its icon, so the pair reads
                    // as one badge.
                    Text(text = order.status, fontFamily = ElectricAppFontFamily.NotoSansSC, fontSize = 14.sp, color = Color(0xFF56CCF2))
                }
            }
            // The title joins three fields with a template. For the first sample it gives "电器维修 ·
            // 海信 冰箱": the service name, a middle dot, then the brand and the device type separated
            // by a space. The 8dp vertical padding spaces it from the header above and the time
            // below.
            Text(
                text = "${order.serviceName} · ${order.brand} ${order.deviceType}",
                fontFamily = ElectricAppFontFamily.NotoSansSC,
                fontWeight = FontWeight.Bold,
                fontSize = 16.sp,
                modifier = Modifier.padding(vertical = 8.dp)
            )
            // The creation time is shown exactly as stored in the sample string, with no parsing
            // or formatting. It uses the smallest size and the lightest grey on the card.
            Text(text = order.createTime, fontFamily = ElectricAppFontFamily.NotoSansSC, fontSize = 12.sp, color = Color(0xFF999999))
        }
    }
}
