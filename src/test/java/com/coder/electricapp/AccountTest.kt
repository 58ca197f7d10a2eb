/*
 * Robolectric UI tests and unit tests for login, tabs, the live connection, the personal centre
 * and the API response and token rules, run against StubServer. The UI tests drive Compose
 * semantics nodes, then check the next Activity the shadow application recorded, shown toasts,
 * logs and the server's state. Screen effects run on Dispatchers.Main, so waitFor keeps idling the
 * main looper in 16 ms steps while it polls. The last three tests call the response handlers, the
 * token store and the auth interceptor directly, without screens.
 */
package com.coder.electricapp

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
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
import com.coder.electricapp.ws.WebSocketUtils
import kotlinx.coroutines.Dispatchers
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import retrofit2.Response
import stubs.server.StubServer.Companion.CUSTOMER_PHONE
import stubs.server.StubServer.Companion.ELECTRICIAN_PHONE
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext

/** Tabs, live connection, SMS login, personal centre, settings and the token/envelope rules under them. */
class AccountTest : AppTest() {
    /**
     * These are getters, not stored fields, so each use reads the current application,
     * TokenManager and shadow.
     */
    private val context: Context get() = ApplicationProvider.getApplicationContext()
    private val tokens get() = TokenManager.getInstance(context)
    private val app get() = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>())

    /** After a network call the screens go on in the main thread, as on a phone (the centre's banner got lost). */
    override val effectContext: CoroutineContext get() = Dispatchers.Main

    /**
     * Pops the next recorded startActivity intent and maps it to its class, or gives null when
     * nothing was started. Each call uses up one intent, so tests read it right after the click.
     */
    private fun nextStarted(): Class<*>? = app.nextStartedActivity?.component?.className?.let { Class.forName(it) }

    /**
     * The condition is checked after each 16 ms idle of the main looper, so posted work and
     * main-thread coroutines move on between checks. waitUntil fails after the timeout, 8 s by
     * default.
     */
    private fun waitFor(timeout: Long = 8000, condition: () -> Boolean) = compose.waitUntil(timeout) {
        ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS); condition()
    }

    /**
     * Fetches all matching nodes instead of asserting a single one, so zero matches just keeps
     * waiting.
     */
    private fun waitForText(text: String) = waitFor { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun waitForToast(text: String) = waitFor { ShadowToast.showedToast(text) }

    /** The tabs switch in place; 维修 and 我的 open Login while logged out, the repair tab and personal centre after. */
    @Test
    fun tabsSwitchAndRepairAndMineNeedLogin() {
        launchApp()
        compose.onNodeWithText("服务").performClick()
        waitForText("家庭用电安全五要点")
        compose.onNodeWithText("商城").performClick()
        waitForText("开关插座")
        // While logged out, both tabs start LoginActivity and the repair content never appears.
        compose.onNodeWithText("维修").performClick()
        assertEquals(LoginActivity::class.java, nextStarted())
        compose.onNodeWithText("我的").performClick()
        assertEquals(LoginActivity::class.java, nextStarted())
        compose.onNodeWithText("故障报警").assertDoesNotExist()

        loginAs(CUSTOMER_PHONE)
        compose.onNodeWithText("维修").performClick()
        waitForText("故障报警")
        // After login the repair tab opens in place; assertNull shows that no activity was
        // started.
        assertNull(nextStarted())
        compose.onNodeWithText("我的").performClick()
        assertEquals(PersonalCenterActivity::class.java, nextStarted())
    }

    /** The WebSocket connects at start, logs in with the token, reconnects on resume, and pings every 30 s. */
    @Test
    fun liveConnectionLogsInOnEveryResumeAndKeepsHeartbeat() {
        val main = launchApp()
        // A session is open before login. Recording it lets the next wait require a new session
        // that carries this user's id.
        waitFor { WebSocketUtils.isConnected(context) && server.sessions.isNotEmpty() }
        val before = server.sessions.toSet()
        loginAs(CUSTOMER_PHONE)
        val me = server.state.user(CUSTOMER_PHONE)!!.id
        waitFor { WebSocketUtils.isConnected(context) && server.sessions.any { it.userId == me && it !in before } }

        // 连接断开后，回到前台（ON_RESUME）时重新连接并用 token 登录
        WebSocketUtils.disconnect(context)
        assertFalse(WebSocketUtils.isConnected(context))
        val resumed = server.sessions.toSet()
        ShadowLog.clear()
        // Moving to CREATED and back to RESUMED fires ON_RESUME, which has to log the
        // not-connected message and open a new session.
        main.moveToState(Lifecycle.State.CREATED).moveToState(Lifecycle.State.RESUMED)
        assertTrue(ShadowLog.getLogsForTag("WebSocketUtils").any { it.msg.startsWith("检测到未连接") })
        waitFor { server.sessions.any { it.userId == me && it !in resumed } }

        // 连接打开 30 秒后发出第一次心跳，服务端回 pong
        waitFor(40_000) { ShadowLog.getLogsForTag("WebSocketManager").any { it.msg == "收到心跳响应" } }
        assertTrue(WebSocketUtils.isConnected(context))
    }

    /** The code comes back filled in; letters and a wrong code are refused; the right one stores token and user. */
    @Test
    fun smsLoginFillsTheCodeAndStoresTokenAndUser() {
        launchApp()
        compose.onNodeWithText("我的").performClick()
        val login = launchNext()
        compose.onNodeWithText("使用其他手机号").performClick()
        compose.onNode(hasSetTextAction()).performTextInput(CUSTOMER_PHONE)
        compose.onNodeWithText("获取验证码").performClick()
        waitForText("输入验证码")
        // The server keeps the issued code per phone. Its first element is the value the code
        // field must already contain.
        val code = server.state.codes[CUSTOMER_PHONE]!!.first.toString()
        compose.onNode(hasSetTextAction()).assert(hasText(code))

        compose.onNode(hasSetTextAction()).performTextReplacement("12a456")
        compose.onNodeWithText("登录").performClick()
        waitForToast("验证码格式错误")
        // Picks a six-digit code that always differs from the real one.
        val wrong = if (code == "111111") "222222" else "111111"
        compose.onNode(hasSetTextAction()).performTextReplacement(wrong)
        compose.onNodeWithText("登录").performClick()
        waitForToast("登录失败: 验证码错误")
        assertFalse(tokens.hasToken())

        compose.onNode(hasSetTextAction()).performTextReplacement(code)
        compose.onNodeWithText("登录").performClick()
        waitForToast("登录成功")
        assertTrue(tokens.hasToken())
        assertEquals(CUSTOMER_PHONE, server.state.userByToken(tokens.getAccessToken())?.phone)
        assertEquals("+86$CUSTOMER_PHONE", tokens.getUserInfo()?.internationalNumber)
        // A successful login finishes the login screen.
        login.onActivity { assertTrue(it.isFinishing) }
    }

    /** User card, order-status banner opening the customer's order list, hot services. */
    @Test
    fun personalCentreShowsUserOrderBannerAndHotServices() {
        // Logging in before launch means the app starts with a stored token, so 我的 opens the
        // personal centre.
        loginAs(CUSTOMER_PHONE)
        launchApp()
        compose.onNodeWithText("我的").performClick()
        launchNext()
        waitForText("用户0001")
        waitForText("待评价")
        compose.onNodeWithText("全部").performClick()
        val orders = app.nextStartedActivity
        assertEquals(OrderActivity::class.java.name, orders.component?.className)
        assertEquals("ALL", orders.getStringExtra(OrderActivity.EXTRA_SELECTED_KEY))
        // The label is the assertion message, so a failure names the shortcut that opened the
        // wrong screen.
        for ((label, screen) in listOf("我的地址" to MyAddressActivity::class.java, "消息通知" to MessageActivity::class.java,
                "客服中心" to CustomerServiceActivity::class.java, "意见反馈" to FeedbackActivity::class.java)) {
            // performScrollTo brings lower shortcuts into view before the click.
            compose.onNodeWithText(label).performScrollTo().performClick()
            assertEquals(label, screen, nextStarted())
        }
    }

    /** An approved electrician's banner shows the electrician's order types and opens his order list. */
    @Test
    fun approvedElectricianSeesElectricianOrderBanner() {
        loginAs(ELECTRICIAN_PHONE)
        launchApp()
        compose.onNodeWithText("我的").performClick()
        launchNext()
        waitForText("服务中")
        compose.onNodeWithText("服务中").performClick()
        val orders = app.nextStartedActivity
        assertEquals(ElectricianOrderActivity::class.java.name, orders.component?.className)
        // The electrician's order list uses OrderActivity's extra key with the lowercase value
        // repairing.
        assertEquals("repairing", orders.getStringExtra(OrderActivity.EXTRA_SELECTED_KEY))
    }

    /** Settings open real-name verification; logout is local (the server keeps the token) and goes back to main. */
    @Test
    fun settingsOpensKycAndLogsOutLocallyBackToMain() {
        loginAs(CUSTOMER_PHONE)
        val token = tokens.getAccessToken()
        launchApp()
        compose.onNodeWithText("我的").performClick()
        val centre = launchNext()
        waitForText("用户0001")
        compose.onNodeWithContentDescription("设置").performClick()
        // Settings is launched for a result so the RESULT_OK from logout can be read and passed
        // back to the centre.
        val settings = ActivityScenario.launchActivityForResult<Activity>(app.nextStartedActivity)
        compose.onNodeWithText("实名认证").performClick()
        assertEquals(KycActivity::class.java, nextStarted())

        compose.onNodeWithText("退出登录").performClick()
        val result = settings.result
        assertEquals(Activity.RESULT_OK, result.resultCode)
        assertFalse(tokens.hasToken())
        assertNull(tokens.getUserInfo())
        // The token still exists on the server, which shows that logout only clears local storage.
        assertTrue(server.state.tokens.containsKey(token))
        centre.onActivity {
            // The result is handed to the centre through its shadow, after which the centre has to
            // finish.
            shadowOf(it).receiveResult(Intent(it, SettingsActivity::class.java), result.resultCode, result.resultData)
            assertTrue(it.isFinishing)
        }
        compose.onNodeWithText("我的").performClick()
        assertEquals(LoginActivity::class.java, nextStarted())
    }

    /** Rule: a body code 401 (here a token the server no longer knows) clears the stored login and shows the message. */
    @Test
    fun unauthorizedAnswerClearsTheLogin() {
        loginAs(CUSTOMER_PHONE)
        // Removing the token on the server, under the state's lock, makes the next authenticated
        // call answer with body code 401.
        synchronized(server.state) { server.state.tokens.remove(tokens.getAccessToken()) }
        launchApp()
        compose.onNodeWithText("我的").performClick()
        launchNext()
        // Opening the centre makes that call. The toast and the cleared storage show that the 401
        // logged the user out.
        waitForToast("请先登录")
        assertFalse(tokens.hasToken())
        assertNull(tokens.getUserInfo())
    }

    /** Rule: only body code 200 is success; other codes, an empty body and HTTP errors give their messages. */
    @Test
    fun responseEnvelopeDecidesTheResult() {
        val ok = Response.success(ApiResponse<Any>(200, "success", "data"))
        var got: Any? = null
        // The extension returns an ApiResult and also passes the data to onSuccess.
        assertEquals(ApiResult.Success("data"), ok.handleApiResponse("op", "失败", onSuccess = { got = it }, context = context))
        assertEquals("data", got)
        val refused = Response.success(ApiResponse<Any>(400, "手机号格式错误", null))
        assertEquals(ApiResult.Error("手机号格式错误"), refused.handleApiResponse("op", "失败", context = context))
        val empty = Response.success<ApiResponse<Any>>(null)
        // A null body falls back to the caller's default message, here 失败.
        assertEquals(ApiResult.Error("失败"), empty.handleApiResponse("op", "失败", context = context))
        val http = Response.error<ApiResponse<Any>>(404, "".toResponseBody("text/plain".toMediaType()))
        // An HTTP error is reported as 网络请求失败 plus the status code, whatever the body holds.
        assertEquals(ApiResult.Error("网络请求失败: 404"), http.handleApiResponse("op", "失败", context = context))
        // The toasts appear only after the main looper runs, so it is idled before they are
        // checked.
        ShadowLooper.idleMainLooper()
        assertTrue(ShadowToast.showedToast("手机号格式错误") && ShadowToast.showedToast("网络请求失败: 404"))

        loginAs(CUSTOMER_PHONE)
        val expired = Response.success(ApiResponse<Any>(401, "请先登录", null))
        // Without a context, the 401 still becomes an error but the token is kept. Only the call
        // with a context clears it.
        assertEquals(ApiResult.Error("请先登录"), expired.handleApiResponse("op", "失败"))
        assertTrue(tokens.hasToken())
        expired.handleApiResponse("op", "失败", context = context)
        assertFalse(tokens.hasToken())

        // 另一种写法（商城、设备等仓库使用）
        var error = ""
        // This form takes a success callback, an error callback and a converter. An exception
        // thrown from the success callback is reported as 数据解析失败 plus its message.
        ApiResponse.handleApiResponse<String>(ok, { error = "ok:$it" }, { error = it }) { it as String }
        assertEquals("ok:data", error)
        ApiResponse.handleApiResponse<String>(ok, { throw IllegalStateException("x") }, { error = it }) { it as String }
        assertEquals("数据解析失败: x", error)
        ApiResponse.handleApiResponse<String>(refused, {}, { error = it }) { it as String }
        assertEquals("手机号格式错误", error)
        ApiResponse.handleApiResponse<String>(http, {}, { error = it }) { it as String }
        assertEquals("网络请求失败: 404", error)
    }

    /** Rule: a token counts only until save time + expires_in, or while saved without one; only a counting token is sent as Authorization. */
    @Test
    fun tokenExpiryDecidesLoginAndAuthorization() {
        var sent: Request? = null
        // The second interceptor records the request after ApiAuthInterceptor has changed it and
        // answers 200 itself, so no network is used.
        val client = OkHttpClient.Builder().addInterceptor(ApiAuthInterceptor(tokens)).addInterceptor { chain ->
            sent = chain.request()
            okhttp3.Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body("".toResponseBody(null)).build()
        }.build()
        fun call() = client.newCall(Request.Builder().url("http://localhost/").build()).execute().close()

        // An expires_in of 0 and a non-numeric one both leave the token not counted and not sent,
        // while Hp-Language is still added.
        for (expiresIn in listOf("0", "abc")) {
            tokens.saveTokenInfo(TokenInfo("t1", null, "Bearer", expiresIn))
            assertFalse(expiresIn, tokens.hasToken())
            call()
            assertNull(sent!!.header("Authorization"))
            assertEquals("zh_CN", sent!!.header("Hp-Language"))
        }
        tokens.clearAll()
        // A token saved with saveToken, which has no expiry info, counts as logged in.
        tokens.saveToken("t2")
        assertTrue(tokens.hasToken())

        tokens.saveTokenInfo(TokenInfo("t3", null, "Bearer", "3600"))
        assertTrue(tokens.hasToken())
        call()
        // With 3600 seconds left, the header is the token type followed by the token.
        assertEquals("Bearer t3", sent!!.header("Authorization"))
    }
}
