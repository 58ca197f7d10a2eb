/*
 * Builds the app's main screen: a bottom bar of five items and four tab pages, only one of which
 * is visible at a time. The state is the current tab index, the index left behind and a resume
 * counter. Each tap compares the two indices to choose the slide direction of the entering and
 * leaving pages. Items 2 and 4 first check the stored token and open LoginActivity when it is
 * absent. Item 4 always starts an Activity instead of changing the page. A lifecycle observer
 * raises the counter on each resume and asks WebSocketUtils to reconnect when needed.
 */
package com.coder.electricapp

import android.content.Intent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.coder.electricapp.activity.LoginActivity
import com.coder.electricapp.activity.PersonalCenterActivity
import com.coder.electricapp.api.TokenManager
import com.coder.electricapp.components.navigation.BottomNavItem
import com.coder.electricapp.components.navigation.BottomNavigationBar
import com.coder.electricapp.tabs.HomeTab
import com.coder.electricapp.tabs.RepairTab
import com.coder.electricapp.tabs.ServiceTab
import com.coder.electricapp.tabs.ShopTab
import com.coder.electricapp.ui.theme.ElectricAppTheme
import com.coder.electricapp.ws.WebSocketUtils

/**
 * 主页面
 * 使用底部导航栏切换页面
 * 场景：用户进入应用后的主要功能页面
 */
@Composable
fun MainScreen() {
    // Holds the visible page and stays in 0..3, because tapping item 4 never assigns it.
    var selectedTab by remember { mutableIntStateOf(0) }
    // Keeps only the page left behind, so the slide direction can be worked out; both start at 0,
    // so the first comparison is false.
    var previousTab by remember { mutableIntStateOf(0) }
    // 用于触发首页重新加载的计数器（使用递增的索引）
    var resumeCount by remember { mutableIntStateOf(0) }
    
    // The same context starts Activities and feeds TokenManager and WebSocketUtils.
    val context = LocalContext.current
    
    // 监听Activity生命周期
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on lifecycleOwner, so a new owner gets a fresh observer and the old one is detached.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                // A lifecycle that is already resumed replays ON_RESUME to a newly added observer,
                // so the counter goes from 0 to 1 at first display. It goes up again on each
                // return from the login or personal center screens.
                Lifecycle.Event.ON_RESUME -> {
                    // 从其他Activity返回时，增加计数器触发回调
                    resumeCount++
                    // 检测WebSocket状态，如果未连接则自动连接
                    WebSocketUtils.checkAndAutoConnect(context)
                }
                else -> {}
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        
        // Detaching keeps the observer, and the context it captures, from outliving this
        // composition.
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }
    
    // The order of this list fixes the indices used below: 0 home, 1 service, 2 repair, 3 shop, 4
    // mine. Each item passes the same drawable twice, so selection does not change the icon.
    val bottomNavItems = listOf(
        BottomNavItem("首页", R.drawable.ic_bottom_home_empty, R.drawable.ic_bottom_home_empty),
        BottomNavItem("服务", R.drawable.ic_bottom_service_empty, R.drawable.ic_bottom_service_empty),
        BottomNavItem("维修", R.drawable.ic_bottom_repair_empty, R.drawable.ic_bottom_repair_empty),
        BottomNavItem("商城", R.drawable.ic_bottom_shop_empty, R.drawable.ic_bottom_shop_empty),
        BottomNavItem("我的", R.drawable.ic_bottom_mine_empty, R.drawable.ic_bottom_mine_empty)
    )
    
    Scaffold(
        bottomBar = {
            BottomNavigationBar(
                items = bottomNavItems,
                selectedIndex = selectedTab,
                onItemSelected = { index ->
                    val tokenManager = TokenManager.getInstance(context)
                    when (index) {
                        // Without a token the page stays where it was, and after logging in the
                        // user must tap repair again.
                        2 -> {
                            // 点击维修：检查token，有则进入维修页面，没有则显示登录页面
                            if (!tokenManager.hasToken()) {
                                val intent = Intent(context, LoginActivity::class.java)
                                context.startActivity(intent)
                            } else {
                                previousTab = selectedTab
                                selectedTab = index
                            }
                        }
                        // The token only decides which Activity opens; the tab state is left alone
                        // either way.
                        4 -> {
                            // 点击我的：检查token，有则进入个人中心，没有则显示登录页面
                            if (!tokenManager.hasToken()) {
                                val intent = Intent(context, LoginActivity::class.java)
                                context.startActivity(intent)
                            } else {
                                val intent = Intent(context, PersonalCenterActivity::class.java)
                                context.startActivity(intent)
                            }
                        }
                        else -> {
                            // Tapping the current tab makes both indices equal, so isForward is
                            // false for the next move.
                            previousTab = selectedTab
                            selectedTab = index
                        }
                    }
                }
            )
        }
    ) { innerPadding ->
        Box(modifier = Modifier
            .fillMaxSize()
            .padding(innerPadding)) {
            // 根据选中的tab状态，使用锁定的方向显示对应的页面
            val isForward = selectedTab > previousTab

            // Every page reads the same isForward value. Going from 1 to 3 gives true: page 3
            // enters from +width on the right and page 1 leaves toward -width. Going from 3 to 0
            // reverses both directions.
            AnimatedVisibility(
                visible = (selectedTab == 0),
                enter = slideInHorizontally(animationSpec = tween(durationMillis = 300)) {
                    if (isForward) it else -it  // 向左滑动进入（新内容从右侧进入），向右滑动进入（新内容从左侧进入）
                },
                exit = slideOutHorizontally(animationSpec = tween(durationMillis = 300)) {
                    if (isForward) -it else it  // 向左滑动退出（旧内容向左退出），向右滑动退出（旧内容向右退出）
                }
            ) {
                // Only the home page receives the counter, so it can react each time the value
                // changes.
                HomeTab(resumeCount = resumeCount)
            }
            
            AnimatedVisibility(
                visible = (selectedTab == 1),
                enter = slideInHorizontally(animationSpec = tween(durationMillis = 300)) {
                    if (isForward) it else -it
                },
                exit = slideOutHorizontally(animationSpec = tween(durationMillis = 300)) {
                    if (isForward) -it else it
                }
            ) {
                ServiceTab()
            }
            
            AnimatedVisibility(
                visible = (selectedTab == 2),
                enter = slideInHorizontally(animationSpec = tween(durationMillis = 300)) {
                    if (isForward) it else -it
                },
                exit = slideOutHorizontally(animationSpec = tween(durationMillis = 300)) {
                    if (isForward) -it else it
                }
            ) {
                RepairTab()
            }
            
            AnimatedVisibility(
                visible = (selectedTab == 3),
                enter = slideInHorizontally(animationSpec = tween(durationMillis = 300)) {
                    if (isForward) it else -it
                },
                exit = slideOutHorizontally(animationSpec = tween(durationMillis = 300)) {
                    if (isForward) -it else it
                }
            ) {
                ShopTab()
            }
            
            // “我的”通过Activity跳转，不在此显示
        }
    }
}

/**
 * Wraps MainScreen in the app theme so that it is drawn with the same colors and type as at
 * runtime.
 */
@Composable
fun MainScreenPreview() {
    ElectricAppTheme {
        MainScreen()
    }
}
