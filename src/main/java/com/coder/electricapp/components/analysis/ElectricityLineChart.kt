/*
 * Renders line-chart cards for electricity use, for temperature and humidity, and for arbitrary
 * groups of real-time series. Each uses the compose_charts LineChart inside a white, rounded
 * Material 3 card 250 dp tall. Every filled card stacks a header row (title on the left,
 * colored-dot legend on the right) above the chart in a padded Column. Series values come from
 * ChartByDayItem lists, RealTimeData or ChartLineData and are wrapped into Line objects inside
 * remember blocks, so they are rebuilt only when their keys change. X-axis labels are built from
 * Unix timestamps in seconds, thinned to about five by an index step and formatted as HH:mm, with
 * fixed fallback labels when no timestamps are available.
 */
package com.coder.electricapp.components.analysis

import android.util.Log
import androidx.compose.animation.core.EaseInOutCubic
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.coder.electricapp.api.model.ChartByDayItem
import com.coder.electricapp.api.model.ChartLineData
import com.coder.electricapp.api.model.RealTimeData
import com.coder.electricapp.ui.theme.ElectricAppTheme
import com.coder.electricapp.ui.theme.chartBlue
import com.coder.electricapp.ui.theme.chartGreen
import com.coder.electricapp.ui.theme.chartGridLineColor
import com.coder.electricapp.ui.theme.chartOrange
import com.coder.electricapp.ui.theme.chartPurple
import com.coder.electricapp.ui.theme.chartRed
import com.coder.electricapp.ui.theme.chartTeal
import com.coder.electricapp.ui.theme.electricityLineColor
import com.coder.electricapp.ui.theme.humidityLineColor
import com.coder.electricapp.ui.theme.monthLabelColor
import com.coder.electricapp.ui.theme.temperatureGradientColor
import com.coder.electricapp.ui.theme.temperatureLineColor
import com.coder.electricapp.ui.theme.textDarkGray
import ir.ehsannarmani.compose_charts.LineChart
import ir.ehsannarmani.compose_charts.models.AnimationMode
import ir.ehsannarmani.compose_charts.models.DrawStyle
import ir.ehsannarmani.compose_charts.models.GridProperties
import ir.ehsannarmani.compose_charts.models.HorizontalIndicatorProperties
import ir.ehsannarmani.compose_charts.models.IndicatorPosition
import ir.ehsannarmani.compose_charts.models.LabelHelperProperties
import ir.ehsannarmani.compose_charts.models.LabelProperties
import ir.ehsannarmani.compose_charts.models.Line
import ir.ehsannarmani.compose_charts.models.StrokeStyle
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Draws one electricity series. Values come only from list, but labels prefer the timestamps in
 * data.x over the times in list. With both arguments null, the chart shows five zero points and
 * the fixed labels 00:00 to 24:00.
 */
