/*
 * Renders the charge-and-usage detail page from fixed in-memory data. A statistics card and a
 * green-electricity chart sit above a two-tab pager. Tab 0 lists a hard-coded set of recharge
 * records; tab 1 shows a month calendar for the current year and month, with usage strings keyed
 * by day of month. No repository is called, so every value on screen comes from literals
 * remembered inside ElectricChargeScreen.
 */
package com.coder.electricapp.activity

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.coder.electricapp.components.analysis.GreenElectricityLineChart
import com.coder.electricapp.components.calendar.MonthCalendar
import com.coder.electricapp.components.navigation.TopNavigationBar
import com.coder.electricapp.components.recharge.RechargeRecord
import com.coder.electricapp.components.recharge.RechargeRecordList
import com.coder.electricapp.components.statistics.StatisticsCard
import com.coder.electricapp.components.tab.SwipeableTab
import com.coder.electricapp.ui.theme.ElectricAppTheme
import com.coder.electricapp.ui.theme.statisticsUnitTextColor
import java.util.Calendar

/**
 * 电费充值、用电记录详情页面
 */
class ElectricChargeActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            ElectricAppTheme{
                // Back is the only action wired from the activity, and it finishes the activity.
                ElectricChargeScreen(
                    onBack = {
                        finish()
                    }
                )
            }
        }
    }

    /**
     * Renders the screen in the preview on a fixed 384 by 768 dp canvas with a background; onBack
     * falls back to its no-op default.
     */
    @Preview(
        name = "ElectricChargeScreen Preview",
        showBackground = true,
        widthDp = 384,
        heightDp = 768
    )
    @Composable
    fun ElectricChargeScreen(
        onBack: () -> Unit = {}
    ) {
        // 模拟充值记录数据
        val rechargeRecords = remember {
            // Five identical records, remembered so that the same list instance survives
            // recomposition.
            listOf(
                RechargeRecord("2025年4月30日", "+100.00"),
                RechargeRecord("2025年4月30日", "+100.00"),
                RechargeRecord("2025年4月30日", "+100.00"),
                RechargeRecord("2025年4月30日", "+100.00"),
                RechargeRecord("2025年4月30日", "+100.00")
            )
        }
        
        // 模拟本月用电量数据（按日期）
        val monthlyUsage = remember {
            // Keys are day-of-month numbers, and only odd days from 1 to 27 are present. Even days
            // and days after 27 have no entry in the map passed to MonthCalendar.
            mapOf(
                1 to "5.32",
                3 to "4.86",
                5 to "6.96",
                7 to "3.05",
                9 to "5.14",
                11 to "4.77",
                13 to "6.86",
                15 to "3.96",
                17 to "5.05",
                19 to "4.14",
                21 to "6.77",
                23 to "3.86",
                25 to "5.96",
                27 to "4.05"
            )
        }
        
        // 获取当前年月
        val calendar = remember { Calendar.getInstance() }
        // The Calendar is remembered, so the year and month come from the moment the screen first
        // composed. They do not advance while the screen stays open.
        val currentYear = calendar.get(Calendar.YEAR)
        val currentMonth = calendar.get(Calendar.MONTH) + 1 // Calendar.MONTH 从0开始
        Scaffold(
        ) { innerPadding ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {

                TopNavigationBar(
                    title = "数据明细",
                    onBackClick = onBack
                )

                Column(
                    modifier = Modifier
                        .padding(vertical = 10.dp)
                        .fillMaxSize(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ){
                    // StatisticsCard and GreenElectricityLineChart get no arguments here, so what
                    // they display is decided inside those components.
                    StatisticsCard()
                    
                    Column(
                        modifier = Modifier.padding(horizontal = 20.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ){
                        GreenElectricityLineChart()
                    }
                    
                    Spacer(modifier = Modifier.height(16.dp))
                    
                    // 可滑动的Tab组件
                    var selectedTabIndex by remember { mutableIntStateOf(0) }
                    // weight(1f) makes the pager fill the height left under the card and the
                    // chart. The selected index is state declared just above inside this Column,
                    // and onTabSelected writes the chosen index back into it.
                    SwipeableTab(
                        modifier = Modifier.weight(1f),
                        tabs = listOf("电费充值记录", "本月用电量"),
                        selectedTabIndex = selectedTabIndex,
                        onTabSelected = { selectedTabIndex = it }
                    ) { tabIndex ->
                        when (tabIndex) {
                            // Tab 0 shows the remembered recharge records.
                            0 -> {
                                RechargeRecordList(
                                    modifier = Modifier.fillMaxWidth(),
                                    records = rechargeRecords
                                )
                            }
                            1 -> {
                                // Tab 1 has its own vertical scroll state, remembered inside the
                                // page lambda, so the unit label and the calendar scroll together.
                                Column(
                                    modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp,vertical = 10.dp),
                                    verticalArrangement = Arrangement.Top,
                                    horizontalAlignment = Alignment.Start
                                ){
                                    // 单位说明文字，右对齐
                                    Row(
                                        modifier = Modifier.fillMaxWidth().padding(bottom = 10.dp),
                                        horizontalArrangement = Arrangement.Start,
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        // The weighted Spacer pushes the unit label to the end of
                                        // the row, even though the row uses Arrangement.Start.
                                        Spacer(modifier = Modifier.weight(1f))
                                        Text(
                                            text = "单位：千瓦时",
                                            color = statisticsUnitTextColor,
                                            fontSize = 14.sp,
                                            fontWeight = FontWeight.Normal
                                        )
                                    }
                                    
                                    // 月历组件
                                    MonthCalendar(
                                        year = currentYear,
                                        month = currentMonth,
                                        monthlyUsage = monthlyUsage,
                                        hasButton = true
                                    )
                                    Spacer(modifier = Modifier.height(20.dp))
                                }
                            }
                        }
                    }
                }

            }
        }
    }
}
