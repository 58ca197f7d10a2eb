package com.coder.electricapp

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ClipData
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.semantics.SemanticsActions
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
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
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
import com.coder.electricapp.components.selection.ChinaAddressDataManager
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.Dispatchers
import org.junit.After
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
 * Real-name verification, messages, service, feedback, addresses, electrician, enterprise and the form
 * rules under them. A phone-sized screen, so the map picker, its candidates and the form's bottom bar don't overlap.
 */
@Config(qualifiers = "w400dp-h860dp")
class ProfileTest : AppTest() {
    /** The screens' coroutines go on in the main thread after network calls, as on a phone. */
    override val effectContext get() = Dispatchers.Main
    private val context: Application get() = ApplicationProvider.getApplicationContext()
    private var picked = 0
    private val launched = mutableListOf<ActivityScenario<*>>()

    /** Closes the screens this file launched itself (AppTest closes those of launchNext). */
    @After
    fun closeLaunched() = launched.forEach { it.close() }

    /** Logs a new user in (phone 1361000xxxx of this file's own) and returns the stand-in's record of it. */
    private fun newUser(n: Int): User {
        val phone = "1361000%04d".format(n)
        loginAs(phone)
        return synchronized(server.state) { server.state.user(phone)!! }
    }

    /**
     * Launches a screen with the stand-in held, so its first results (written from OkHttp's thread under the test
     * rule) land on a laid-out screen rather than during its Scaffold's first measure, where they are lost.
     */
    private fun <T> settled(launch: () -> T): T = synchronized(server.state) { launch().also { compose.waitForIdle() } }

    private fun next() = settled { launchNext() }

    private fun <A : Activity> activityOf(scenario: ActivityScenario<A>): A {
        var activity: A? = null
        scenario.onActivity { activity = it }
        return activity!!
    }

