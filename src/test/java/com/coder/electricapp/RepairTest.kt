/*
 * Drives whole screens under Robolectric against the in-process server: electricians finish
 * repairs with camera media, customers view repair and fault media, ride navigation plans from a
 * set device position, the repair assessment walks its steps and scans QR codes, and an approved
 * electrician's position is reported on a timer. Each test seeds `server.state` under its lock,
 * logs in, and opens or chains activities through `settled`, so first loads land on a laid-out
 * screen. Camera results are played by writing bytes into the file the screen asked for. The
 * device position comes from the `amap.location` system property, which every test's cleanup
 * clears.
 */
package com.coder.electricapp

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.amap.api.navi.AMapNavi
import com.coder.electricapp.activity.OrderDetailActivity
import com.coder.electricapp.activity.RepairAssessmentActivity
import com.coder.electricapp.activity.SettingsActivity
import com.coder.electricapp.components.form.media.MediaUtils
import com.coder.electricapp.utils.LocationUtils
import com.google.gson.JsonParser
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import stubs.server.Order
import stubs.server.OrderGoods
import stubs.server.OrderState
import stubs.server.State
import stubs.server.StubServer.Companion.CUSTOMER_PHONE
import stubs.server.StubServer.Companion.ELECTRICIAN_PHONE
import stubs.server.fmt
import stubs.server.now
import stubs.server.seedOrder
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.TimeUnit
import kotlin.math.abs