@Composable
fun ElectricityLineChart(
    modifier: Modifier = Modifier,
    list: List<ChartByDayItem>? = null,
    data: RealTimeData? = null
) {
    // 用电量数据分析组件（LineChart变体）
    Card(
        modifier = modifier
            .fillMaxWidth()
            .height(250.dp),
        colors = CardDefaults.cardColors(
            containerColor = Color.White
        ),
        shape = RoundedCornerShape(16.dp)
    ) {
        // The 16 dp padding sits inside the card's fixed 250 dp height. The chart below takes
        // whatever height remains after the header row and the 16 dp spacer.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // 标题和图例行
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // 标题
                Text(
                    text = "用电量数据分析走势",
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                    color = textDarkGray
                )

                // 图例
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // 用电量图例
                    Surface(
                        modifier = Modifier.size(8.dp),
                        shape = CircleShape,
                        color = electricityLineColor
                    ) {}
                    // The 4 dp gap separates the 8 dp colored dot from its label. The dot uses
                    // electricityLineColor, the same color as the line's stroke, so the legend
                    // matches the plotted line.
                    Spacer(modifier = Modifier.width(4.dp))
                    // The legend text is the same string as the Line label below, so both name the
                    // series the same way.
                    Text(
                        text = "用电量",
                        fontSize = 12.sp,
                        color = textDarkGray
                    )
                }
            }
            
            // 图例和图表之间的间距
            Spacer(modifier = Modifier.height(16.dp))
            
            // The Line list is cached by remember(list), so it is rebuilt only when a list that is
            // not equal to the previous one arrives. When list is null, five 0.0 values keep the
            // chart drawable. An empty list yields an empty values list, not the zero fallback.
            LineChart(
                modifier = Modifier.fillMaxSize(),
                data = remember(list) {
                    // 图表数据
                    val values = list?.map { it.value } ?: listOf(0.0, 0.0, 0.0, 0.0, 0.0)
                    // The stroke is animated over 2000 ms with ease-in-out. The gradient fill
                    // starts 1000 ms later and fades from half-alpha line color to transparent.
                    // The delay builder multiplies its index argument by 500 ms, which gives no
                    // delay for this single line.
                    listOf(
                        Line(
                            label = "用电量",
                            values = values,
                            color = SolidColor(electricityLineColor),
                            firstGradientFillColor = electricityLineColor.copy(alpha = 0.5f),
                            secondGradientFillColor = Color.Transparent,
                            strokeAnimationSpec = tween(2000, easing = EaseInOutCubic),
                            gradientAnimationDelay = 1000,
                            drawStyle = DrawStyle.Stroke(width = 2.dp)
                        )
                    )
                },
                // 动画模式
                animationMode = AnimationMode.Together(delayBuilder = {
                    it * 500L
                }),
                // 网格属性
                gridProperties = GridProperties(
                    enabled = true,
                    xAxisProperties = GridProperties.AxisProperties(
                        enabled = true,
                        thickness = 0.5.dp,
                        color = SolidColor(chartGridLineColor)
                    ),
                    yAxisProperties = GridProperties.AxisProperties(
                        enabled = false,
                        thickness = 0.5.dp,  // Y 轴线宽（用于网格线）
                        color = SolidColor(Color.Gray)  // Y 轴线颜色（用于网格线）
                    )
                ),
                indicatorProperties = HorizontalIndicatorProperties(
                    enabled = true,
                    // 指示器文本样式
                    textStyle = MaterialTheme.typography.labelSmall.copy(color = textDarkGray),
                    // 指示器位置
                    position = IndicatorPosition.Horizontal.End,
                    // 指示器填充
                    padding = 8.dp
                ),
                // 标签属性
                labelProperties = LabelProperties(
                    enabled = true,
                    textStyle = MaterialTheme.typography.labelSmall.copy(color = monthLabelColor),
                    padding = 16.dp,
                    labels = remember(list, data) {
                        // This block is keyed on both list and data, so a change to either input
                        // recomputes the labels. The real-time branch wins whenever data and its x
                        // are non-null, even if list is also supplied.
                        val realTimeData = data
                        
                        // 优先使用实时数据的时间戳
                        if (realTimeData != null && realTimeData.x != null) {
                            // The debug-level log under the ElectricityLineChart tag records which
                            // source the labels came from and how many timestamps it had.
                            Log.d("ElectricityLineChart", "Using realTimeData timestamps, size: ${realTimeData.x.size}")
                            // SimpleDateFormat without an explicit zone formats in the device's
                            // default time zone, so the same timestamp can read differently on
                            // different devices.
                            val dateFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
                            // Integer division sets the step. Twenty-four timestamps give a step
                            // of 4, which keeps indices 0, 4, 8, 12, 16 and 20, six labels. Fewer
                            // than ten timestamps give a step of 1, which keeps every one. The
                            // maxOf guard stops the step from reaching zero, so the modulo below
                            // never divides by zero.
                            val step = maxOf(1, realTimeData.x.size / 5) // 显示约5个标签点
                            
                            // Index 0 is always kept when present, so the first timestamp always
                            // becomes a label. The last timestamp is kept only if its index is a
                            // multiple of the step.
                            val filteredTimestamps = realTimeData.x.filterIndexed { index, _ -> index % step == 0 }
                            
                            // 将时间戳（秒）转换为时间标签字符串
                            val times = filteredTimestamps.map { timestamp ->
                                val time = timestamp * 1000 // 转换为毫秒
                                // The value is treated as seconds and multiplied by 1000, because
                                // Date expects milliseconds since the epoch.
                                val formatted = dateFormat.format(Date(time))
                                // Each conversion is logged with its input and output, which makes
                                // it easy to spot a timestamp that was not in seconds.
                                Log.d("ElectricityLineChart", "RealTime formatted: $timestamp -> $formatted")
                                formatted
                            }
                            // The final label list is logged before it is returned as the value of
                            // this branch.
                            Log.d("ElectricityLineChart", "RealTime final labels: $times")
                            // This expression is the value of the if branch and becomes the
                            // chart's label list.
                            times
                        } else if (list != null) {
                            // This branch runs only when the real-time data has no timestamps. The
                            // labels then come from each ChartByDayItem's time field.
                            Log.d("ElectricityLineChart", "Using chartData timestamps, size: ${list.size}")
                            // Every item is logged with its index, time and value on each
                            // recomputation, so the cost grows with the list length.
                            for ((index, item) in list.withIndex()) {
                                Log.d("ElectricityLineChart", "Item $index: time=${item.time}, value=${item.value}")
                            }
                            
                            // 检查列表是否为空
                            if (list.isEmpty()) {
                                // An empty list takes the same fixed labels as the case with no
                                // data at all.
                                Log.d("ElectricityLineChart", "chartData is empty, using default labels")
                                // These are five evenly spaced clock labels, used when there are
                                // no timestamps to format.
                                listOf("00:00", "06:00", "12:00", "18:00", "24:00")
                            } else {
                                // 按索引间隔抽取图表项作为X轴标签
                                val dateFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
                                // The step is computed the same way as in the real-time branch.
                                // For example, 12 items give a step of 2, which keeps indices 0,
                                // 2, 4, 6, 8 and 10.
                                val step = maxOf(1, list.size / 5) // 显示约5个标签点
                                
                                // Whole items are filtered here, not just their times, so the
                                // zero-time substitution below can still reach each item's
                                // position in the full list.
                                val filteredItems = list.filterIndexed { index, _ -> index % step == 0 }
                                
                                // 将时间戳（秒）转换为时间标签字符串
                                val times = filteredItems.map { item ->
                                    // 如果 time 为 0，使用当前时间 + 偏移量
                                    val timestamp = if (item.time == 0L) {
                                        // A time of 0 is replaced with the current time in seconds
                                        // plus one hour per list position. For example, the item
                                        // found at index 2 becomes now plus 7200 seconds, so its
                                        // label reads two hours after the current clock time.
                                        System.currentTimeMillis() / 1000 + list.indexOf(item) * 3600
                                    } else {
                                        // A nonzero time is used as-is and assumed to be in
                                        // seconds, like the real-time timestamps.
                                        item.time
                                    }
                                    // This converts seconds to milliseconds for Date, the same
                                    // conversion used in the real-time branch.
                                    val time = timestamp * 1000 // 转换为毫秒
                                    // The label is formatted as HH:mm in the default locale and
                                    // time zone.
                                    val formatted = dateFormat.format(Date(time))
                                    // The log shows the raw time, the time after substitution and
                                    // the formatted label, so a substituted zero can be told apart
                                    // from a real timestamp.
                                    Log.d("ElectricityLineChart", "ChartData formatted: ${item.time} -> $timestamp -> $formatted")
                                    formatted
                                }
                                // The label list chosen from the per-day items is logged once it
                                // is built.
                                Log.d("ElectricityLineChart", "ChartData final labels: $times")
                                // This list becomes the value of the else block and so the label
                                // list for this branch.
                                times
                            }
                        } else {
                            // When neither data.x nor list is available, the fixed five labels are
                            // used, the same as for an empty list.
                            listOf("00:00", "06:00", "12:00", "18:00", "24:00")
                        }
                    }
                ),
                // 标签辅助属性
                labelHelperProperties = LabelHelperProperties(
                    enabled = false,
                    textStyle = MaterialTheme.typography.labelSmall.copy(color = textDarkGray)
                )
            )

        }
    }

}

