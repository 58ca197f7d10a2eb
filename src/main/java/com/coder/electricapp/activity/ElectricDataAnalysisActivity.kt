/*
 * Shows analysis data for one electricity meter and lets the user switch meters. A first effect
 * loads the meter list and selects the first meter's uniqueId. A second effect, keyed on that ID,
 * fetches the meter's detail, and a third derives the page title from the selected index. Every
 * card and chart reads from meterDetailData, and the real-time chart groups are rendered in a
 * loop. The analysis action starts ElectricDataStatisticsActivity with the selected ID.
 */
package com.coder.electricapp.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.coder.electricapp.R
import com.coder.electricapp.api.model.MeterDetailResponse
import com.coder.electricapp.api.model.MeterItem
import com.coder.electricapp.api.repository.DeviceRepository
import com.coder.electricapp.components.analysis.ElectricityConsumptionCards
import com.coder.electricapp.components.analysis.ElectricityLineChart
import com.coder.electricapp.components.analysis.RealTimeChartGroup
import com.coder.electricapp.components.analysis.TemperatureHumidityLineChart
import com.coder.electricapp.components.analysis.TotalElectricityConsumption
import com.coder.electricapp.components.navigation.ActionButton
import com.coder.electricapp.components.navigation.TopNavigationBar
import com.coder.electricapp.components.selection.BottomSheetSelector
import com.coder.electricapp.ui.theme.ElectricAppTheme
import kotlinx.coroutines.launch

class ElectricDataAnalysisActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            ElectricAppTheme {
                // The "unique_id" extra key matches the one ElectricDataStatisticsActivity reads
                // in its onCreate.
                ElectricDataAnalysisContent(
                    onBackClick = {
                        finish()
                    },
                    onStatisticsClick = { uniqueId ->
                        val intent = Intent(this, ElectricDataStatisticsActivity::class.java)
                        intent.putExtra("unique_id", uniqueId)
                        startActivity(intent)
                    }
                )
            }
        }
    }

    /**
     * selectedMeterIndex and selectedMeterId describe the same choice and are kept in step by the
     * bottom sheet. The index drives the title and the sheet highlight; the ID drives the detail
     * request and the analysis action.
     */
    @Composable
    internal fun ElectricDataAnalysisContent(
        onBackClick: () -> Unit,
        onStatisticsClick: (String) -> Unit
    ) {
        val context = LocalContext.current
        val scope = rememberCoroutineScope()

        var showSheet by remember { mutableStateOf(false) }
        var selectedMeterIndex by remember { mutableIntStateOf(0) }
        var meterList by remember { mutableStateOf<List<MeterItem>>(emptyList()) }
        // Stays null until a non-empty meter list arrives. While it is null no detail request is
        // made, and tapping the analysis action does nothing.
        var selectedMeterId by remember { mutableStateOf<String?>(null) }
        var meterDetailData by remember { mutableStateOf<MeterDetailResponse?>(null) }

        // 页面标题状态
        var pageTitle by remember { mutableStateOf("用电数据分析") }

        // 获取电表数据
        LaunchedEffect(Unit) {
            // The index already defaults to 0, so setting the ID to the first meter keeps index
            // and ID in step without writing the index. An empty list leaves the ID null.
            scope.launch {
                val repository = DeviceRepository(context)
                repository.getMeterData(
                    onSuccess = { meters ->
                        meterList = meters
                        // 设置默认选中的电表
                        if (meters.isNotEmpty()) {
                            selectedMeterId = meters.first().uniqueId
                        }
                    },
                    onError = { error ->
                        Log.e("ElectricDataAnalysis", "获取电表数据失败: $error")
                    }
                )
            }
        }

        // 获取选中电表的详情数据
        LaunchedEffect(selectedMeterId) {
            // Re-runs whenever the ID changes. Both callbacks compare the current selectedMeterId
            // with the ID captured here, so a reply for a meter the user has already left is
            // dropped. For example, switching from A to B before A answers leaves A's reply unused
            // and B's data untouched.
            selectedMeterId?.let { meterId ->
                scope.launch {
                    val repository = DeviceRepository(context)
                    repository.getMeterDetail(
                        uniqueId = meterId,
                        onSuccess = { detailData ->
                            if (selectedMeterId == meterId) {
                                meterDetailData = detailData
                            }
                            Log.d("ElectricDataAnalysis", "获取电表详情成功: ${detailData.detail.totalPower}")
                        },
                        onError = { error ->
                            Log.e("ElectricDataAnalysis", "获取电表详情失败: $error")
                            if (selectedMeterId == meterId) {
                                meterDetailData = null
                            }
                        }
                    )
                }
            }
        }

        // 监听选中电表的变化，更新标题
        LaunchedEffect(selectedMeterIndex, meterList) {
            // The bounds check covers the time before the list arrives (size 0), when the title
            // keeps its default. A meter with demo == 1 gets the demo suffix, the same rule used
            // for the sheet labels below.
            if (selectedMeterIndex < meterList.size) {
                val selectedMeter = meterList[selectedMeterIndex]
                pageTitle = if (selectedMeter.demo == 1) {
                    "${selectedMeter.remark}(演示设备)"
                } else {
                    selectedMeter.remark
                }
            }
        }

        // Until the detail request succeeds, every card is given nulls.
        // meterDetailData is cleared by onError, so after a failed switch the previous meter's
        // data does not stay on screen.
        Scaffold { innerPadding ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
            ) {
                // 顶部导航栏
                TopNavigationBar(
                    title = pageTitle,
                    onBackClick = onBackClick,
                    actions = listOf(
                        ActionButton(
                            iconResId = R.drawable.ic_watch,
                            contentDescription = "查看历史",
                            onClick = { showSheet = true }
                        ),
                        ActionButton(
                            iconResId = R.drawable.ic_analysis,
                            contentDescription = "分析报告",
                            onClick = { selectedMeterId?.let { onStatisticsClick(it) } }
                        )
                    )
                )

                // 可滚动的内容区域
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = 20.dp)
                ) {
                    // 总用电量卡片
                    TotalElectricityConsumption(
                        value = meterDetailData?.detail?.totalPower
                    )

                    Spacer(modifier = Modifier.height(16.dp))

                    // 用电量统计卡片
                    ElectricityConsumptionCards(
                        list = meterDetailData?.detail?.overview
                    )

                    Spacer(modifier = Modifier.height(16.dp))

                    // 用电量折线图
                    ElectricityLineChart(
                        list = meterDetailData?.detail?.chartByDay,
                        data = meterDetailData?.detail?.realTime
                    )

                    Spacer(modifier = Modifier.height(16.dp))

                    // 温湿度折线图
                    TemperatureHumidityLineChart(
                        data = meterDetailData?.detail?.realTime
                    )

                    // 其他实时数据折线图（动态渲染，排除温湿度数据）
                    // 检查是否有real_time数据，如果有则渲染实时数据图表组
                    meterDetailData?.detail?.realTime?.let { realTimeData ->
                        for (chartDataList in realTimeData.yGroup) {
                            // Each yGroup entry is one chart group. Empty entries are skipped
                            // because the group name is read from the first line's info.
                            if (chartDataList.isNotEmpty()) {
                                val groupName = chartDataList.first().info.group
                                // The temperature/humidity group is not drawn here; the realTime
                                // data it belongs to already goes to TemperatureHumidityLineChart
                                // above.
                                if (groupName != "温度湿度数据分析") {
                                    Spacer(modifier = Modifier.height(16.dp))
                                    // Every group is plotted against the same x values,
                                    // realTimeData.x.
                                    RealTimeChartGroup(
                                        groupName = groupName,
                                        chartLines = chartDataList,
                                        xData = realTimeData.x
                                    )
                                }
                            }
                        }
                    }

                    Spacer(modifier = Modifier.height(32.dp))
                }
            }

            // 电表选择底部弹框
            val meterItems = meterList.map { meter ->
                if (meter.demo == 1) {
                    "${meter.remark}(演示设备)"
                } else {
                    meter.remark
                }
            }

            // Selecting an item writes the index first and then, only if the index is in range,
            // the ID. The index change retitles the page, and the ID change starts the detail
            // effect.
            BottomSheetSelector(
                title = "选择电表",
                items = meterItems,
                selectedIndex = selectedMeterIndex,
                onItemSelected = { index: Int ->
                    selectedMeterIndex = index
                    if (index < meterList.size) {
                        selectedMeterId = meterList[index].uniqueId
                        val selected = meterList[index]
                        Log.d("ElectricDataAnalysis", "选择电表: ${if (selected.demo == 1) "${selected.remark}(演示设备)" else selected.remark}, ID: ${selected.uniqueId}")
                    }
                },
                onDismiss = { showSheet = false },
                show = showSheet
            )
        }
    }
}