    private fun waitFor(timeout: Long = 8000, condition: () -> Boolean) = compose.waitUntil(timeout) {
        ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS); Snapshot.sendApplyNotifications(); condition()
    }

    private fun waitForText(text: String, substring: Boolean = false) =
        waitFor { compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

    private fun waitForToast(text: String) = waitFor { ShadowToast.getTextOfLatestToast() == text }

    /** Clicks through the node's click action (under the standard dispatcher, scrolling a node into view never ends). */
    private fun SemanticsNodeInteraction.tap() = performSemanticsAction(SemanticsActions.OnClick)

    private fun click(text: String) = compose.onNodeWithText(text).tap()

    /** The text field showing [text] (its value, or its placeholder while empty). */
    private fun field(text: String): SemanticsNodeInteraction =
        compose.onNode(hasSetTextAction() and (hasText(text) or hasAnyDescendant(hasText(text))))

    /** From the main screen through 我的 to the personal centre, then into the hot service [item]. */
    private fun openFromPersonalCenter(item: String): ActivityScenario<Activity> {
        val main = launchApp()
        compose.onNodeWithText("我的").tap()
        next()
        main.close()
        waitForText(item)
        click(item)
        return next()
    }

    /**
     * Picks [count] new PNG pictures from the gallery for the media field of [activity] whose add
     * tile is the [tile]th, and waits until the stand-in storage has the [kept] ones the field keeps
     * and syncOssFile has registered them.
     */
    private fun pickPictures(activity: Activity, count: Int, tile: Int = 0, kept: Int = count) {
        val files = server.state.files.size
        compose.onAllNodesWithContentDescription("添加图片/视频")[tile].tap()
        compose.onNodeWithText("从相册选择").tap()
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
        waitFor(15000) { synchronized(server.state) { server.state.files.size } >= files + kept }
        Thread.sleep(500) // the synced file ids reach the form just after the stand-in registers them
        compose.waitForIdle()
    }

    /** Waits until the app has started [cls] and launches it as the system would. */
    private fun launchStarted(cls: Class<*>): ActivityScenario<Activity> {
        var intent: Intent? = null
        waitFor {
            intent = generateSequence { shadowOf(context).nextStartedActivity }.firstOrNull { it.component?.className == cls.name }
            intent != null
        }
        return settled { ActivityScenario.launch<Activity>(intent!!) }.also { launched += it }
    }

    /** Opens the for-result screen [activity] started last, lets [act] finish it, and hands its result back. */
    private fun forResult(activity: Activity, act: (Activity) -> Unit) {
        val request = shadowOf(activity).nextStartedActivityForResult
        val scenario = settled { ActivityScenario.launchActivityForResult<Activity>(request.intent) }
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
        compose.onAllNodesWithText("确定").onLast().tap()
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
        compose.onNodeWithText("通知5").tap()
        waitForText("内容5")
        waitFor { synchronized(server.state) { user.notices.first { it.title == "通知5" }.readAt != null } }
        compose.onNodeWithContentDescription("关闭").tap()
        // A type's tab lists only that type
        click("电工认证")
        waitFor { compose.onAllNodesWithText("通知9").fetchSemanticsNodes().isNotEmpty() &&
            compose.onAllNodesWithText("通知10").fetchSemanticsNodes().isEmpty() }
        // Mark all read: every notice is read and the list reloads (a notice that came meanwhile shows)
        synchronized(server.state) { server.state.notify(user, "EC_APPLY", "新通知", "<p>新</p>") }
        compose.onNodeWithContentDescription("全部已读").tap()
        waitFor { runCatching { list.performScrollToNode(hasText("新通知")) }.isSuccess }
        assertTrue(synchronized(server.state) { user.notices.all { it.readAt != null } })
    }

    /** Pages that fit on the screen keep loading, without a scroll, until the last one. */
    @Test
    @Config(qualifiers = "w400dp-h4000dp")
    fun messagesThatFitTheScreenLoadEveryPage() {
        val user = newUser(15)
        synchronized(server.state) { repeat(25) { server.state.notify(user, "KYC", "通知$it", "<p>内容$it</p>") } }
        openFromPersonalCenter("消息通知")
        waitForText("通知0")
    }

    @Test
    fun customerServiceArticlesAndCall() {
        newUser(9)
        val scenario = openFromPersonalCenter("客服中心")
        val activity = activityOf(scenario)
        waitForText("账户与登录")
        compose.onNodeWithText("如何登录").assertDoesNotExist()
        click("账户与登录")
        click("如何登录")
        waitForText("输入手机号，获取验证码后填写即可登录", substring = true)
        compose.onNodeWithContentDescription("关闭").tap()
        // Call: denied permission gives a hint and no call
        click("联系我们")
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CALL_PHONE), request.requestedPermissions.toList())
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        waitForToast("需要拨号权限才能联系客服")
        assertTrue(generateSequence { shadowOf(context).nextStartedActivity }.none { it.action == Intent.ACTION_CALL })
        // Granted: the service number is dialled
        shadowOf(context).grantPermissions(Manifest.permission.CALL_PHONE)
        click("联系我们")
        val call = shadowOf(context).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel:4008009527", call.data.toString())
    }

    @Test
    fun feedbackWithUpToThreePictures() {
        val user = newUser(10)
        grantMedia()
        val activity = activityOf(openFromPersonalCenter("意见反馈"))
        waitForText("留下您宝贵的意见或建议")
        val submit = compose.onNode(hasText("提交") and hasClickAction())
        submit.assertIsNotEnabled()
        field("请输入您的意见或建议...").performTextInput("   ")
        submit.assertIsNotEnabled()
        field("   ").performTextReplacement("插座经常跳闸")
        submit.assertIsEnabled()
        // Four picked, three kept and uploaded; the add tile goes away
        val files = server.state.files.size
        pickPictures(activity, 4, kept = 3)
        compose.onNodeWithContentDescription("添加图片/视频").assertDoesNotExist()
        submit.tap()
        waitForText("感谢您的宝贵意见，我们会认真考虑您的建议")
        assertEquals(files + 3, synchronized(server.state) { server.state.files.size })
        val feedback = synchronized(server.state) { server.state.feedback.last() }
        assertEquals(user.id, feedback.userId)
        assertEquals("插座经常跳闸", feedback.content)
        assertEquals(3, feedback.images.distinct().size)
        click("确定")
        waitFor { activity.isFinishing }
    }

    /** Media permissions refused before: the explanation shows, and 取消 closes it. */
    @Test
    fun mediaPermissionExplanationCloses() {
        newUser(14)
        for (permission in listOf(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)) {
            shadowOf(context.packageManager).setShouldShowRequestPermissionRationale(permission, true)
        }
        openFromPersonalCenter("意见反馈")
        waitForText("需要权限")
        click("取消")
        compose.waitForIdle()
        assertEquals(0, compose.onAllNodesWithText("需要权限").fetchSemanticsNodes().size)
    }

    @Test
    fun realNameVerificationSubmitAndReEditAfterRejection() {
        val user = newUser(7)
        grantMedia()
        val main = launchApp()
        compose.onNodeWithText("我的").tap()
        next()
        main.close()
        waitFor { compose.onAllNodesWithContentDescription("设置").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("设置").tap()
        next()
        click("实名认证")
        var kyc = next()
        waitForText("提交认证")
        field("请输入真实姓名").performTextInput("刘洋")
        field("请输入身份证号码").performTextInput("37020219950505123x")
        pickPictures(activityOf(kyc), 1)
        pickPictures(activityOf(kyc), 1)
        click("提交认证")
        waitForText("认证提交成功")
        val first = synchronized(server.state) { user.kyc!! }
        assertEquals(listOf("刘洋", "37020219950505123X", 0), listOf(first.s("id_card_name"), first.s("id_card_number"), first.status))
        val images = listOf(first.s("id_front_image"), first.s("id_back_image"))
        assertEquals(2, images.distinct().size)
        click("确定")
        waitForText("身份认证 - 审核中")
        // Rejected: the reason shows; re-edit keeps the photos and sends the corrected name
        server.review(user.phone, "KYC", false, "姓名与证件不符")
        kyc.close()
        click("实名认证")
        kyc = next()
        waitForText("身份认证 - 审核拒绝")
        waitForText("姓名与证件不符")
        click("重新编辑")
        waitForText("重新申请")
        field("刘洋").performTextReplacement("刘阳")
        click("重新申请")
        waitForText("认证提交成功")
        val second = synchronized(server.state) { user.kyc!! }
        assertEquals(listOf("刘阳", 0), listOf(second.s("id_card_name"), second.status))
        assertEquals(images, listOf(second.s("id_front_image"), second.s("id_back_image")))
    }

    @Test
    fun addressesListPickAddEditDelete() {
        val user = newUser(11)
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val home = synchronized(server.state) {
            Address(server.state.nextId(), user.id, "周婷", "13912345678", "山东省", "青岛市", "市南区", "香港中路10号", 1, 36.0671, 120.3826)
                .also { user.addresses += it }
        }
        val list = openFromPersonalCenter("我的地址")
        waitForText("山东省 青岛市 市南区 香港中路10号", substring = true)
        // Add: the map picker's candidate fills region, detail and location; the region picker changes the district
        click("添加地址")
        val add = next()
        waitForText("傅家埠社区")
        compose.onNodeWithText("傅家埠社区").tap()
        waitForText("山东省 青岛市 城阳区")
        field("请输入收货人姓名").performTextInput("王磊")
        field("请输入手机号码").performTextInput("12812345678")
        field("正阳东路 傅家埠社区").performTextReplacement("")
        click("添加")
        waitForText("请输入正确的手机号码")
        waitForText("详细地址不能为空")
        field("12812345678").performTextReplacement("13912340000")
        field("请输入详细地址（街道、门牌号等）").performTextInput("正阳东路88号")
        // The picker's region table, read once as the app's first opening does; under the test rule the picker's own
        // first read would finish on an IO thread in the middle of its window's first composition.
        runBlocking { ChinaAddressDataManager.loadAddressData(context) }
        choose("山东省 青岛市 城阳区", "崂山区")
        waitForText("山东省 青岛市 崂山区")
        click("添加")
        waitForToast("地址添加成功")
        waitFor { activityOf(add).isFinishing }
        add.close()
        val added = synchronized(server.state) { user.addresses.single { it.name == "王磊" } }
        assertEquals(listOf("13912340000", "山东省", "青岛市", "崂山区", "正阳东路88号", 0),
            listOf(added.phone, added.province, added.city, added.area, added.address, added.default))
        assertEquals(36.3040, added.lat, 1e-6)
        assertEquals(120.4975, added.lng, 1e-6)
        // Back on the list it reloads; edit the new one
        list.moveToState(Lifecycle.State.STARTED)
        list.moveToState(Lifecycle.State.RESUMED)
        waitForText("正阳东路88号", substring = true)
        click("王磊")
        val edit = next()
        waitForText("编辑地址")
        field("正阳东路88号").performTextReplacement("正阳东路99号")
        click("是")
        click("保存")
        waitForToast("地址编辑成功")
        assertEquals(listOf("正阳东路99号", 1, 0), synchronized(server.state) { listOf(added.address, added.default, home.default) })
        edit.close()
        // Delete it from its editor
        click("王磊")
        next()
        waitForText("编辑地址")
        compose.onNodeWithContentDescription("删除地址").tap()
        click("确定删除")
        waitForToast("地址删除成功")
        assertEquals(listOf(home.id), synchronized(server.state) { user.addresses.map { it.id } })
        // Selection mode (as the fault report opens it): a tap returns the address id
        list.close()
        val pick = settled {
            ActivityScenario.launchActivityForResult<MyAddressActivity>(
                Intent(context, MyAddressActivity::class.java).putExtra("selection_mode", true).putExtra("selected_index", 0)
            )
        }.also { launched += it }
        waitForText("选择地址")
        waitForText("香港中路10号", substring = true)
        compose.onAllNodesWithText("周婷").onLast().tap()
        waitFor { activityOf(pick).isFinishing }
        assertEquals(Activity.RESULT_OK, pick.result.resultCode)
        assertEquals(home.id, pick.result.resultData.getIntExtra("selected_index", 0))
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
    fun electricianApplySubmitAndReEditAfterRejection() {
        val user = newUser(12)
        synchronized(server.state) {
            user.kyc = stubs.server.Application(server.state.nextId(), mapOf("id_card_name" to "陈刚", "id_card_number" to "370202198001011111"), 1, null, "")
        }
        grantMedia()
        val main = launchApp()
        click("电工入职")
        var entry = launchStarted(ElectricianEntryActivity::class.java)
        main.close()
        waitForText("电工信息还未完善，请完善后进行提交")
        compose.onNode(hasText("请先完善电工证信息") and hasClickAction()).assertIsNotEnabled()
        click("点击完善电工证信息")
        forResult(activityOf(entry)) { cert ->
            fillCertificate()
            click("完成")
            waitForText("签发机关不能为空")
            waitForText("正面照片不能为空")
            field("请输入签发机关").performTextInput("青岛市应急管理局")
            pickPictures(cert, 1)
            pickPictures(cert, 1)
            click("完成")
        }
        waitForText("电工证信息已完善 ✓")
        click("提交")
        waitForText("申请提交成功")
        val first = synchronized(server.state) { user.ec!! }
        val today = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault()).format(java.util.Date())
        assertEquals(listOf("male", "LV", listOf("LV01", "LV02"), today, "青岛市应急管理局", 0),
            listOf(first.s("gender"), first.s("type_main_code"), first.fields["type_child_code"], first.s("valid_end_date"), first.s("office"), first.status))
        val images = listOf(first.s("id_front_image"), first.s("id_back_image"))
        assertEquals(2, images.distinct().size)
        click("确定")
        waitForText("电工证信息 - 审核中")
        // Rejected: the reason shows; re-edit opens the certificate filled in, and it is sent again
        server.review(user.phone, "EC_APPLY", false, "证件照片不清晰")
        synchronized(server.state) { user.ec!!.status = -1 } // the detail may report a rejection as -1 as well as 2
        entry.close()
        entry = settled { ActivityScenario.launch<Activity>(Intent(context, ElectricianEntryActivity::class.java)) }.also { launched += it }
        waitForText("审核拒绝理由：证件照片不清晰")
        click("审核拒绝理由：证件照片不清晰")
        waitForText("电工证信息 - 重新编辑")
        click("电工证信息 - 重新编辑")
        forResult(activityOf(entry)) {
            waitForText("青岛市应急管理局")
            field("青岛市应急管理局").performTextReplacement("青岛市市场监管局")
            click("完成")
        }
        click("重新提交")
        waitForText("申请提交成功")
        val second = synchronized(server.state) { user.ec!! }
        assertEquals(listOf("青岛市市场监管局", "LV", 0), listOf(second.s("office"), second.s("type_main_code"), second.status))
        assertEquals(images, listOf(second.s("id_front_image"), second.s("id_back_image")))
    }

    @Test
    fun enterpriseApplySubmitAndReEditAfterRejection() {
        val user = newUser(13)
        grantMedia()
        val main = launchApp()
        click("企业入驻")
        var scenario = launchStarted(EnterpriseSettlementActivity::class.java)
        main.close()
        waitForText("申请")
        field("请输入公司名称").performTextInput("青岛测试电气有限公司")
        field("请输入统一信用代码").performTextInput("91370200MA3TEST01X")
        field("请输入法定代表人").performTextInput("孙强")
        choose("成立日期 *")
        choose("住所 *")
        field("请填写详细地址").performTextInput("海尔路1号")
        field("请输入负责人姓名").performTextInput("孙强")
        choose("职务 *", "总经理")
        click("申请")
        waitForText("联系方式不能为空")
        waitForText("营业执照不能为空")
        field("请输入联系方式").performTextInput("13912345678")
        pickPictures(activityOf(scenario), 1)
        click("申请")
        waitForText("申请提交成功")
        val first = synchronized(server.state) { user.company!! }
        assertEquals(listOf("青岛测试电气有限公司", "北京市", "朝阳区", "海尔路1号", "13912345678", 2, 0),
            listOf(first.s("name"), first.s("province"), first.s("area"), first.s("address"), first.s("charge_phone"), first.fields["charge_type"], first.status))
        val image = first.s("image")
        click("确定")
        waitForText("企业入驻 - 审核中")
        // Rejected: the reason shows; re-edit keeps the licence and sends the corrected phone
        server.review(user.phone, "COMPANY_APPLY", false, "营业执照模糊")
        // A founding date before the date picker's years
        synchronized(server.state) {
            user.company = user.company!!.run { stubs.server.Application(id, fields + ("build_date" to "2015-06-18"), status, remark, createdAt) }
        }
        scenario.close()
        scenario = settled { ActivityScenario.launch<Activity>(Intent(context, EnterpriseSettlementActivity::class.java)) }
            .also { launched += it }
        waitForText("企业入驻 - 审核拒绝")
        waitForText("营业执照模糊")
        click("重新编辑")
        field("13912345678").performTextReplacement("13987654321")
        choose("成立日期 *")
        // 天津市 has as many districts as 北京市: the district tapped is the one confirmed
        click("住所 *")
        waitForText("天津市").also { click("天津市") }
        choose("河西区")
        click("重新申请")
        waitForText("申请提交成功")
        val second = synchronized(server.state) { user.company!! }
        assertEquals(listOf("13987654321", 2, image, 0), listOf(second.s("charge_phone"), second.fields["charge_type"], second.s("image"), second.status))
        assertEquals(listOf("天津市", "河西区"), listOf(second.s("province"), second.s("area")))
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
