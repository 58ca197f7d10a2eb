/*
 * Builds the repair screen: a header above a swipeable strip of fault-category tabs, where each
 * tab shows a paged list of alerts. When the screen enters composition, a LaunchedEffect keyed on
 * loadAttempt asks AlertRepository for the categories. Success fills faultCategories, which
 * switches the screen from a single placeholder tab to the real tabs. Failure sets loadError, so
 * the placeholder shows a message that retries when tapped. Each real tab builds an
 * AlertDataLoader for its fault id and hands it to PaginatedList, along with reloadKey, which goes
 * up on every tab selection.
 */
package com.coder.electricapp.tabs

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicText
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.coder.electricapp.api.model.FaultCategory
import com.coder.electricapp.api.repository.AlertRepository
import com.coder.electricapp.components.pagination.AlertDataLoader
import com.coder.electricapp.components.pagination.PaginatedList
import com.coder.electricapp.components.pagination.PaginationConfig
import com.coder.electricapp.components.repair.AlertItem
import com.coder.electricapp.components.repair.RepairHeader
import com.coder.electricapp.components.tab.PeriodTabSelector
import com.coder.electricapp.components.tab.TabSelectorMode
import com.coder.electricapp.ui.theme.ElectricAppTheme

/**
 * 修复页面
 */
@Composable
fun RepairTab(modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // Index into tabItems, where 0 is the extra "全部" entry that sits before the categories, so
    // every other index is one more than its position in faultCategories.
    var selectedTab by remember { mutableIntStateOf(0) }
    var faultCategories by remember { mutableStateOf(emptyList<FaultCategory>()) }
    var loadError by remember { mutableStateOf(false) }
    // Serves only as the LaunchedEffect key; bumping it cancels any running load and starts a
    // fresh one.
    var loadAttempt by remember { mutableIntStateOf(0) }
    // Counter bumped on each tab selection and passed to every PaginatedList; its changing value
    // is the only selection signal the lists receive.
    var reloadKey by remember { mutableIntStateOf(0) }
    
    // 加载故障类别
    LaunchedEffect(loadAttempt) {
        // Built inside the effect, so each attempt gets a new repository made from the context
        // captured above.
        val repository = AlertRepository(context)
        // Runs when this tab enters composition and again on each retry. On failure the categories
        // stay empty, and the placeholder branch below shows a message that retries when tapped.
        repository.getAlertFaults(
            onSuccess = { categories ->
                faultCategories = categories
            },
            onError = {
                loadError = true
            }
        )
    }

    // The header keeps its own height, and weight(1f) gives the selector all remaining height.
    Column(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 标题区域
        RepairHeader()

        // 故障类别筛选
        if (faultCategories.isNotEmpty()) {
            // Example: categories A (id 3) and B (id 7) give ["全部", "A", "B"].
            val tabItems = listOf("全部") + faultCategories.map { it.name }
            
            PeriodTabSelector(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .padding(top = 16.dp),
                list = tabItems,
                selectedTabIndex = selectedTab,
                onTabSelected = { index -> 
                    selectedTab = index
                    reloadKey++
                },
                mode = TabSelectorMode.SWIPEABLE
            ) { index ->
                // 获取当前选中的数据加载器
                val faultId = if (index == 0) 0 else faultCategories[index - 1].id
                // With the example above, index 0 gives faultId 0 and index 2 gives
                // faultCategories[1].id = 7. The loader survives recomposition and is rebuilt only
                // when the id changes.
                val dataLoader = remember(faultId) { AlertDataLoader(context, faultId) }

                // Each page request asks the loader for 10 alerts.
                PaginatedList(
                    dataLoader = dataLoader,
                    config = PaginationConfig(pageSize = 10),
                    reloadKey = reloadKey,
                    emptyText = "暂无故障报警数据",
                    retryText = "重试",
                    loadingText = "加载更多...",
                    endText = "没有更多数据了"
                ) { alert ->
                    AlertItem(
                        alert = alert,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp, vertical = 6.dp)
                    )
                }
            }
        } else {
            // 加载状态
            PeriodTabSelector(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .padding(top = 16.dp),
                list = listOf("加载中..."),
                selectedTabIndex = 0,
                onTabSelected = { },
                mode = TabSelectorMode.SWIPEABLE
            ) { index ->
                // 占位内容
                if (loadError) {
                    // Shown only after a failure; while the first load is still running, the
                    // placeholder page stays blank.
                    BasicText(
                        text = "加载失败，点击重试",
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(16.dp)
                            .clickable {
                                // Clearing the error first hides the message while the new attempt
                                // runs, so a second failure can show it again.
                                loadError = false
                                // The change of key restarts the LaunchedEffect above.
                                loadAttempt++
                            }
                    )
                }
            }
        }
    }
}

/**
 * Renders only in the IDE preview and is not called from RepairTab.
 */
@Preview(showBackground = true, backgroundColor = 0xFFF5F5F5)
@Composable
fun RepairTabPreview() {
    ElectricAppTheme {
    }
}
