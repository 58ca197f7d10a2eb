package com.coder.electricapp

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ClipData
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.printToString
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.amap.api.maps.model.LatLng
import com.coder.electricapp.activity.ElectricianEntryActivity
import com.coder.electricapp.activity.EnterpriseSettlementActivity
import com.coder.electricapp.activity.MyAddressActivity
import com.coder.electricapp.api.model.ChargeType
import com.coder.electricapp.components.form.AddressParser
import com.coder.electricapp.components.form.CandidateAddress
import com.coder.electricapp.components.form.FormConfig
import com.coder.electricapp.components.form.FormField
import com.coder.electricapp.components.form.FormFieldType
import com.coder.electricapp.components.form.FormSection
import com.coder.electricapp.components.form.FormValidation
import com.coder.electricapp.components.form.MapLocation
import com.coder.electricapp.components.selection.AddressInfo
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import stubs.server.Address
import stubs.server.State
import stubs.server.User

/**
 * Jobs 7–13 (real-name verification, messages, service, feedback, addresses, electrician, enterprise) and the form
 * rules under them. A phone-sized screen, so the map picker, its candidates and the form's bottom bar don't overlap.
 */
@Config(qualifiers = "w400dp-h860dp")
class ProfileTest : AppTest() {
    private val context: Application get() = ApplicationProvider.getApplicationContext()
    private var picked = 0

    /** Logs a new user in (phone 1361000xxxx of this file's own) and returns the stand-in's record of it. */
    private fun newUser(n: Int): User {
        val phone = "1361000%04d".format(n)
        loginAs(phone)
        return synchronized(server.state) { server.state.user(phone)!! }
    }

    private fun <A : Activity> activityOf(scenario: ActivityScenario<A>): A {
        var activity: A? = null
        scenario.onActivity { activity = it }
        return activity!!
    }

