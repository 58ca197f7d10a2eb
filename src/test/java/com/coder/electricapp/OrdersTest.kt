package com.coder.electricapp

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stubs.server.OrderState
import stubs.server.StubServer
import java.util.Calendar

/** Jobs 18-22: fault report, the customer's and the electrician's order lists, order detail, repair quote. */
class OrdersTest : AppTest() {
    private val app get() = ApplicationProvider.getApplicationContext<android.app.Application>()

    private fun waitText(text: String, ms: Long = 10_000) =
        compose.waitUntil(ms) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    /** Answers the camera the screen started (ACTION_IMAGE_CAPTURE) with a photo written to its output. */
    private fun takePhoto(scenario: ActivityScenario<Activity>) = scenario.onActivity { a ->
        val request = shadowOf(a).nextStartedActivityForResult.intent
        val out = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
        a.contentResolver.openOutputStream(out)!!.use { it.write(stubs.server.State.png("photo")) }
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, null)
    }

    /** Opens the form's date picker, turns the year wheel by [years] and confirms. */
    private fun pickTime(years: Int) {
        compose.onNodeWithText("请选择报修时间").performScrollTo().performClick()
        compose.onNodeWithText("${Calendar.getInstance().get(Calendar.YEAR) + years}年").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("确定").performClick()
    }

    @Test
    fun faultReportCreatesOrder() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        loginAs(StubServer.CUSTOMER_PHONE)
        launchApp()
        compose.onNode(hasClickAction() and hasAnySibling(hasText("根据您的故障可以寻找电工解决"))).performScrollTo().performClick()
        val form = launchNext()
        waitText("香港中路10号3单元502", 10_000)
        compose.onNodeWithText("请选择故障选项").performClick()
        compose.onNodeWithText("插座无电").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("确定").performClick()
        pickTime(1)
        compose.onNodeWithContentDescription("添加图片/视频").performScrollTo().performClick()
        compose.onNodeWithText("拍照").performClick()
        takePhoto(form)
        val before = server.state.orders.size
        compose.waitUntil(10_000) { server.state.files.values.any { it.name.endsWith(".jpg") } }
        compose.waitForIdle()
        compose.onNodeWithText("下一步").performScrollTo().performClick()
        waitText("确认下单")
        compose.onNodeWithText("确认下单", useUnmergedTree = true).performClick()
        waitText("您的故障报修申请已提交，我们会尽快安排工程师处理")
        val order = server.state.orders.last()
        assertEquals(before + 1, server.state.orders.size)
        assertEquals(2, order.faultId)
        assertEquals(OrderState.WAIT_ACCEPT, order.state)
        assertEquals(1, order.images.size)
    }
}