/** Repair finish, related media, ride navigation, repair assessment, location reporting and the distance text. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RepairTest : AppTest() {
    /**
     * Read on each use rather than cached, so it is the application context of the running test.
     */
    private val context: Context get() = ApplicationProvider.getApplicationContext()

    /**
     * Every scenario started through `open`, closed after each test, whether or not the test
     * closed it earlier.
     */
    private val opened = mutableListOf<ActivityScenario<Activity>>()

    /**
     * Clearing `amap.location` here keeps one test's device position, or its `none`, from reaching
     * the next test.
     */
    @After
    fun closeOpenedAndForgetDevicePosition() {
        opened.forEach { it.close() }
        System.clearProperty("amap.location")
    }

    private fun open(intent: Intent) = ActivityScenario.launch<Activity>(intent).also { opened += it }

    /** Waits for [condition], running the main looper (a frame's worth a round) meanwhile. */
    private fun waitFor(timeout: Long = 5000, condition: () -> Boolean) =
        compose.waitUntil(timeout) { ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS); condition() }

    /**
     * Matches whole text only; tests needing part of a text use `onNodeWithText` with `substring`
     * instead.
     */
    private fun waitForText(text: String) = waitFor { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /** A new order of the customer's, taken by the seeded electrician through [steps] the way the stand-in seeds its own. */
    private fun seededOrder(vararg steps: String): Order = synchronized(server.state) {
        // Builds the seed JSON by quoting each step, so `seededOrder("accept", "depart")` sends
        // `"steps": ["accept", "depart"]`, and `seededOrder()` sends `"steps": []`. The quote asks
        // for two of goods 5.
        server.seedOrder(JsonParser.parseString("""{"user": "$CUSTOMER_PHONE", "fault_id": 3, "remark": "卧室吸顶灯不亮",
            "steps": [${steps.joinToString { "\"$it\"" }}], "quote": [{"goods_id": 5, "goods_num": 2}]}""").asJsonObject)
        // Taken under the same lock as the seeding, so `last()` is the order just appended.
        server.state.orders.last()
    }

    /**
     * The names of files owned by that user. Tests compare its size before and after uploads to
     * know when those uploads reached the server.
     */
    private fun files(userPhone: String) = synchronized(server.state) {
        server.state.files.values.filter { it.userId == server.state.user(userPhone)!!.id }.map { it.name }
    }

    /**
     * Starts a screen with the stand-in held until the screen is first laid out. The test's recomposer resumes the screen's
     * loads on OkHttp threads, and a result that lands while the screen first composes would be lost.
     */
    private fun <T> settled(launch: () -> T): T = synchronized(server.state) { launch().also { compose.waitForIdle() } }

    private fun openOrderDetail(id: Int) =
        settled { open(Intent(context, OrderDetailActivity::class.java).putExtra("order_id", id.toString())) }

    /**
     * Grants exactly what `MediaUtils` lists, so the upload components open the camera without a
     * permission prompt.
     */
    private fun grantMedia() = shadowOf(context as Application).grantPermissions(*MediaUtils.getRequiredPermissions().toTypedArray())

    /** Plays the camera the screen opened (TakePicture / CaptureVideo): writes [bytes] into the file it asked for and answers OK. */
    private fun answerCamera(screen: ActivityScenario<Activity>, bytes: ByteArray) {
        // `nextStartedActivityForResult` consumes the intent it returns, so each round may drop a
        // started request. The loop stops only on one carrying `EXTRA_OUTPUT`, the camera request.
        var request: ShadowActivity.IntentForResult? = null
        waitFor {
            screen.onActivity { request = shadowOf(it).nextStartedActivityForResult }
            request?.intent?.hasExtra(MediaStore.EXTRA_OUTPUT) == true
        }
        // The app chose this output URI. The bytes go to a cache-dir file named by its last path
        // segment, where the screen then reads the capture.
        val uri = request!!.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
        File(context.cacheDir, uri.lastPathSegment!!).writeBytes(bytes)
        // No result data is sent: the result code alone reports success.
        screen.onActivity { shadowOf(it).receiveResult(request!!.intent, Activity.RESULT_OK, null) }
    }

    /** Adds media through the [tile]th "+" tile of the screen's upload components, from the camera ([source] 拍照 or 录像). */
    private fun takePhoto(screen: ActivityScenario<Activity>, tile: Int = 0, source: String = "拍照", bytes: ByteArray) {
        // The tile index counts add tiles across all upload components on the screen. On the
        // finish screen, 0 is the photo component and 1 is the video component.
        compose.onAllNodesWithContentDescription("添加图片/视频")[tile].performScrollTo().performClick()
        compose.onNodeWithText(source).performClick()
        answerCamera(screen, bytes)
    }

    /**
     * Matches a node whose content description list is exactly that one string.
     */
    private fun mediaTile(description: String) = SemanticsMatcher.expectValue(SemanticsProperties.ContentDescription, listOf(description))

    @Test
    fun repairFinishUploadsPhotoAndVideoThenViewShowsThem() {
        // These steps bring the order to a started repair, the state in which the detail offers
        // 完成维修.
        val order = seededOrder("accept", "depart", "arrive", "quote", "paid", "start")
        loginAs(ELECTRICIAN_PHONE)
        grantMedia()
        val ecDetail = openOrderDetail(order.id)
        waitForText("完成维修")
        compose.onNodeWithText("完成维修").performScrollTo().performClick()
        val finish = settled { launchNext() }
        ecDetail.close()
        waitForText("维修记录")
        // The baseline is taken before capturing, so the wait below counts exactly the three new
        // uploads.
        val before = files(ELECTRICIAN_PHONE).size
        takePhoto(finish, 0, "拍照", State.png("wrong-photo"))
        takePhoto(finish, 0, "拍照", State.png("repair-photo"))
        takePhoto(finish, 1, "录像", "repair video".toByteArray())
        waitFor { files(ELECTRICIAN_PHONE).size == before + 3 }
        Thread.sleep(300) // the file ids reach the screen just after the stand-in registers them
        // Deletes the first media tile, the wrong photo, so `finishImages` ends with a single id.
        compose.onAllNodesWithContentDescription("删除")[0].performScrollTo().performClick()
        compose.onNodeWithText("提交完成").performScrollTo().performClick()
        waitFor { order.state == OrderState.FINISHED }
        // The name ends in `.jpg` although PNG bytes were written, so the expected extension comes
        // from the app, not from the content.
        val photo = server.state.files[order.finishImages.single()]!!
        assertTrue(photo.name.endsWith(".jpg"))
        assertTrue(server.state.files[order.finishVideos.single()]!!.name.endsWith(".mp4"))
        // The finish screen closes itself once the server accepts the submission.
        waitFor { var done = false; finish.onActivity { done = it.isFinishing }; done }

        loginAs(CUSTOMER_PHONE)
        val detail = openOrderDetail(order.id)
        waitForText("维修相关图片/视频")
        compose.onNodeWithText("维修相关图片/视频").performScrollTo().performClick()
        settled { launchNext() }
        detail.close()
        // Waits until exactly one tile with that description is shown before opening it.
        waitFor { compose.onAllNodes(mediaTile("\b\b\b\b")).fetchSemanticsNodes().size == 1 }
        compose.onNode(mediaTile("")).performClick()
        waitForText("文件信息")
        compose.onNodeWithText(photo.name, substring = true).assertExists()
    }

    @Test
    fun relatedMediaShowsFaultPhotosVideosAndParts() {
        val order = synchronized(server.state) {
            val s = server.state
            val u = s.user(CUSTOMER_PHONE)!!
            // Each fault file is registered for the customer with its extension after the dot,
            // such as `png` for `socket.png`. Its object bytes are stored under the file's key, so
            // the viewer can load it.
            fun file(name: String) = s.addFile(u, name, name, name.substringAfter('.'), "fault/$name").also { s.objects[it.key] = State.png(it.key) }.id
            Order(s.nextId(), u.id, u.addresses[0], 2, "客厅插座没电", fmt(now()), listOf(file("socket.png")), listOf(file("socket.mp4")), 30, fmt(now()))
                .apply { goods = listOf(OrderGoods(1, 2, 18, null)) }.also { s.orders += it }
        }
        loginAs(CUSTOMER_PHONE)
        val detail = openOrderDetail(order.id)
        waitForText("故障相关图片/视频/配件")
        compose.onNodeWithText("故障相关图片/视频/配件").performScrollTo().performClick()
        settled { launchNext() }
        detail.close()
        waitForText("五孔插座 10A")
        compose.onNodeWithText("x 2").assertExists()
        compose.onNodeWithText("￥18").assertExists()
        compose.onNodeWithText("插座无电").assertExists()
        compose.onNodeWithText("客厅插座没电").assertExists()
        assertEquals(1, compose.onAllNodes(mediaTile("\b\b\b\b")).fetchSemanticsNodes().size)
        compose.onNode(mediaTile("")).performClick()
        waitForText("文件信息")
        compose.onNodeWithText("socket.png").assertExists()
    }

    @Test
    fun rideNavigationPlansRouteFromDeviceShowsOrderAndCancels() {
        val order = seededOrder()
        // Set before opening the screen, so the route is planned from 36.06, 120.37 rather than
        // from a default position.
        System.setProperty("amap.location", "36.0600,120.3700")
        loginAs(ELECTRICIAN_PHONE)
        openOrderDetail(order.id)
        waitForText("导航")
        compose.onNodeWithText("导航").performScrollTo().performClick()
        val navigation = settled { launchNext() }
        val navi = AMapNavi.getInstance(context)
        // Polls until some planned path ends at the order's latitude, since planning completes
        // asynchronously.
        waitFor { navi.naviPaths.values.any { abs(it.coordList.last().latitude - order.address.lat) < 1e-9 } }
        // `single()` also asserts that exactly one path was planned.
        val route = navi.naviPaths.values.single().coordList
        assertEquals(36.06, route.first().latitude, 1e-9)
        assertEquals(120.37, route.first().longitude, 1e-9)
        assertEquals(order.address.lng, route.last().longitude, 1e-9)

        compose.onNodeWithText("查看详情").performClick()
        waitForText("隐藏详情")
        waitForText(order.address.full)
        // The exit button is found among classic views in the window's decor view, not through the
        // Compose tree. Its click finishes the activity before the assertion.
        navigation.onActivity { a ->
            val exit = ArrayList<View>().also { a.window.decorView.findViewsWithText(it, "退出导航", View.FIND_VIEWS_WITH_TEXT) }
            exit.single().performClick()
            assertTrue(a.isFinishing)
        }
    }

    @Test
    fun repairAssessmentStepsUploadAndScanDeviceCode() {
        loginAs(ELECTRICIAN_PHONE)
        grantMedia()
        launchApp()
        compose.onNodeWithText("故障维修").performClick()
        val screen = settled { launchNext() }
        waitForText("维修评估中")
        val before = files(ELECTRICIAN_PHONE).size
        takePhoto(screen, bytes = State.png("fault-photo"))
        waitFor { files(ELECTRICIAN_PHONE).size == before + 1 }
        // The baseline total with the quoted part counted.
        compose.onNodeWithText("￥550.00").assertExists()
        // The part stays listed at zero, so its plus button brings the price back.
        val noWords = SemanticsMatcher.keyNotDefined(SemanticsProperties.Text) and SemanticsMatcher.keyNotDefined(SemanticsProperties.ContentDescription)
        compose.onNode(hasClickAction() and hasAnySibling(hasText("+")) and noWords).performScrollTo().performClick()
        compose.onNodeWithText("￥550.00").assertDoesNotExist()
        compose.onNodeWithText("+").performClick()
        compose.onNodeWithText("￥550.00").assertExists()

        // Submitting, re-editing, submitting again, then confirming and starting moves the screen
        // to the step where site photos are uploaded and codes scanned.
        compose.onNodeWithText("提交").performClick()
        compose.onNodeWithText("等待客户确认").assertExists()
        compose.onNodeWithText("重新编辑").performClick()
        compose.onNodeWithText("提交").performClick()
        compose.onNodeWithText("用户确认").performClick()
        compose.onNodeWithText("开始维修").performClick()
        waitForText("上传现场维修图片")
        // Each scan answers the camera with a QR PNG of the code, then confirms the result dialog.
        // The second scan is checked not to replace the first.
        for (code in listOf("869080075200999", "869080075201000")) {
            compose.onNodeWithContentDescription("扫码").performScrollTo().performClick()
            answerCamera(screen, qrCode(code))
            waitForText("扫码结果")
            compose.onNodeWithText("确定").performClick()
            waitForText(code)
        }
        compose.onNodeWithText("869080075200999").assertExists()
        compose.onNodeWithText("完成维修").performClick()
        waitForText("等待客户付款")
    }

    @Test
    fun scannerNeedsCameraAndRejectsPhotoWithoutCode() {
        loginAs(ELECTRICIAN_PHONE)
        val screen = settled { open(Intent(context, RepairAssessmentActivity::class.java)) }
        // These taps reach the scanning step without any server data.
        for (step in listOf("提交", "用户确认", "开始维修")) compose.onNodeWithText(step).performClick()
        compose.onNodeWithContentDescription("扫码").performScrollTo().performClick()
        compose.waitForIdle()
        // The permission request is answered on the activity itself, as the system would after a
        // denial.
        screen.onActivity { a ->
            val request = shadowOf(a).lastRequestedPermission
            assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
            a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        }
        waitFor { ShadowToast.showedToast("需要相机权限才能扫码") }

        shadowOf(context as Application).grantPermissions(Manifest.permission.CAMERA)
        compose.onNodeWithContentDescription("扫码").performClick()
        // A PNG without any barcode must give the hint toast and no result dialog.
        answerCamera(screen, State.png("no-code"))
        waitFor { ShadowToast.showedToast("未识别到条码，请重新扫描") }
        compose.onNodeWithText("扫码结果").assertDoesNotExist()
    }

    /** A PNG of a QR code holding [text], made with ZXing's writer. */
    private fun qrCode(text: String): ByteArray {
        // A 240×240 bit matrix, drawn one pixel per module position: black where the bit is set,
        // white elsewhere. The quality argument has no effect for PNG.
        val matrix = MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240)
        val bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888)
        for (x in 0 until 240) for (y in 0 until 240) bitmap.setPixel(x, y, if (matrix[x, y]) Color.BLACK else Color.WHITE)
        return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
    }

    @Test
    fun approvedElectricianPositionIsReportedOnTimerUntilLogout() {
        // The timer is shortened to 1 so reports come within the waits below. The `finally` block
        // sets it back to 10, even when an assertion fails.
        val settings = server.state.data.getAsJsonObject("settings")
        settings.addProperty("sync_location_timer", 1)
        System.setProperty("amap.location", "36.0700,120.3900")
        // Counts only reports at the exact position set below, so reports from other positions are
        // ignored.
        fun reports() = synchronized(server.state) { server.state.locations.filter { it.lat == 36.07 && it.lng == 120.39 }.size }
        try {
            loginAs(CUSTOMER_PHONE)
            launchApp()
            // About two seconds of idling while a customer is logged in must produce no report.
            repeat(20) { Thread.sleep(100); ShadowLooper.idleMainLooper() }
            assertEquals(0, reports())

            loginAs(ELECTRICIAN_PHONE)
            // At least two reports prove the timer repeats rather than firing once.
            waitFor(6000) { reports() >= 2 }
            assertEquals(server.state.user(ELECTRICIAN_PHONE)!!.id, server.state.locations.last().userId)

            open(Intent(context, SettingsActivity::class.java))
            compose.onNodeWithText("退出登录").performClick()
            // A short settle lets a report already in flight arrive before the count is taken.
            // Then 2.5 seconds more must add none.
            repeat(5) { Thread.sleep(100); ShadowLooper.idleMainLooper() }
            val atLogout = reports()
            repeat(25) { Thread.sleep(100); ShadowLooper.idleMainLooper() }
            assertEquals(atLogout, reports())
        } finally {
            settings.addProperty("sync_location_timer", 10)
        }
    }

    @OptIn(DelicateCoroutinesApi::class)
    private fun distanceTo(lat: Double, lng: Double): String {
        // Runs off the main thread while `waitFor` keeps idling the main looper, so work the call
        // posts to it can proceed. `runBlocking` then only collects the finished value.
        val text = GlobalScope.async(Dispatchers.Default) { LocationUtils.calculateDistanceToTarget(context, lat, lng) }
        waitFor { text.isCompleted }
        return runBlocking { text.await() }
    }

    @Test
    fun distanceTextIsMetresUnderOneKilometreElseKilometres() {
        System.setProperty("amap.location", "36.0000,120.0000")
        // One degree of latitude is about 111.2 km. So 0.0045° is about 500 m, and 0.00899° is
        // about 999.6 m, which the test expects as `999m`.
        assertEquals("500m", distanceTo(36.0045, 120.0))
        assertEquals("999m", distanceTo(36.00899, 120.0))
        // 0.009° is about 1000.8 m, just past a kilometre, so the text switches to one decimal of
        // kilometres. 0.1° is about 11.12 km, giving `11.1km`.
        assertEquals("1.0km", distanceTo(36.009, 120.0))
        assertEquals("11.1km", distanceTo(36.1, 120.0))
        // With no usable device position, the call must fall back to the unknown-distance text.
        System.setProperty("amap.location", "none")
        assertEquals("距离未知", distanceTo(36.1, 120.0))
    }
}