/**
 * Draws only the white 250 dp rounded card, with an empty content block. It takes no parameters,
 * so it always fills the available width.
 */
@Composable
fun GreenElectricityLineChart() {
    // 绿电数据分析组件（LineChart变体）
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .height(250.dp),
        colors = CardDefaults.cardColors(
            containerColor = Color.White
        ),
        shape = RoundedCornerShape(16.dp)
    ) {

    }

}

/**
 * Calls the electricity chart with no arguments inside the app theme. The chart therefore shows
 * the five zero values and the fixed 00:00 to 24:00 labels.
 */
@Composable
fun ElectricityLineChartPreview() {
    // 用电量数据分析组件预览
    ElectricAppTheme {
        // Both list and data default to null here, which selects the fallback paths for the values
        // and the labels.
        ElectricityLineChart()
    }
}

/**
 * Shows the green-electricity card inside the app theme. The card has no content, so only an empty
 * white card appears.
 */
@Composable
fun GreenElectricityLineChartPreview() {
    // 绿电量数据分析组件预览
    ElectricAppTheme {
        // The theme wrapper supplies the MaterialTheme typography and colors that a themed card
        // relies on.
        GreenElectricityLineChart()
    }
}

/**
 * Plots two series, temperature and humidity, from one RealTimeData. Both the values and the
 * labels are cached by remember(data), so they are recomputed only when a non-equal data object
 * arrives.
 */
