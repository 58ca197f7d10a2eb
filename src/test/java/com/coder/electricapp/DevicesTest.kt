/*
 * Drives the app's device screens end to end under Robolectric against the test server. Each test
 * logs in with loginAs, opens screens through launchApp, openNext or ActivityScenario, then polls
 * the Compose tree with until and waitText while idling the main looper. Expected numbers are
 * worked out from the server's own device objects with device() and round, so the assertions
 * follow whatever readings the server holds. The server and the socket outlive each test, so
 * changes to shared state are undone in finally blocks: the light test restores its lights under
 * the state's lock, and the WebSocket test removes its listener and unsubscribes.
 */
package com.coder.electricapp

import android.app.Application
import android.content.Intent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.coder.electricapp.activity.CircuitProtectionListActivity
import com.coder.electricapp.activity.ElectricChargeActivity
import com.coder.electricapp.activity.ElectricDataAnalysisActivity
import com.coder.electricapp.activity.ElectricDataStatisticsActivity
import com.coder.electricapp.activity.SmartLightListActivity
import com.coder.electricapp.ws.DeviceDataListener
import com.coder.electricapp.ws.DeviceRealtimeData
import com.coder.electricapp.ws.LightDeviceDataPush
import com.coder.electricapp.ws.WebSocketResponse
import com.coder.electricapp.ws.WebSocketState
import com.coder.electricapp.ws.WebSocketUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer
import stubs.server.round
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

/** Electricity charge, data analysis and statistics, circuit protection, smart lights; WebSocket frames. */
@Config(qualifiers = "w392dp-h850dp")
class DevicesTest : AppTest() {
    /**
     * Read through ApplicationProvider on each use, because every test gets a new Application.
     */
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    /**
     * The meter the logged-in customer's screens are expected to show first; demoMeterId is the
     * one picked in the analysis screen's meter switch.
     */
    private val meterId = "869080075200117"
    private val demoMeterId = "869080075200115"

