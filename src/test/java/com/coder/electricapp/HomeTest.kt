/*
 * Drives the home tab and the 服务, 维修 and 商城 tabs against the test server, with native graphics so
 * screens can be drawn to bitmaps. Like the device tests, it polls the Compose tree with until and
 * waitText while idling the main looper. Navigation is checked through Robolectric's record of
 * started Activities: started() consumes the next entry, while waitStarted only peeks. Alerts a
 * test adds to the server state are removed in finally under the state's lock. alarmRemarks walks
 * the lazy alarm list index by index, gathering remark texts until the end-of-list text appears.
 */
package com.coder.electricapp

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeUp
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.coder.electricapp.activity.ElectricianEntryActivity
import com.coder.electricapp.activity.EnterpriseSettlementActivity
import com.coder.electricapp.activity.FaultReportActivity
import com.coder.electricapp.activity.LoginActivity
import com.coder.electricapp.activity.ShopActivity
import com.coder.electricapp.activity.ShopGoodsDetailActivity
import com.coder.electricapp.api.TokenManager
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import stubs.server.Alert
import stubs.server.StubServer
import stubs.server.fmt
import stubs.server.now
import stubs.server.round
import java.util.concurrent.TimeUnit

/** The home tab, the 服务, 维修 and 商城 tabs with the shop's screens; paging by last id. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w392dp-h850dp")
class HomeTest : AppTest() {
    /**
     * Read on each use, because every test gets a new Application.
     */
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    /** Waits for [condition], letting the main looper run a frame's time: state written off the main thread is applied there. */
    private fun until(ms: Long, condition: () -> Boolean) =
        compose.waitUntil(ms) { ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS); condition() }

    private fun waitText(text: String, ms: Long = 10_000) =
        until(ms) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    private fun count(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().size

    /**
     * Takes the next recorded intent off the queue, or gives null when none was started, so
     * assertNull shows that a tap opened nothing.
     */
    private fun started(): String? = shadowOf(app).nextStartedActivity?.component?.className

    /**
     * Only peeks, leaving the intent queued; it waits because the opening may come after a server
     * reply.
     */
    private fun waitStarted(activity: Class<*>) =
        until(10_000) { shadowOf(app).peekNextStartedActivity()?.component?.className == activity.name }

    @Test
    fun homeHeaderAndQuickActionsFollowLoginState() {
        // Starts the home header in its logged-out state.
        TokenManager.getInstance(app).clearAll()
        val main = launchApp()
        compose.onNodeWithText("未登录").assertExists()
        compose.onNodeWithText("登录后查看用电情况").assertExists()
        compose.onNodeWithText("电工入职").performClick()
        // This toast is read at once, without polling, so it is shown during the click itself.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast())
        assertNull(started())
        compose.onNodeWithText("点击登录").performClick()
        // Robolectric only records the login screen's intent; the test logs in through loginAs
        // instead.
        assertEquals(LoginActivity::class.java.name, started())

        // Back from logging in (real name rejected): the header greets the user, 电工入职 stays shut.
        loginAs(StubServer.KYC_REJECTED_PHONE)
        // Pausing and resuming the screen runs its resume-time code, as coming back from the login
        // screen would.
        main.moveToState(Lifecycle.State.STARTED)
        main.moveToState(Lifecycle.State.RESUMED)
        waitText("欢迎回来")
        // The greeting name is 用户 followed by the last four digits of the phone.
        compose.onNodeWithText("用户" + StubServer.KYC_REJECTED_PHONE.takeLast(4)).assertExists()
        compose.onNodeWithText("电工入职").performClick()
        // Polled, since the real-name state comes back from the server before the toast.
        until(10_000) { ShadowToast.getTextOfLatestToast() == "请于个人中心设置页面完成实名认证" }
        assertNull(started())
        compose.onNodeWithText("企业入驻").performClick()
        // 企业入驻 opens without any real-name check.
        assertEquals(EnterpriseSettlementActivity::class.java.name, started())

        // With the real name approved, 电工入职 opens.
        loginAs(StubServer.CUSTOMER_PHONE)
        compose.onNodeWithText("电工入职").performClick()
        // A second login while the home screen is still showing; waitStarted allows for the server
        // round trip.
        waitStarted(ElectricianEntryActivity::class.java)
    }

    @Test
    fun homeCardsShowTheUsersDevicesLive() {
        loginAs(StubServer.CUSTOMER_PHONE)
        val meterId = "869080075200117"
        val meter = server.state.devices.first { it.uniqueId == meterId }
        val main = launchApp()

        // Fee statistics: the balance the server works out for the user's meter.
        waitText("剩余电费(元)")
        // The same balance formula as the charge screen: prepaid minus total times price, rounded.
        val balance = round(meter.spec["prepaid"].asDouble - meter.total * meter.spec["price"].asDouble)
        compose.onNodeWithText(balance.toString()).assertExists()
        // Circuit protection and smart-light cards: the user's first line and first light.
        compose.onNodeWithText("恒光线路保护 - 厨房插座回路").assertExists()
        waitText("门前路灯")
        val light = server.state.devices.first { it.uniqueId == "LT-0001" }
        compose.onNodeWithText("亮度${light.brightness}%").assertExists()

        // Meter card: subscribed to the user's meter, it is redrawn when a new reading is pushed.
        until(15_000) { server.sessions.any { meterId in it.subs } }
        // The meter card: the first tappable node that carries no text and no role.
        val card = compose.onAllNodes(hasClickAction() and SemanticsMatcher("no words") {
            it.config.getOrNull(SemanticsProperties.Text) == null && it.config.getOrNull(SemanticsProperties.Role) == null
        }).onFirst().performScrollTo()
        // Draws the whole decor view into an ARGB bitmap, then crops it to the card's bounds in
        // pixels. For example, left 16.4 and top 200.7 crop from (16, 200).
        fun picture(): Bitmap {
            compose.waitForIdle()
            val r = card.fetchSemanticsNode().boundsInRoot
            lateinit var shot: Bitmap
            main.onActivity { a ->
                val view = a.window.decorView
                val all = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
                shot = Bitmap.createBitmap(all, r.left.toInt(), r.top.toInt(), r.width.toInt(), r.height.toInt())
            }
            return shot
        }
        // The clock moves a whole turn of the 4 s flow animation at a time, so only new readings can change the picture.
        compose.mainClock.autoAdvance = false
        val before = picture()
        compose.mainClock.advanceTimeBy(4000)
        // sameAs being true means the card is unchanged; the message is only printed on failure.
        assertTrue("the meter card changes by itself", picture().sameAs(before))
        // Each poll makes the server push a new reading, gives the frame 200 ms to arrive, moves
        // the clock one animation turn, and compares.
        until(15_000) {
            server.tick()
            Thread.sleep(200)
            compose.mainClock.advanceTimeBy(4000)
            !picture().sameAs(before)
        }
        // Turned back on so that later waits move the clock again.
        compose.mainClock.autoAdvance = true

        // Fault-report card.
        compose.onNodeWithText("故障上报").performScrollTo().performClick()
        // Only the intent is recorded; the fault-report screen is not launched.
        assertEquals(FaultReportActivity::class.java.name, started())
    }

    @Test
    fun serviceTabPagesThroughTheFeed() {
        // The service feed is read without logging in.
        launchApp()
        compose.onNodeWithText("服务").performClick()
        waitText("家庭用电安全五要点")
        // Ten come first; nearing their end the next page is asked for, up to the twelfth.
        repeat(11) {
            // Swipes the first scrollable node; waitForIdle lets each page request settle before
            // the next swipe.
            compose.onAllNodes(hasScrollAction()).onFirst().performTouchInput { swipeUp() }
            compose.waitForIdle()
        }
        // This title only appears after the next page has loaded.
        waitText("三相电与单相电")
    }

    /** The alarm list of the 维修 tab (a lazy list: rows off screen are not composed). */
    private fun alarmList() =
        compose.onNode(hasScrollToIndexAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))

    @Test
    fun repairTabListsAlarmsByCategory() {
        loginAs(StubServer.CUSTOMER_PHONE)
        launchApp()
        compose.onNodeWithText("维修").performClick()
        waitText("漏电流超限(35mA)")
        // The remarks are listed from the top of the list down.
        assertEquals(listOf("漏电流超限(35mA)", "回路温度偏高", "A相电流过载，已自动跳闸"), alarmRemarks())
        // onFirst because the category text can appear on more than one node.
        compose.onAllNodesWithText("灯具故障").onFirst().performClick()
        // The filter has taken effect once the overload alarm is gone and the leakage alarm is
        // still there.
        until(10_000) { count("A相电流过载，已自动跳闸") == 0 && count("漏电流超限(35mA)") == 1 }
        assertEquals(listOf("漏电流超限(35mA)"), alarmRemarks())
    }

    /** The remarks of the alarms shown, from the top of the list to its end (more pages load on the way). */
    private fun alarmRemarks(): List<String> {
        // Every server remark plus the late one from alarmPagesFollowTheLastIdShown, so tab names
        // and headers are never gathered.
        val remarks = server.state.alerts.map { it.remark }.toSet() + "新到报警"
        // Keeps the order rows were first seen in and drops repeats, since the same row is read on
        // many polls.
        val shown = LinkedHashSet<String>()
        until(20_000) {
            // Scrolls to the first row not yet gathered; runCatching covers an index past the
            // loaded rows until the next page arrives.
            runCatching { alarmList().performScrollToIndex(shown.size) }
            // Only clickable nodes are read, which are the rows with their texts merged in.
            shown += compose.onAllNodes(hasClickAction()).fetchSemanticsNodes()
                .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }.map { it.text }.filter { it in remarks }
            // Stops once the end-of-list text is shown.
            count("没有更多数据了") > 0
        }
        return shown.toList()
    }

    /** The next page starts after the last row shown, so alarms that came in meanwhile neither repeat nor push rows out. */
    @Test
    fun alarmPagesFollowTheLastIdShown() {
        loginAs(StubServer.CUSTOMER_PHONE)
        val state = server.state
        val line = state.devices.first { it.uniqueId == "LN-0002" }
        // Nine extra alerts on one line make twelve rows with the three already there, so the
        // first page of ten ends among the older alarms.
        val added = (1..9).map { Alert(state.nextId(), line, 2, "插座报警$it", fmt(now())) }.toMutableList()
        synchronized(state) { state.alerts += added }
        try {
            launchApp()
            compose.onNodeWithText("维修").performClick()
            // The newest alert shows first, so this means the first page is on screen.
            waitText("插座报警9")
            // A new alarm arrives while the first ten are shown.
            val late = Alert(state.nextId(), line, 2, "新到报警", fmt(now()))
            added += late
            synchronized(state) { state.alerts += late }
            // The late alarm is not in the list and nothing repeats: the next page asks for rows
            // after the tenth one shown, not for an offset that the new row would shift.
            assertEquals((9 downTo 1).map { "插座报警$it" } + listOf("漏电流超限(35mA)", "回路温度偏高", "A相电流过载，已自动跳闸"), alarmRemarks())
        } finally {
            // Removes the nine and the late alarm, so other tests see the original alerts.
            synchronized(state) { state.alerts -= added.toSet() }
        }
    }

    @Test
    fun shopTabBrowsesSearchesAndOpensGoods() {
        val main = launchApp()
        compose.onNodeWithText("商城").performClick()
        waitText("五孔插座 10A")
        compose.onNodeWithText("单开双控开关").assertExists()
        // Switching category tabs reloads the goods, and switching back brings the first category
        // again.
        compose.onNodeWithText("断路保护").performClick()
        waitText("漏电保护断路器 2P 32A")
        compose.onNodeWithText("开关插座").performClick()
        waitText("五孔插座 10A")
        // Typing in the search field narrows the list to the matching goods.
        compose.onNode(hasSetTextAction()).performTextInput("双控")
        until(10_000) { count("五孔插座 10A") == 0 && count("单开双控开关") == 1 }
        compose.onNodeWithText("单开双控开关").performClick()
        val detail = shadowOf(app).peekNextStartedActivity()
        assertEquals(ShopGoodsDetailActivity::class.java.name, detail.component?.className)
        // The goods id travels as an extra; -1 would mean it is missing.
        assertEquals(4, detail.getIntExtra(ShopGoodsDetailActivity.EXTRA_GOODS_ID, -1))
        main.close()
        // Launches the detail screen from the intent just checked.
        launchNext()
        waitText("单开双控开关")
        compose.onNodeWithText("86型单开双控").assertExists()
        compose.onNodeWithText("15").assertExists()
        compose.onNodeWithText("40").assertExists()
    }

    @Test
    fun shopSelectionReturnsThePickedParts() {
        val intent = Intent(app, ShopActivity::class.java)
            .putExtra(ShopActivity.EXTRA_SELECTION_MODE, true)
            .putExtra(ShopActivity.EXTRA_ALREADY_SELECTED, "[2]")
        // Launched for a result, so the returned code and data can be read once it finishes.
        val shop = ActivityScenario.launchActivityForResult<ShopActivity>(intent)
        waitText("五孔插座 10A")
        compose.onNodeWithText("确定选择(1)").assertIsDisplayed()
        // Add both parts of the first category: each shows as picked and the count follows.
        compose.onAllNodesWithText("+").onFirst().performClick()
        compose.onNodeWithText("确定选择(2)").assertIsDisplayed()
        compose.onAllNodesWithText("+").onFirst().performClick()
        assertEquals(2, count("−"))
        compose.onNodeWithText("确定选择(3)").performClick()
        // isFinishing is read on the main thread inside onActivity and polled until the screen
        // closes.
        until(10_000) { var done = false; shop.onActivity { done = it.isFinishing }; done }
        assertEquals(Activity.RESULT_OK, shop.result.resultCode)
        // The result is a JSON array of objects with id and name, turned into a map, so order does
        // not matter.
        val picked = JsonParser.parseString(shop.result.resultData.getStringExtra(ShopActivity.EXTRA_SELECTED_PRODUCTS))
            .asJsonArray.associate { it.asJsonObject["id"].asInt to it.asJsonObject["name"].asString }
        // The preselected part 2 is returned together with the two just added.
        assertEquals(mapOf(1 to "五孔插座 10A", 4 to "单开双控开关", 2 to "漏电保护断路器 2P 32A"), picked)
    }
}