@Composable
fun TemperatureHumidityLineChart(
    modifier: Modifier = Modifier,
    data: RealTimeData? = null
) {
    // 温湿度数据分析组件（LineChart变体）
    Card(
        modifier = modifier
            .fillMaxWidth()
            .height(250.dp),
        colors = CardDefaults.cardColors(
            containerColor = Color.White
        ),
        shape = RoundedCornerShape(16.dp)
    ) {
        // The layout matches the electricity card: 16 dp padding, then the header row, a 16 dp
        // spacer, and a chart filling the rest of the 250 dp height.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // 标题和图例行
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // 标题
                Text(
                    text = "温湿度数据分析走势",
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                    color = textDarkGray
                )

                // 图例
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // 温度图例
                    Surface(
                        modifier = Modifier.size(8.dp),
                        shape = CircleShape,
                        color = temperatureLineColor
                    ) {}
                    // This 4 dp gap separates the temperature dot from its text.
                    Spacer(modifier = Modifier.width(4.dp))
                    // The legend text is the same string as the first Line's label.
                    Text(
                        text = "温度",
                        fontSize = 12.sp,
                        color = textDarkGray
                    )
                    // A wider 12 dp gap separates the temperature entry from the humidity entry,
                    // so each dot sits visibly with its own label.
                    Spacer(modifier = Modifier.width(12.dp))
                    // 湿度图例
                    Surface(
                        modifier = Modifier.size(8.dp),
                        shape = CircleShape,
                        color = humidityLineColor
                    ) {}
                    // This 4 dp gap pairs the humidity dot with its text, matching the temperature
                    // entry.
                    Spacer(modifier = Modifier.width(4.dp))
                    // The legend text is the same string as the second Line's label.
                    Text(
                        text = "湿度",
                        fontSize = 12.sp,
                        color = textDarkGray
                    )
                }
            }

            // 图例和图表之间的间距
            Spacer(modifier = Modifier.height(16.dp))

            // The yGroup lists are flattened into one sequence, and the first series whose
            // info.field equals "temperature" supplies the data. If data, yGroup, a matching entry
            // or its data is null, five 0.0 values are plotted instead.
            LineChart(
                modifier = Modifier.fillMaxSize(),
                data = remember(data) {
                    // 从 yGroup 中找到温度和湿度数据
                    val temperatureData = data?.yGroup?.flatten()
                        ?.find { it.info.field == "temperature" }?.data ?: listOf(0.0, 0.0, 0.0, 0.0, 0.0)
                    // The humidity series is looked up the same way on the field "humidity", with
                    // the same five-zero fallback. The two lookups are independent, so one series
                    // can be real while the other is zeros.
                    val humidityData = data?.yGroup?.flatten()
                        ?.find { it.info.field == "humidity" }?.data ?: listOf(0.0, 0.0, 0.0, 0.0, 0.0)

                    // The temperature fill starts from temperatureGradientColor at 0.5 alpha,
                    // while humidity uses its own line color at 0.3 alpha. With the 500
                    // ms-per-index delay builder, the humidity line starts 500 ms after
                    // temperature.
                    listOf(
                        Line(
                            label = "温度",
                            values = temperatureData,
                            color = SolidColor(temperatureLineColor),
                            firstGradientFillColor = temperatureGradientColor.copy(alpha = 0.5f),
                            secondGradientFillColor = Color.Transparent,
                            strokeAnimationSpec = tween(2000, easing = EaseInOutCubic),
                            gradientAnimationDelay = 1000,
                            drawStyle = DrawStyle.Stroke(width = 2.dp)
                        ),
                        Line(
                            label = "湿度",
                            values = humidityData,
                            color = SolidColor(humidityLineColor),
                            firstGradientFillColor = humidityLineColor.copy(alpha = 0.3f),
                            secondGradientFillColor = Color.Transparent,
                            strokeAnimationSpec = tween(2000, easing = EaseInOutCubic),
                            gradientAnimationDelay = 1000,
                            drawStyle = DrawStyle.Stroke(width = 2.dp)
                        )
                    )
                },
                // 动画模式
                animationMode = AnimationMode.Together(delayBuilder = {
                    it * 500L
                }),
                // 网格属性
                gridProperties = GridProperties(
                    enabled = true,
                    xAxisProperties = GridProperties.AxisProperties(
                        enabled = true,
                        thickness = 0.5.dp,
                        color = SolidColor(chartGridLineColor)
                    ),
                    yAxisProperties = GridProperties.AxisProperties(
                        enabled = false,
                        thickness = 0.5.dp,
                        color = SolidColor(Color.Gray)
                    )
                ),
                indicatorProperties = HorizontalIndicatorProperties(
                    enabled = true,
                    textStyle = MaterialTheme.typography.labelSmall.copy(color = textDarkGray),
                    position = IndicatorPosition.Horizontal.End,
                    padding = 8.dp
                ),
                // 标签属性
                labelProperties = LabelProperties(
                    enabled = true,
                    textStyle = MaterialTheme.typography.labelSmall.copy(color = monthLabelColor),
                    padding = 16.dp,
                    labels = remember(data) {
                        // 使用实时数据的时间戳作为X轴标签
                        data?.x?.let { timestamps ->
                            val dateFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
                            // The label step is computed the same way as in the electricity chart.
                            // For example, 30 timestamps give a step of 6, which keeps indices 0,
                            // 6, 12, 18 and 24.
                            val step = maxOf(1, timestamps.size / 5) // 显示约5个标签点

                            // The timestamps are treated as seconds and formatted as HH:mm in the
                            // default time zone. If data or its x is null, the elvis operator
                            // supplies the fixed five labels. There are no zero-time substitutions
                            // or logging here.
                            timestamps
                                .filterIndexed { index, _ -> index % step == 0 }
                                .map { timestamp ->
                                    val time = timestamp * 1000 // 转换为毫秒
                                    // The formatted string becomes one X-axis label, in the same
                                    // order as the kept timestamps.
                                    dateFormat.format(Date(time))
                                }
                        } ?: listOf("00:00", "06:00", "12:00", "18:00", "24:00")
                    }
                ),
                // 标签辅助属性
                labelHelperProperties = LabelHelperProperties(
                    enabled = false,
                    textStyle = MaterialTheme.typography.labelSmall.copy(color = textDarkGray)
                )
            )
        }
    }
}