    private fun waitFor(timeout: Long = 8000, condition: () -> Boolean) = try { compose.waitUntil(timeout) {
        ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS); condition()
    } } catch (e: Throwable) {
        println("=== DUMP")
        val d = androidx.compose.ui.platform.AndroidUiDispatcher.Main[kotlin.coroutines.ContinuationInterceptor]!!
        d.javaClass.declaredFields.forEach { it.isAccessible = true; println("${it.name}=${it.get(d)}") }
        println("snapshot pending=" + androidx.compose.runtime.snapshots.Snapshot.current.hasPendingChanges())
        compose.onAllNodes(androidx.compose.ui.test.isRoot()).fetchSemanticsNodes().forEachIndexed { i, _ -> println(compose.onAllNodes(androidx.compose.ui.test.isRoot())[i].printToString(100)) }
        throw e
    }

    private fun waitForText(text: String, substring: Boolean = false) =
        waitFor { compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

    private fun waitForToast(text: String) = waitFor { ShadowToast.getTextOfLatestToast() == text }

    private fun click(text: String) = compose.onNodeWithText(text).apply {
        try { performScrollTo() } catch (e: AssertionError) { /* not in a scrolling container */ }
    }.performClick()

    /** The text field showing [text] (its value, or its placeholder while empty). */
    private fun field(text: String): SemanticsNodeInteraction =
        compose.onNode(hasSetTextAction() and (hasText(text) or hasAnyDescendant(hasText(text))))

    /** From the main screen through 我的 to the personal centre, then into the hot service [item]. */
    private fun openFromPersonalCenter(item: String): ActivityScenario<Activity> {
        val main = launchApp()
        compose.onNodeWithText("我的").performClick()
        launchNext()
        main.close()
        waitForText(item)
        click(item)
        return launchNext()
    }

    /**
     * Picks [count] new PNG pictures from the gallery for the media field of [activity] whose add
     * tile is the [tile]th, and waits until the stand-in storage has them and syncOssFile has
     * registered them.
     */
    private fun pickPictures(activity: Activity, count: Int, tile: Int = 0) {
        val files = server.state.files.size
        compose.onAllNodesWithContentDescription("添加图片/视频")[tile].performScrollTo().performClick()
        compose.onNodeWithText("从相册选择").performClick()
        compose.waitForIdle()
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        val uris = List(count) {
            val name = "pick${picked++}.png"
            Uri.fromFile(File(context.cacheDir, name).apply { writeBytes(State.png(name)) })
        }
        val data = Intent().apply {
            clipData = ClipData.newRawUri(null, uris[0]).also { clip -> uris.drop(1).forEach { clip.addItem(ClipData.Item(it)) } }
        }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data)
        waitFor(15000) { synchronized(server.state) { server.state.files.size } >= files + count }
        Thread.sleep(500)
        compose.waitForIdle()
    }

    /** Waits until the app has started [cls] and launches it as the system would. */
    private fun launchStarted(cls: Class<*>): ActivityScenario<Activity> {
        var intent: Intent? = null
        waitFor {
            intent = generateSequence { shadowOf(context).nextStartedActivity }.firstOrNull { it.component?.className == cls.name }
            intent != null
        }
        return ActivityScenario.launch<Activity>(intent!!).also { compose.waitForIdle() }
    }

    /** Opens the for-result screen [activity] started last, lets [act] finish it, and hands its result back. */
    private fun forResult(activity: Activity, act: (Activity) -> Unit) {
        val request = shadowOf(activity).nextStartedActivityForResult
        val scenario = ActivityScenario.launchActivityForResult<Activity>(request.intent)
        compose.waitForIdle()
        act(activityOf(scenario))
        waitFor { activityOf(scenario).isFinishing }
        shadowOf(activity).receiveResult(request.intent, scenario.result.resultCode, scenario.result.resultData)
        scenario.close()
        compose.waitForIdle()
    }

    /** Chooses [item] in the wheel sheet the form opened for [label] and confirms. */
    private fun choose(label: String, item: String? = null) {
        click(label)
        if (item != null) waitForText(item).also { click(item) }
        compose.waitForIdle()
        compose.onAllNodesWithText("确定").onLast().performClick()
        compose.waitForIdle()
    }

    private fun grantMedia() = shadowOf(context).grantPermissions(
        Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO
    )

    @Test
    fun messagesByTypePagedOpenMarksReadAndMarkAllRead() {
        val user = newUser(8)
        synchronized(server.state) {
            repeat(12) { server.state.notify(user, if (it % 3 == 0) "EC_APPLY" else "KYC", "通知$it", "<p>内容$it</p>") }
        }
        openFromPersonalCenter("消息通知")
        for (tab in listOf("全部", "实名认证", "企业认证", "电工认证")) waitForText(tab)
        // Paged: the newest ten first, the rest when scrolled to the end
        waitForText("通知11")
        compose.onNodeWithText("通知1").assertDoesNotExist()
        val list = compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange) and
            hasScrollToNodeAction() and hasAnyDescendant(hasText("通知", substring = true)))
        list.performScrollToNode(hasText("通知2"))
        waitFor { runCatching { list.performScrollToNode(hasText("通知0")) }.isSuccess }
        // Opening one shows it and marks it read
        list.performScrollToNode(hasText("通知5"))
        compose.onNodeWithText("通知5").performClick()
        waitForText("内容5")
        waitFor { synchronized(server.state) { user.notices.first { it.title == "通知5" }.readAt != null } }
        compose.onNodeWithContentDescription("关闭").performClick()
        // A type's tab lists only that type
        click("电工认证")
        waitFor { compose.onAllNodesWithText("通知9").fetchSemanticsNodes().isNotEmpty() &&
            compose.onAllNodesWithText("通知10").fetchSemanticsNodes().isEmpty() }
        // Mark all read: every notice is read and the list reloads (a notice that came meanwhile shows)
        synchronized(server.state) { server.state.notify(user, "EC_APPLY", "新通知", "<p>新</p>") }
        compose.onNodeWithContentDescription("全部已读").performClick()
        waitFor { runCatching { list.performScrollToNode(hasText("新通知")) }.isSuccess }
        assertTrue(synchronized(server.state) { user.notices.all { it.readAt != null } })
    }





    /** Fills the certificate form's choices (types from the stand-in) and its four dates (today). */
    private fun fillCertificate() {
        waitForText("完善电工信息")
        waitForText("陈刚")
        click("男")
        choose("作业类别 *", "低压电工")
        waitForText("低压配电维修")
        click("低压配电维修")
        click("照明线路安装")
        for (date in listOf("初领日期 *", "应复审日期 *", "生效时间 *", "过期时间 *")) choose(date)
    }



    @Test
    fun formValidationRules() {
        fun errors(fields: List<FormField>, data: Map<String, Any>, initial: Map<String, Any> = emptyMap(), addressForm: Boolean = false): Map<String, String> {
            val errors = mutableStateMapOf<String, String>()
            FormValidation.validateForm(FormConfig("表单", listOf(FormSection(fields = fields)), initialData = initial),
                mutableStateMapOf<String, Any>().apply { putAll(data) }, errors, addressForm)
            return errors.toMap()
        }
        val name = FormField("name", FormFieldType.TEXT_INPUT, "收货人", isRequired = true,
            validation = { if (it.length > 4) "收货人太长" else null })
        val map = FormField("mapAddress", FormFieldType.MAP_ADDRESS_PICKER, "位置选择", isRequired = true)
        val photo = FormField("image", FormFieldType.MEDIA_UPLOAD, "营业执照", isRequired = true)
        val flag = FormField("isDefault", FormFieldType.BOOLEAN_CHOICE, "设为默认地址", isRequired = true)
        val fields = listOf(name, map, photo, flag)
        // Blank text, no location and no uploaded file: one message each; an unset boolean is a value
        assertEquals(mapOf("name" to "收货人不能为空", "mapAddress" to "位置选择不能为空", "image" to "营业执照不能为空"),
            errors(fields, mapOf("name" to "  ")))
        // Filled: a location from the initial data and a synced file id count; the field's own rule still runs
        val location = MapLocation(36.0, 120.0)
        assertEquals(mapOf("name" to "收货人太长"), errors(fields, mapOf("name" to "王小二三四", "image_file_ids" to "1001"),
            initial = mapOf("mapAddress_location" to location)))
        assertEquals(emptyMap<String, String>(), errors(fields, mapOf("name" to "王磊", "image" to "1001", "mapAddress_location" to location)))
        // The address form's map button needs a location too
        assertEquals(mapOf("mapAddress" to "位置选择不能为空"), errors(listOf(map.copy(isRequired = false)), emptyMap(), addressForm = true))
        // A charge type whose id is 0 is not a valid choice
        val charge = FormField("charge_type", FormFieldType.DROPDOWN, "职务", isRequired = true)
        val types = listOf(ChargeType(0, "请选择"), ChargeType(2, "总经理"))
        assertEquals(mapOf("charge_type" to "请选择有效的职务"), errors(listOf(charge), mapOf("charge_type" to "请选择", "_chargeTypes" to types)))
        assertEquals(emptyMap<String, String>(), errors(listOf(charge), mapOf("charge_type" to "总经理", "_chargeTypes" to types)))
    }

    @Test
    fun addressParserRules() {
        fun parse(name: String, address: String, province: String = "", city: String = "", area: String = "") =
            AddressParser.parseAddressFromCandidate(CandidateAddress("1", name, address, LatLng(36.304, 120.4975), "315m", province, city, area))
        // A POI: region from its fields, detail = address and name without the region
        val poi = parse("傅家埠社区", "山东省青岛市城阳区正阳东路", "山东省", "青岛市", "城阳区")
        assertEquals(AddressInfo("山东省", "", "青岛市", "", "城阳区", ""), poi["address"])
        assertEquals("正阳东路 傅家埠社区", poi["detailAddress"])
        assertEquals(MapLocation(36.304, 120.4975, "山东省青岛市城阳区正阳东路"), poi["location"])
        // No district: 市南区; a name equal to the address part shows once
        val noArea = parse("香港中路", "山东省青岛市香港中路", "山东省", "青岛市")
        assertEquals("市南区", (noArea["address"] as AddressInfo).area)
        assertEquals("香港中路", noArea["detailAddress"])
        // Without POI region fields the region is read from the address text, part after part
        val text = parse("江苏省南京市玄武区中山路1号大厦", "江苏省南京市玄武区中山路1号")
        assertEquals(AddressInfo("江苏省", "", "南京市", "", "玄武区", ""), text["address"])
        assertEquals("中山路1号大厦", text["detailAddress"])
        val qingdao = parse("五四广场", "山东省青岛市市南区东海西路")
        assertEquals(AddressInfo("山东省", "", "青岛市", "", "市南区", ""), qingdao["address"])
        // Nothing recognisable: Qingdao's defaults
        assertEquals(AddressInfo("山东省", "", "青岛市", "", "市南区", ""), parse("某地", "")["address"])
    }
}
