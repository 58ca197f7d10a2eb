package com.coder.electricapp

import android.app.Activity
import android.content.Context
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.coder.electricapp.activity.CustomerServiceActivity
import com.coder.electricapp.activity.ElectricianOrderActivity
import com.coder.electricapp.activity.FeedbackActivity
import com.coder.electricapp.activity.KycActivity
import com.coder.electricapp.activity.LoginActivity
import com.coder.electricapp.activity.MessageActivity
import com.coder.electricapp.activity.MyAddressActivity
import com.coder.electricapp.activity.OrderActivity
import com.coder.electricapp.activity.PersonalCenterActivity
import com.coder.electricapp.activity.SettingsActivity
import com.coder.electricapp.api.ApiAuthInterceptor
import com.coder.electricapp.api.ApiResponse
import com.coder.electricapp.api.ApiResult
import com.coder.electricapp.api.TokenManager
import com.coder.electricapp.api.handleApiResponse
import com.coder.electricapp.api.model.TokenInfo
import com.coder.electricapp.api.repository.UserProfileRepository
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import retrofit2.Response
import stubs.server.StubServer.Companion.CUSTOMER_PHONE
import stubs.server.StubServer.Companion.ELECTRICIAN_PHONE

/** Jobs 2–6 (tabs, live connection, SMS login, personal centre, settings) and the token/envelope rules under them. */
class AccountTest : AppTest() {
    private val context: Context get() = ApplicationProvider.getApplicationContext()
    private val tokens get() = TokenManager.getInstance(context)
    private val app get() = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>())

    @Before
    fun loggedOut() = tokens.clearAll()

    private fun nextStarted(): Class<*>? = app.nextStartedActivity?.component?.className?.let { Class.forName(it) }

    private fun waitForText(text: String, timeout: Long = 5000) =
        compose.waitUntil(timeout) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun waitForToast(text: String) = compose.waitUntil(5000) {
        ShadowLooper.idleMainLooper(); ShadowToast.getTextOfLatestToast() == text
    }

    @Test
    fun tabsSwitchAndRepairAndMineNeedLogin() {
        launchApp()
        compose.onNodeWithText("服务").performClick()
        waitForText("家庭用电安全五要点")
        compose.onNodeWithText("商城").performClick()
        waitForText("开关插座")
        compose.onNodeWithText("维修").performClick()
        assertEquals(LoginActivity::class.java, nextStarted())
        compose.onNodeWithText("我的").performClick()
        assertEquals(LoginActivity::class.java, nextStarted())
        compose.onNodeWithText("故障报警").assertDoesNotExist()

        loginAs(CUSTOMER_PHONE)
        compose.onNodeWithText("维修").performClick()
        waitForText("故障报警")
        assertNull(nextStarted())
        compose.onNodeWithText("我的").performClick()
        assertEquals(PersonalCenterActivity::class.java, nextStarted())
    }
}