    /** Waits for [condition], letting the main looper run a frame's time: state written off the main thread is applied there. */
    private fun until(ms: Long, condition: () -> Boolean) =
        compose.waitUntil(ms) { ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS); condition() }

    /**
     * Fails through waitUntil's timeout (10 s by default) when no node with that text shows up.
     */
    private fun waitText(text: String, ms: Long = 10_000) =
        until(ms) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Counts the matching nodes in the merged tree and gives 0 when there are none, so conditions
     * can wait for a text to disappear.
     */
    private fun count(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().size

    /**
     * first throws when no server device has that id; it returns the server's live object, so
     * reads made after a UI action see what the server changed.
     */
    private fun device(uniqueId: String) = server.state.devices.first { it.uniqueId == uniqueId }

    /** Launches the Activity the app started last, after checking which one it is. */
    private fun openNext(activity: Class<*>) =
        assertEquals(activity.name, shadowOf(app).peekNextStartedActivity()?.component?.className).let { launchNext() }

    /** The home cards' "更多" links, in order: quick actions, circuit protection, smart lights. */
    private fun more(index: Int) = compose.onAllNodes(hasText("更多") and hasClickAction())[index]

    @Test
    fun meterCardOpensTheElectricityCharge() {
        // Logging in before the launch makes the home screen come up in its logged-in state.
        loginAs(StubServer.CUSTOMER_PHONE)
        val main = launchApp()
        // The meter card is drawn: the first tappable node on the home tab that carries no words.
        compose.onAllNodes(hasClickAction() and SemanticsMatcher("no words") {
            // A null Role also leaves out switches and other role-carrying controls that show no
            // text.
            it.config.getOrNull(SemanticsProperties.Text) == null && it.config.getOrNull(SemanticsProperties.Role) == null
        }).onFirst().performScrollTo().performClick()
        // The home screen is closed first, so the queries below can only match the charge screen.
        main.close()
        openNext(ElectricChargeActivity::class.java)
        waitText("剩余电费(元)")
        val meter = device(meterId)
        // Balance is prepaid minus total times price, then rounded. For example, prepaid 200,
        // total 100 and price 0.6 give 140.0. toString then prints "140.0", so the screen must
        // show exactly that form.
        val balance = round(meter.spec["prepaid"].asDouble - meter.total * meter.spec["price"].asDouble)
        compose.onNodeWithText(balance.toString()).assertExists()
        // More than one node may show this amount, and only its presence is checked.
        compose.onAllNodes(hasText("+100.00")).onFirst().assertExists()
        compose.onNodeWithText("本月用电量").performClick()
        waitText("单位：千瓦时")
        compose.onNodeWithText("5.32").assertExists()
    }

    @Test
    fun circuitCardOpensTheMeterAnalysisAndSwitchesMeter() {
        loginAs(StubServer.CUSTOMER_PHONE)
        val main = launchApp()
        compose.onNodeWithText("实时电流数据").performScrollTo().performClick()
        main.close()
        openNext(ElectricDataAnalysisActivity::class.java)
        waitText("家庭总电表")
        // The server's total is rounded, then printed with two decimals in the default locale,
        // which is the form the screen must show.
        waitText(String.format("%.2f", round(device(meterId).total)))
        compose.onNodeWithContentDescription("查看历史").performClick()
        waitText("选择电表")
        compose.onNodeWithText("示范电表(演示设备)").performClick()
        // Lets the picked meter recompose before 确定 is tapped.
        compose.waitForIdle()
        compose.onNodeWithText("确定").performClick()
        waitText("示范电表(演示设备)")
        waitText(String.format("%.2f", round(device(demoMeterId).total)))
        compose.onNodeWithContentDescription("分析报告").performClick()
        // The statistics screen is only peeked, not launched: the checks are which Activity it is
        // and that it carries the meter just switched to.
        val statistics = shadowOf(app).peekNextStartedActivity()
        assertEquals(ElectricDataStatisticsActivity::class.java.name, statistics.component?.className)
        assertEquals(demoMeterId, statistics.getStringExtra("unique_id"))
    }

    @Test
    fun statisticsShowDailyUseAndChangeMonth() {
        loginAs(StubServer.CUSTOMER_PHONE)
        // Opened as the analysis screen's "分析报告" opens it, for the user's meter.
        ActivityScenario.launch<ElectricDataStatisticsActivity>(
            Intent(app, ElectricDataStatisticsActivity::class.java).putExtra("unique_id", meterId)
        )
        // days is keyed by LocalDate; getValue throws, and so fails the test, when the server has
        // no entry for a day.
        val days = device(meterId).byDay()
        fun kwh(day: LocalDate) = String.format("%.2f", round(days.getValue(day)))
        // Year, 年, month without zero padding, 月, so month 3 prints as 3月.
        val month = SimpleDateFormat("yyyy年M月", Locale.getDefault())
        val today = LocalDate.now()
        waitText(month.format(Calendar.getInstance().time))
        compose.onNodeWithContentDescription("上个月").performClick()
        // add(MONTH, -1) on the 31st of a month lands on the last day of the shorter month before
        // it, which is still the right month. Setting the day to 1 afterwards doesn't change the
        // printed header.
        waitText(month.format(Calendar.getInstance().apply { add(Calendar.MONTH, -1); set(Calendar.DAY_OF_MONTH, 1) }.time))
        // Taking the first of the month before subtracting avoids the same end-of-month clamping.
        val lastMonth = today.withDayOfMonth(1).minusMonths(1)
        waitText(kwh(lastMonth.withDayOfMonth(15)))
        // The last day (28 to 31 by lengthOfMonth) is checked with the middle one, so the whole
        // month has to be listed.
        waitText(kwh(lastMonth.withDayOfMonth(lastMonth.lengthOfMonth())))
        compose.onNodeWithContentDescription("下个月").performClick()
        // Back on the current month, only day 1 is checked: it is the one day of this month that
        // has always begun.
        waitText(kwh(today.withDayOfMonth(1)))
    }

    @Test
    fun circuitListShowsLinesAndFiltersByLine() {
        loginAs(StubServer.CUSTOMER_PHONE)
        val main = launchApp()
        // Index 1 is the circuit protection card's link.
        more(1).performClick()
        main.close()
        openNext(CircuitProtectionListActivity::class.java)
        waitText("厨房插座回路")
        compose.onNodeWithText("空调回路").assertExists()
        compose.onNodeWithText("示范线路").assertExists()
        // The end-of-list text shows that every line has been loaded.
        compose.onNodeWithText("没有更多线路了").assertExists()
        compose.onNodeWithText("筛选").performClick()
        waitText("筛选线路")
        // hasClickAction picks the filter option rather than a list row with the same words.
        compose.onNode(hasText("全部线路") and hasClickAction()).performClick()
        compose.onNode(hasText("空调回路") and hasClickAction()).performClick()
        compose.onNodeWithText("确定").performClick()
        // The list reloads asynchronously, so this waits for both the removed line and the kept
        // one.
        until(10_000) { count("厨房插座回路") == 0 && count("空调回路") == 1 }
        assertEquals(0, count("示范线路"))
    }

    @Test
    fun smartLightsSwitchAndDimLive() {
        loginAs(StubServer.CUSTOMER_PHONE)
        val yard = device("LT-0002")
        val gate = device("LT-0001")
        // The two server values this test changes, kept so the finally block can put them back for
        // later tests.
        val saved = yard.lightOpen to gate.brightness
        try {
            launchApp()
            waitText("门前路灯")
            // Index 2 is the smart-light card's link; it may lie below the screen, hence the
            // scroll.
            more(2).performScrollTo().performClick()
            assertEquals("LT-0001", shadowOf(app).peekNextStartedActivity().getStringExtra("home_device_unique_id"))
            // The home screen stays open, so the brightness check at the end also counts its light
            // card.
            openNext(SmartLightListActivity::class.java)
            waitText("院内路灯")

            // Switch the yard light on: the server turns it on and its live reading (0.8 A) comes back.
            compose.onNode(isToggleable() and hasAnySibling(hasText("院内路灯"))).performClick()
            // The toast may be made on OkHttp's thread, which AnyThreadToast allows, so it is
            // polled rather than read at once.
            until(10_000) { ShadowToast.getTextOfLatestToast() == "开灯成功" }
            // yard is the server's own object, so this reads what the server did with the switch
            // request.
            assertEquals(1, yard.lightOpen)
            waitText("电流 - 0.8A")

            // Dim the gate light: a tap halfway along the slider, then 确定.
            compose.onNode(hasContentDescription("亮度调节") and hasAnySibling(hasText("门前路灯"))).performClick()
            // In the unmerged tree the hint is its own node, so its bounds can be used for the tap
            // below.
            val hint = compose.onNodeWithText("左右滑动可以调节灯光亮度(0%-100%)", useUnmergedTree = true)
            hint.assertExists()
            compose.onNodeWithText("${gate.brightness}%").assertExists()
            // The tap lands at half the hint's width and 36 dp above its top, on the slider. For a
            // hint 300 px wide that is x = 150.
            hint.performTouchInput { click(Offset(width / 2f, -36.dp.toPx())) }
            val label = Regex("\\d+%")
            // single() fails unless exactly one percentage label is on screen; its text loses the
            // % sign and is parsed, so "52%" gives 52.
            val value = compose.onAllNodes(SemanticsMatcher("a percentage") { n ->
                n.config.getOrNull(SemanticsProperties.Text)?.any { label.matches(it.text) } == true
            }, useUnmergedTree = true).fetchSemanticsNodes().single().config[SemanticsProperties.Text].single().text.removeSuffix("%").toInt()
            // The range leaves room for the slider's padding and rounding around the halfway tap.
            assert(value in 40..60) { "slider at $value%" }
            compose.onNodeWithText("确定").performClick()
            until(10_000) { ShadowToast.getTextOfLatestToast() == "亮度调节成功" }
            assertEquals(value, gate.brightness)
            // The row and, on the home screen below, the light card both show the new brightness.
            until(10_000) { count("亮度$value%") == 2 }
        } finally {
            // Taken under the same lock on server.state that the tests use when they change it.
            synchronized(server.state) { yard.lightOpen = saved.first; gate.brightness = saved.second }
        }
    }

    /** A "sub" frame goes to the meter or the light callback by its type, with the fields read from it. */
    @Test
    fun webSocketFramesReachTheCallbackOfTheirType() {
        loginAs(StubServer.CUSTOMER_PHONE)
        // Callbacks arrive on the socket's thread while the test thread reads these lists, so
        // copy-on-write lists are used.
        val meters = CopyOnWriteArrayList<Pair<DeviceRealtimeData, Double>>()
        val lights = CopyOnWriteArrayList<LightDeviceDataPush>()
        val listener = object : DeviceDataListener {
            override fun onDeviceDataReceived(deviceData: DeviceRealtimeData, totalPower: Double) { meters += deviceData to totalPower }
            override fun onLightDeviceDataReceived(lightDeviceData: LightDeviceDataPush) { lights += lightDeviceData }
            override fun onStateChanged(state: WebSocketState) {}
            override fun onMessageReceived(response: WebSocketResponse) {}
            override fun onError(error: Throwable) {}
            override fun onLoginSuccess() {}
            override fun onLoginFailed(message: String) {}
        }
        WebSocketUtils.addListener(app, listener)
        try {
            // The server answers a subscription with each device's current frame.
            until(15_000) {
                WebSocketUtils.checkAndAutoConnect(app)
                WebSocketUtils.subscribe(app, meterId, "LT-0002")
                Thread.sleep(300)
                meters.isNotEmpty() && lights.isNotEmpty()
            }
            val meter = device(meterId)
            // The latest reading is compared with delta 0.0, so the app must pass each value
            // through unchanged.
            val reading = meter.readings.last()
            val (data, total) = meters.last()
            assertEquals(meterId, data.uniqueId)
            assertEquals(reading.time, data.time)
            assertEquals(reading["current_l1"], data.currentL1!!, 0.0)
            assertEquals(reading["voltage_l3"], data.voltageL3!!, 0.0)
            assertEquals(reading["power_factor_l2"], data.powerFactorL2!!, 0.0)
            assertEquals(reading["humidity"], data.humidity!!, 0.0)
            // The frame's total must equal the server's total after round.
            assertEquals(round(meter.total), total, 0.0)
            val light = lights.last().main
            assertEquals("LT-0002", light.uniqueId)
            assertEquals("院内路灯", light.remark)
            assertEquals("漏电告警", light.params.alert.value)
            assertEquals(35.0, light.params.outCurrent.value)
            // No frame for any other device reached either callback.
            assert(meters.all { it.first.uniqueId == meterId } && lights.all { it.main.uniqueId == "LT-0002" })
        } finally {
            // The socket is one per process, so the listener and the subscriptions are dropped
            // here to keep them out of the next test.
            WebSocketUtils.removeListener(app, listener)
            WebSocketUtils.unsubscribe(app, meterId, "LT-0002")
        }
    }
}
