/*
 * Shows a paginated list of protected circuits, with a filter sheet that narrows the list to
 * chosen circuits. On first composition a DeviceRepository call fetches every line, which fills
 * both the filter's option names and the name-to-ID table. Picking options turns names into
 * uniqueIds, pushes them into the single LineDetectionDataLoader and bumps refreshTrigger, which
 * PaginatedList receives as reloadKey. The loader, the options and the lookup table live in
 * remembered Compose state for the life of the screen.
 */
package com.coder.electricapp.activity

import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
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
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.coder.electricapp.R
import com.coder.electricapp.api.model.LineDetectionAllItem
import com.coder.electricapp.api.repository.DeviceRepository
import com.coder.electricapp.components.circuit.CircuitListItem
import com.coder.electricapp.components.navigation.ActionButton
import com.coder.electricapp.components.navigation.TopNavigationBar
import com.coder.electricapp.components.pagination.LineDetectionDataLoader
import com.coder.electricapp.components.pagination.PaginatedList
import com.coder.electricapp.components.pagination.PaginationConfig
import com.coder.electricapp.components.selection.CircuitFilterSelector
import com.coder.electricapp.ui.theme.ElectricAppTheme
import com.coder.electricapp.ui.theme.userNameTextDark
import kotlinx.coroutines.launch

/**
 * 线路保护列表Activity
 *
 * 使用Compose构建的线路保护管理页面
 */
class CircuitProtectionListActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        setContent {
            ElectricAppTheme {
                CircuitProtectionListScreen(
                    onBack = { finish() }
                )
            }
        }
    }

    /**
     * Owns all of the screen's state. The filter selector and the list talk to each other only
     * through dataLoader and refreshTrigger.
     */
    @Composable
    fun CircuitProtectionListScreen(
        onBack: () -> Unit = {}
    ) {
        val context = LocalContext.current
        val scope = rememberCoroutineScope()

        // 筛选对话框状态
        var showFilterSelector by remember { mutableStateOf(false) }
        // Selection starts at the "全部线路" entry, which the selection handler treats as "no filter".
        var selectedStatus by remember { mutableStateOf(setOf("全部线路")) }
        // The counter is only ever incremented, so each value is new when passed as reloadKey. It
        // is bumped after dataLoader.updateFilter, so the loader already holds the new IDs when
        // the key changes.
        var refreshTrigger by remember { mutableStateOf(0) }

        // 线路选项列表
        var circuitOptions by remember { mutableStateOf(listOf("全部线路")) }

        // 所有线路数据（用于映射线路名称到ID）
        var allLineDetectionItems by remember { mutableStateOf<List<LineDetectionAllItem>>(emptyList()) }

        // 线路列表数据加载器
        val dataLoader = remember {
            // Remembered without keys, so one loader instance lives for the whole screen. Its
            // filter is changed in place through updateFilter; the loader itself is never
            // replaced.
            LineDetectionDataLoader(context, emptyList()) // 初始为空，根据筛选条件更新
        }

        // 请求线路列表数据
        LaunchedEffect(Unit) {
            // The fetch runs once, when the effect first enters composition. The callbacks write
            // straight into the remembered state, which recomposes the filter options.
            scope.launch {
                val deviceRepository = DeviceRepository(context)
                // On success the options become "全部线路" followed by every line's remark in the
                // order returned, so lines A and B give [全部线路, A, B]. On error they stay as "全部线路"
                // alone and the lookup table stays empty.
                deviceRepository.getAllLineDetectionList(
                    onSuccess = { allLines ->
                        allLineDetectionItems = allLines
                        circuitOptions = listOf("全部线路") + allLines.map { it.remark }
                        Log.d("CircuitProtectionList", "获取到${allLines.size}个线路: ${circuitOptions}")
                    },
                    onError = { error ->
                        Log.e("CircuitProtectionList", "获取线路列表失败: $error")
                        // 失败时保持默认的"全部线路"选项
                    }
                )
            }
        }

        // CircuitFilterSelector is composed after this Scaffold, not inside it; showFilterSelector
        // drives its visible parameter.
        Scaffold { innerPadding ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
            ) {
                // 顶部导航栏
                TopNavigationBar(
                    title = "恒通线路保护",
                    onBackClick = onBack,
                    actions = listOf(
                        ActionButton(
                            iconResId = R.drawable.ic_filter,
                            text = "筛选",
                            onClick = {
                                showFilterSelector = true
                            }
                        )
                    )
                )

                // 标题区域，包含已保护标签
                TitleWithProtectionTag()

                // 线路列表
                PaginatedList(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 20.dp),
                    dataLoader = dataLoader,
                    config = PaginationConfig(
                        pageSize = 10
                    ),
                    reloadKey = refreshTrigger,
                    emptyText = "暂无线路数据",
                    retryText = "重试",
                    loadingText = "加载更多线路...",
                    endText = "没有更多线路了",
                    itemSpacing = 0.dp
                ) { item ->
                    CircuitListItem(item, Modifier.fillMaxWidth())
                }
            }
        }

        // 筛选选择器
        CircuitFilterSelector(
            options = circuitOptions,
            selected = selectedStatus,
            onSelectionChange = { newSelection ->
                selectedStatus = newSelection
                // 根据选中的线路名称获取对应的ID
                val filterIds = if (newSelection.contains("全部线路") || newSelection.isEmpty()) {
                    // An empty selection, or any selection that contains "全部线路", sends an empty ID
                    // list. Otherwise each loaded line whose remark is selected adds its uniqueId.
                    // With lines A(id1) and B(id2), selecting {A} gives [id1]. Two lines that
                    // share one remark both match, and a name missing from allLineDetectionItems
                    // adds nothing.
                    emptyList() // 全部线路时不筛选
                } else {
                    // 将选中的线路名称转换为线路ID
                    allLineDetectionItems
                        .filter { item -> newSelection.contains(item.remark) }
                        .map { it.uniqueId }
                }

                Log.d("CircuitProtectionList", "筛选条件更新: $newSelection -> $filterIds")

                // 更新数据加载器的筛选条件
                dataLoader.updateFilter(filterIds)
                // 触发列表刷新
                refreshTrigger++
            },
            onDismiss = { showFilterSelector = false },
            visible = showFilterSelector
        )
    }

    @Composable
    private fun TitleWithProtectionTag() {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "恒通线路保护",
                color = userNameTextDark,
                fontSize = 18.sp,
                fontWeight = FontWeight.Medium
            )

            Spacer(modifier = Modifier.width(10.dp))

            // 保护标签 - 紧贴标题，左对齐
            ProtectionTag()

            // The weighted Spacer takes up the leftover width, which keeps the title and the tag
            // packed at the start of the row.
            Spacer(modifier = Modifier.weight(1f))
        }
    }

    /**
     * Draws the badge drawable at a fixed 34×14 dp. Color.Unspecified as the tint draws the image
     * in its own colours instead of tinting it with the content colour.
     */
    @Composable
    private fun ProtectionTag() {
        // 使用图片显示保护标签
        Icon(
            painter = painterResource(id = R.drawable.ic_protect_tips),
            contentDescription = "保护中",
            modifier = Modifier.size(34.dp, 14.dp),
            tint = Color.Unspecified // 不使用任何颜色过滤
        )
    }
}
