package com.coder.electricapp

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.swipeLeft
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso
import com.amap.api.maps.AMap
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.MapView
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.coder.electricapp.activity.FaultReportActivity
import com.coder.electricapp.activity.OrderActivity
import com.coder.electricapp.activity.RelatedMediaActivity
import com.coder.electricapp.activity.RepairFinishActivity
import com.coder.electricapp.activity.RepairQuoteActivity
import com.coder.electricapp.api.model.OrderActionGoods
import com.coder.electricapp.api.model.OrderActionsParams
import com.coder.electricapp.components.order.ActionButtonData
import com.coder.electricapp.components.order.OrderCard
import com.coder.electricapp.components.order.OrderData
import com.coder.electricapp.components.form.media.MediaUtils
import com.coder.electricapp.utils.OrderActionUtils
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.io.File
import java.util.Calendar
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import stubs.server.ApiCall
import stubs.server.Order
import stubs.server.OrderState
import stubs.server.State
import stubs.server.StubServer
import stubs.server.act
import stubs.server.seedOrder

/** Fault report, the customer's and the electrician's order lists, order detail, repair quote. */
@Config(qualifiers = "w360dp-h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OrdersTest : AppTest() {
    /** After a network call the screens go on in the main thread, as on a phone (answers written on OkHttp's thread got lost). */
    override val effectContext: CoroutineContext get() = Dispatchers.Main

    private val isButton = SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)
    private val app get() = ApplicationProvider.getApplicationContext<android.app.Application>()

    private val opened = mutableListOf<ActivityScenario<Activity>>()

    @After
    fun closeAndGoHome() {
        opened.forEach { it.close() }
        System.clearProperty("amap.location")
    }

    /** Opens a screen with the intent the app builds for it. */
    private fun open(intent: Intent, forResult: Boolean = false) =
        (if (forResult) ActivityScenario.launchActivityForResult<Activity>(intent) else ActivityScenario.launch(intent)).also { opened += it }

    /** Waits for [cond], running what the network threads posted to the (paused) main looper meanwhile; shows the screens if it fails. */
    private fun await(ms: Long = 10_000, cond: () -> Boolean) = try {
        compose.waitUntil(ms) { ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS); cond() }
    } catch (e: Throwable) {
        compose.onAllNodes(isRoot()).fetchSemanticsNodes().indices.forEach { println(compose.onAllNodes(isRoot())[it].printToString()) }
        throw e
    }

    private fun waitText(text: String) = await { compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    /** What [scenario]'s screen started for a result (Robolectric records it), once it has. */
    private fun requested(scenario: ActivityScenario<Activity>): ShadowActivity.IntentForResult {
        var r: ShadowActivity.IntentForResult? = null
        await { scenario.onActivity { r = shadowOf(it).nextStartedActivityForResult }; r != null }
        return r!!
    }

    /** Hands [data] back to [scenario]'s screen as the OK result of [request]. */
    private fun reply(scenario: ActivityScenario<Activity>, request: ShadowActivity.IntentForResult, data: Intent?) =
        scenario.onActivity { (it as ComponentActivity).activityResultRegistry.dispatchResult(request.requestCode, Activity.RESULT_OK, data) }

    /** Answers the camera the screen started (ACTION_IMAGE_CAPTURE) with a photo written to its output. */
    private fun takePhoto(scenario: ActivityScenario<Activity>) {
        val request = requested(scenario)
        val out = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
        File(app.cacheDir, out.lastPathSegment!!).writeBytes(State.png("photo"))
        reply(scenario, request, null)
    }

    /** The user lets the app use the camera and the gallery (without them the form hides its media field). */
    private fun grantMedia() = shadowOf(app).grantPermissions(*MediaUtils.getRequiredPermissions().toTypedArray())

    /** Chooses 插座无电 in the form's 故障描述 sheet. */
    private fun pickFault() {
        compose.onNodeWithText("请选择故障选项").performScrollTo().performClick()
        waitText("插座无电") // the fault types come from the server
        compose.onNodeWithText("插座无电").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("确定").performClick()
    }

    /** Opens the form's date picker, turns the year wheel by [years] and confirms. */
    private fun pickTime(years: Int) {
        compose.onNodeWithText("请选择报修时间").performScrollTo().performClick()
        compose.onNodeWithText("${Calendar.getInstance().get(Calendar.YEAR) + years}年").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("确定").performClick()
    }

    /** A fresh order of the customer, taken through [steps] by the electrician as the stand-in seeds its orders. */
    private fun order(vararg steps: String): Order = synchronized(server.state) {
        val remark = "订单" + System.nanoTime()
        server.seedOrder(JsonParser.parseString("""{"user": "${StubServer.CUSTOMER_PHONE}", "fault_id": 2, "remark": "$remark",
            "steps": ${steps.map { "\"$it\"" }}, "quote": [{"goods_id": 1, "goods_num": 1}]}""").asJsonObject)
        server.state.orders.last()
    }

    /** Taps the button [name] on the card of [order], once the list shows it. */
    private fun tap(order: Order, name: String) {
        val button = hasText(name) and hasParent(hasText(order.remark))
        await { compose.onAllNodes(button).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(button).performClick()
    }

    /** The Activity the app started last, checked to be [screen]. */
    private fun nextStarted(screen: Class<*>): Intent = shadowOf(app).nextStartedActivity.also {
        assertEquals(screen.name, it.component?.className)
    }

    /** Logs [phone] in and opens its order list from the personal centre's banner entry [tab]. */
    private fun openOrders(phone: String, tab: String): ActivityScenario<Activity> {
        loginAs(phone)
        val main = launchApp()
        compose.onNodeWithText("我的").performClick()
        val centre = launchNext()
        waitText(tab)
        compose.onNodeWithText(tab).performClick()
        return launchNext().also { centre.close(); main.close() }
    }

    @Test
    fun faultReportCreatesOrder() {
        grantMedia()
        loginAs(StubServer.CUSTOMER_PHONE)
        launchApp()
        compose.onNode(hasClickAction() and hasAnySibling(hasText("根据您的故障可以寻找电工解决"))).performScrollTo().performClick()
        val form = launchNext()
        waitText("香港中路10号3单元502")
        compose.onNodeWithText("香港中路10号3单元502", substring = true).performClick()
        val shown = server.state.user(StubServer.CUSTOMER_PHONE)!!.addresses.single { it.default == 1 }.id
        assertEquals(shown, requested(form).intent.getIntExtra("selected_index", 0))
        pickFault()
        pickTime(1)
        compose.onNodeWithContentDescription("添加图片/视频").performScrollTo().performClick()
        compose.onNodeWithText("拍照").performClick()
        takePhoto(form)
        await { server.state.files.values.any { it.name.endsWith(".jpg") } }
        compose.onNodeWithContentDescription("添加配件").performScrollTo().performClick()
        val shopRequest = requested(form)
        val shop = open(shopRequest.intent, forResult = true)
        waitText("五孔插座 10A")
        // The card's "+" lies under the fixed-height card's bottom edge on this small screen: act on it directly.
        compose.onAllNodes(hasText("+") and hasClickAction())[0].performSemanticsAction(SemanticsActions.OnClick)
        compose.onNodeWithText("保存").performClick()
        await { runCatching { shop.result }.isSuccess }
        reply(form, shopRequest, shop.result.resultData)
        shop.close()
        waitText("x 1")
        compose.onNodeWithText("五孔插座 10A").assertExists()
        compose.onNode(hasSetTextAction()).performScrollTo().performTextInput("客厅插座没电")
        val before = server.state.orders.size
        compose.onNodeWithText("下一步").performClick()
        waitText("确认下单")
        compose.onNode(hasText("确认下单") and isButton).performClick()
        waitText("您的故障报修申请已提交，我们会尽快安排工程师处理")
        val order = server.state.orders.last()
        assertEquals(before + 1, server.state.orders.size)
        assertEquals(2, order.faultId)
        assertEquals(OrderState.WAIT_ACCEPT, order.state)
        assertEquals(1, order.images.size)
        assertEquals(listOf(1 to 1), order.goods.map { it.goodsId to it.num })
        assertEquals("客厅插座没电", order.remark)
    }

    @Test
    fun customerOrderListPaysCancelsAndRefreshesLive() {
        val quoted = order("accept", "depart", "arrive", "quote")
        val waiting = order()
        openOrders(StubServer.CUSTOMER_PHONE, "待付款")
        waitText(quoted.remark)
        // Pay: the payment stand-in answers unpaid, the order keeps waiting for payment.
        tap(quoted, "立即支付")
        waitText("需支付")
        compose.onAllNodes(hasText("立即支付") and isButton).onLast().performClick()
        await { ShadowToast.getTextOfLatestToast()?.contains("支付未完成") == true }
        assertEquals(OrderState.QUOTED, quoted.state)
        Espresso.pressBack()
        // Paid elsewhere: ECS_ORDER_UPDATE reloads the list and the order leaves 待付款.
        awaitSocketOf(StubServer.CUSTOMER_PHONE)
        server.markPaid(quoted.id)
        await { compose.onAllNodes(hasText(quoted.remark)).fetchSemanticsNodes().isEmpty() }
        // Cancel from the 待接单 tab.
        compose.onNodeWithText("待接单").performClick()
        waitText(waiting.remark)
        tap(waiting, "取消订单")
        compose.onNodeWithText("确认").performClick()
        await { waiting.state == OrderState.CANCELLED }
        await { compose.onAllNodes(hasText(waiting.remark)).fetchSemanticsNodes().isEmpty() }
    }

    /** Taps [name] on the card of [order], confirms, and waits for the stand-in to record [then]. */
    private fun act(order: Order, name: String, then: OrderState) {
        tap(order, name)
        compose.onNodeWithText("确认").performClick()
        await { order.state == then }
    }

    @Test
    fun electricianOrderListRunsTheJob() {
        System.setProperty("amap.location", "36.0671,120.3926")
        val fresh = order()
        val paid = order("accept", "depart", "arrive", "quote").also { server.markPaid(it.id) }
        openOrders(StubServer.ELECTRICIAN_PHONE, "待接单")
        // Distance from the device to the job, as AMap measures it.
        val metres = AMapUtils.calculateLineDistance(LatLng(36.0671, 120.3926), LatLng(fresh.address.lat, fresh.address.lng))
        waitText("(${metres.toInt()}m)")
        tap(fresh, "接单")
        compose.onNodeWithText("取消").performClick()
        assertEquals(OrderState.WAIT_ACCEPT, fresh.state)
        act(fresh, "接单", OrderState.ACCEPTED)
        assertEquals(server.state.user(StubServer.ELECTRICIAN_PHONE)!!.id, fresh.ecId)
        assertEquals(fresh.address.lat to fresh.address.lng, fresh.acceptAt)
        compose.onNodeWithText("服务中").performClick()
        act(fresh, "出发", OrderState.DEPARTED)
        act(fresh, "确认到达", OrderState.ARRIVED)
        assertEquals(36.0671 to 120.3926, fresh.arriveAt)
        tap(fresh, "报价")
        assertEquals(fresh.id.toString(), nextStarted(RepairQuoteActivity::class.java).getStringExtra("order_id"))
        act(paid, "开始维修", OrderState.REPAIRING)
        tap(paid, "完成维修")
        assertEquals(paid.id.toString(), nextStarted(RepairFinishActivity::class.java).getStringExtra("order_id"))
    }

    /** The electrician takes [order] one step ([method] with action params [params]) elsewhere, as the stand-in's seeding does. */
    private fun step(order: Order, method: String, params: String) = synchronized(server.state) {
        server.act(ApiCall(server, JsonObject(), null, ""), order, server.state.user(StubServer.ELECTRICIAN_PHONE)!!, method,
            JsonParser.parseString(params).asJsonObject)
    }

    /** Waits until the socket of [phone] is logged in at the stand-in, so that what happens elsewhere is pushed to it. */
    private fun awaitSocketOf(phone: String) = server.state.user(phone)!!.id.let { id -> await { server.sessions.any { it.userId == id } } }

    /** Where the map of [scenario]'s screen shows the marker labelled [label]. */
    private fun marker(scenario: ActivityScenario<Activity>, label: String): LatLng? {
        var at: LatLng? = null
        scenario.onActivity { a ->
            fun find(v: android.view.View): MapView? = v as? MapView ?: (v as? android.view.ViewGroup)?.let { g ->
                (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
            val overlays = AMap::class.java.getDeclaredField("overlays").apply { isAccessible = true }.get(find(a.window.decorView)!!.map)
            at = (overlays as List<*>).filterIsInstance<Marker>().firstOrNull { it.snippet == label }?.position
        }
        return at
    }

    @Test
    fun orderDetailShowsElectricianCallMediaAndActions() {
        val departed = order("accept", "depart")
        loginAs(StubServer.CUSTOMER_PHONE)
        val list = open(Intent(app, OrderActivity::class.java).putExtra(OrderActivity.EXTRA_SELECTED_KEY, "waiting"))
        waitText(departed.remark)
        compose.onNodeWithText(departed.remark).performClick()
        list.close()
        val detail = launchNext()
        waitText("订单编号")
        compose.onNodeWithText(departed.id.toString()).assertExists()
        compose.onNodeWithText("已出发").assertExists()
        // The map shows the electrician where the stand-in last has him.
        val ec = server.state.user(StubServer.ELECTRICIAN_PHONE)!!.location!!
        await { marker(detail, "电工实时位置") == LatLng(ec.lat, ec.lng) }
        compose.onNodeWithContentDescription("拨打电话").performClick()
        assertEquals("tel:${StubServer.ELECTRICIAN_PHONE}", shadowOf(app).nextStartedActivity.data.toString())
        compose.onNodeWithText("故障相关图片/视频/配件").performScrollTo().performClick()
        assertEquals(departed.id.toString(), nextStarted(RelatedMediaActivity::class.java).getStringExtra("order_id"))
        // The electrician arrives and quotes elsewhere: ECS_ORDER_UPDATE brings the new state and its buttons.
        awaitSocketOf(StubServer.CUSTOMER_PHONE)
        step(departed, "arrive", """{"lat": 36.0671, "lng": 120.3826}""")
        step(departed, "quote", """{"goods": [{"goods_id": 4, "goods_num": 2}]}""")
        waitText("已报价，待支付")
        compose.onNodeWithText("取消订单").performScrollTo().performClick()
        compose.onNodeWithText("确定").performClick()
        await { departed.state == OrderState.CANCELLED }
        waitText("已取消")
    }

    @Test
    fun repairQuoteNeedsACodePerDevice() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val arrived = order("accept", "depart", "arrive")
        loginAs(StubServer.ELECTRICIAN_PHONE)
        val quote = open(RepairQuoteActivity.createIntent(app, arrived.id.toString()))
        waitText(arrived.remark)
        // A smart meter from the shop: a device, so each unit needs its code.
        compose.onNodeWithContentDescription("添加配件").performScrollTo().performClick()
        val shopRequest = requested(quote)
        val shop = open(shopRequest.intent, forResult = true)
        waitText("五孔插座 10A")
        // The fifth category tab has no room left in the tab row: swipe the pages over to it.
        val pages = compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.HorizontalScrollAxisRange))
        repeat(4) { pages.performTouchInput { swipeLeft() } }
        waitText("智能电表 三相")
        compose.onAllNodes(hasText("+") and hasClickAction())[0].performSemanticsAction(SemanticsActions.OnClick)
        compose.onNodeWithText("保存").performClick()
        await { runCatching { shop.result }.isSuccess }
        reply(quote, shopRequest, shop.result.resultData)
        shop.close()
        waitText("此设备需要绑定，请完成配置")
        compose.onNodeWithText("+").performScrollTo().performClick()
        waitText("x 2")
        // The second code comes first, from the camera: a photo of its QR code.
        compose.onAllNodesWithContentDescription("扫码")[1].performClick()
        val shot = requested(quote)
        val qr = QRCodeWriter().encode("MTR-0002", BarcodeFormat.QR_CODE, 240, 240)
        val bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888)
        for (x in 0 until 240) for (y in 0 until 240) bitmap.setPixel(x, y, if (qr[x, y]) Color.BLACK else Color.WHITE)
        val photo = File(app.cacheDir, shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!.lastPathSegment!!)
        photo.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        reply(quote, shot, null)
        waitText("MTR-0002")
        // The form's own 提交 (it has no handler here) sits above the quote's; the quote's is the last.
        val submit = compose.onAllNodes(hasText("提交") and isButton).onLast()
        submit.performClick()
        await { ShadowToast.getTextOfLatestToast() == "请为 智能电表 三相 绑定设备码" }
        assertEquals(OrderState.ARRIVED, arrived.state)
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("MTR-0001")
        // A third unit's code goes when the quantity drops back to two
        compose.onNodeWithText("+").performScrollTo().performClick()
        waitText("x 3")
        compose.onAllNodes(hasSetTextAction())[2].performTextInput("MTR-0003")
        compose.onNodeWithText("-").performScrollTo().performClick()
        waitText("x 2")
        submit.performClick()
        await { arrived.state == OrderState.QUOTED }
        assertEquals(listOf(Triple(6, 2, "MTR-0001,MTR-0002")), arrived.goods.map { Triple(it.goodsId, it.num, it.uniqueIds) })
    }

    @Test
    fun faultReportRefusesPastTimeAndMissingMedia() {
        grantMedia()
        loginAs(StubServer.CUSTOMER_PHONE)
        open(Intent(app, FaultReportActivity::class.java))
        waitText("香港中路10号3单元502")
        pickFault()
        pickTime(-1)
        val before = server.state.orders.size
        compose.onNodeWithText("下一步").performClick()
        waitText("报修时间不能早于当前时间")
        waitText("故障拍照片/视频上传不能为空")
        assertTrue(compose.onAllNodes(hasText("确认下单")).fetchSemanticsNodes().isEmpty())
        assertEquals(before, server.state.orders.size)
    }

    @Test
    fun ratingSendsWhatTheCommentButtonNames() {
        val finished = order("accept", "depart", "arrive", "quote", "paid", "start", "finish")
        loginAs(StubServer.CUSTOMER_PHONE)
        open(Intent(app, OrderActivity::class.java).putExtra(OrderActivity.EXTRA_SELECTED_KEY, "no_comment"))
        tap(finished, "去评价")
        waitText("服务专业")
        compose.onNodeWithContentDescription("评分 4").performClick()
        compose.onNodeWithText("服务专业").performClick()
        compose.onNode(hasSetTextAction()).performTextInput("到得有点晚")
        compose.onNodeWithText("匿名提交").performClick()
        await { finished.state == OrderState.COMMENTED }
        assertEquals(Triple(4, listOf(2), "到得有点晚"), Triple(finished.commentStar, finished.commentItems, finished.commentRemark))
        // Only what a button names is sent: coordinates and goods stay home for a cancel, camelCase names count too.
        val extra = OrderActionUtils.OrderActionAdditionalParams(lat = 1.0, lng = 2.0, goods = listOf(OrderActionGoods(1, 1)), commentStar = 5)
        assertEquals(OrderActionsParams(order_id = 7), OrderActionUtils.createOrderActionParams("cancel", listOf("order_id"), 7, extra))
        assertEquals(OrderActionsParams(order_id = 7, comment_star = 5, comment_remark = ""),
            OrderActionUtils.createOrderActionParams("comment", listOf("order_id", "commentStar", "comment_remark"), 7, extra))
    }

    @Test
    fun commentOpensRatingOnAnOrderWithoutStatusTags() {
        val comment = ActionButtonData("去评价", "#FFFFFF", "#333333", "", "comment", listOf("order_id"))
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            OrderCard(OrderData(1, "插座无电", "", "", "￥0", "", emptyList(), emptyList(), listOf(comment)))
        }
        compose.onNodeWithText("去评价").performClick()
        waitText("服务专业")
    }
}