/**
 * Calls the temperature and humidity chart with no data inside the app theme. Both series then
 * show five zeros under the fixed labels.
 */
@Composable
fun TemperatureHumidityLineChartPreview() {
    // 温湿度数据分析组件预览
    ElectricAppTheme {
        // The data argument defaults to null here, which selects both value fallbacks and the
        // label fallback.
        TemperatureHumidityLineChart()
    }
}

/**
 * Draws any number of series with a caller-supplied title. Colors are assigned by position, so
 * series 0 is blue and series 6 wraps back to blue. The legend and the lines use the same index
 * modulo six, so each legend dot always matches its line. This chart has no fallback values or
 * labels: an empty xData gives an empty label list.
 */
@Composable
fun RealTimeChartGroup(
    groupName: String,
    chartLines: List<ChartLineData>,
    xData: List<Long>,
    modifier: Modifier = Modifier
) {
    // 实时数据多曲线图表组件
    val chartColors = listOf(
        chartBlue,      // 蓝色
        chartRed,       // 红色
        chartGreen,     // 绿色
        chartOrange,    // 橙色
        chartPurple,    // 紫色
        chartTeal       // 青色
    )

    // The card styling matches the other charts: white container, 16 dp corners, fixed 250 dp
    // height, and the caller's modifier applied first.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .height(250.dp),
        colors = CardDefaults.cardColors(
            containerColor = Color.White
        ),
        shape = RoundedCornerShape(16.dp)
    ) {
        // The chart inside this padded Column takes the height left after the header and the
        // spacer.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // 标题和图例行
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // 标题
                Text(
                    text = groupName,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                    color = textDarkGray
                )

                // 图例
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Each series adds a dot and its name to the legend. A 12 dp spacer goes
                    // before every entry except the first, so there is no leading gap.
                    chartLines.forEachIndexed { index, chartData ->
                        if (index > 0) Spacer(modifier = Modifier.width(12.dp))
                        // The index modulo the palette size keeps any index in range. For example,
                        // index 7 maps to 7 % 6 = 1, which is red.
                        Surface(
                            modifier = Modifier.size(8.dp),
                            shape = CircleShape,
                            color = chartColors[index % chartColors.size]
                        ) {}
                        // This 4 dp gap attaches the dot to its series name.
                        Spacer(modifier = Modifier.width(4.dp))
                        // The legend shows info.name, which is also used as the Line label below.
                        Text(
                            text = chartData.info.name,
                            fontSize = 12.sp,
                            color = textDarkGray
                        )
                    }
                }
            }

            // This 16 dp spacer keeps the same gap between the header and the chart as in the
            // other cards.
            Spacer(modifier = Modifier.height(16.dp))

            // The lines are cached by remember(chartLines). A new list with equal contents does
            // not rebuild them.
            LineChart(
                modifier = Modifier.fillMaxSize(),
                data = remember(chartLines) {
                    // Each ChartLineData becomes one Line, colored with the same index-based
                    // palette entry as its legend dot.
                    chartLines.mapIndexed { index, chartData ->
                        val color = chartColors[index % chartColors.size]
                        // The series values are passed through without any default, so the plotted
                        // points are exactly what the caller provides.
                        val values = chartData.data
                        // Every series fades from its color at 0.3 alpha to transparent. With the
                        // 500 ms-per-index delay builder, the third series starts drawing 1000 ms
                        // after the first.
                        Line(
                            label = chartData.info.name,
                            values = values,
                            color = SolidColor(color),
                            firstGradientFillColor = color.copy(alpha = 0.3f),
                            secondGradientFillColor = Color.Transparent,
                            strokeAnimationSpec = tween(2000, easing = EaseInOutCubic),
                            gradientAnimationDelay = 1000,
                            drawStyle = DrawStyle.Stroke(width = 2.dp)
                        )
                    }
                },
                animationMode = AnimationMode.Together(delayBuilder = {
                    it * 500L
                }),
                gridProperties = GridProperties(
                    enabled = true,
                    xAxisProperties = GridProperties.AxisProperties(
                        enabled = true,
                        thickness = 0.5.dp,
                        color = SolidColor(chartGridLineColor)
                    ),
                    yAxisProperties = GridProperties.AxisProperties(
                        enabled = false,
                        thickness = 0.5.dp,
                        color = SolidColor(Color.Gray)
                    )
                ),
                indicatorProperties = HorizontalIndicatorProperties(
                    enabled = true,
                    textStyle = MaterialTheme.typography.labelSmall.copy(color = textDarkGray),
                    position = IndicatorPosition.Horizontal.End,
                    padding = 8.dp
                ),
                labelProperties = LabelProperties(
                    enabled = true,
                    textStyle = MaterialTheme.typography.labelSmall.copy(color = monthLabelColor),
                    padding = 16.dp,
                    labels = remember(xData) {
                        // The HH:mm pattern in the default locale and time zone matches the label
                        // format of the other charts.
                        val dateFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
                        // xData is assumed to hold seconds, and the same thinning rule applies.
                        // For example, 10 timestamps give a step of 2 and five labels, at indices
                        // 0, 2, 4, 6 and 8.
                        val step = maxOf(1, xData.size / 5)

                        // Labels are keyed on xData alone, so a change in the series without a
                        // change in the timestamps keeps the previous labels.
                        xData
                            .filterIndexed { index, _ -> index % step == 0 }
                            .map { timestamp ->
                                val time = timestamp * 1000
                                // Each kept timestamp becomes a clock label in the order of xData.
                                dateFormat.format(Date(time))
                            }
                    }
                ),
                labelHelperProperties = LabelHelperProperties(
                    enabled = false,
                    textStyle = MaterialTheme.typography.labelSmall.copy(color = textDarkGray)
                )
            )
        }
    }
}
