package com.coder.electricapp

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.core.content.FileProvider
import androidx.test.core.app.ActivityScenario
import com.coder.electricapp.activity.sendVerificationCodeAndFill
import com.coder.electricapp.activity.verifyQuickLogin
import com.coder.electricapp.api.TokenManager
import com.coder.electricapp.ws.WebSocketUtils
import kotlinx.coroutines.runBlocking
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers.ClassParameter
import stubs.server.StubServer
import java.util.concurrent.TimeUnit
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/** One backend stand-in per sandbox; the app's settings point at it before the app starts. */
object Backend {
    val server: StubServer by lazy {
        StubServer(tickSeconds = 0).start().also { pointAppAt(it) }
    }

    /**
     * The settings are JVM-wide, but each sandbox (e.g. NATIVE graphics) has its own stand-in, so every test class
     * points them at its own again; the storage address is read at each upload.
     */
    fun pointAppAt(it: StubServer) {
        System.setProperty("electricapp.api.url", it.baseUrl)
        System.setProperty("electricapp.ws.url", it.wsUrl)
        System.setProperty("electricapp.storage.url", it.storageUrl)
    }
}

/**
 * Toast as Robolectric has it, but made on any thread: Compose's test rule runs the app's composition coroutines on
 * an unconfined dispatcher, so after a network call they go on in OkHttp's thread (on a phone the main dispatcher
 * brings them back), and a Toast made there would find no Looper.
 */
@Implements(Toast::class)
class AnyThreadToast : ShadowToast() {
    @RealObject
    private lateinit var realToast: Toast

    @Implementation
    protected fun __constructor__(context: Context, looper: Looper?) {
        Shadow.invokeConstructor(Toast::class.java, realToast, ClassParameter.from(Context::class.java, context),
            ClassParameter.from(Looper::class.java, looper ?: Looper.myLooper() ?: Looper.getMainLooper()))
    }
}

/** Base of the app's tests: Robolectric as the host, the backend stand-in serving, Compose's test rule. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AnyThreadToast::class])
abstract class AppTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startBackend() {
            Backend.pointAppAt(Backend.server)
        }
    }

    /**
     * Where the screens' composition coroutines go on; by default (empty) the rule runs them unconfined, so after a
     * network call they go on in OkHttp's thread. A class may give Dispatchers.Main: they come back to the main looper,
     * as on a phone (not a TestDispatcher: under StandardTestDispatcher later tests never went idle).
     */
    open val effectContext: CoroutineContext get() = EmptyCoroutineContext

    @OptIn(ExperimentalTestApi::class)
    @get:Rule
    val compose = createEmptyComposeRule(effectContext)

    val server get() = Backend.server

    private val scenarios = mutableListOf<ActivityScenario<Activity>>()

    /**
     * TokenManager and the WebSocket are one per process and outlive each test's Application: every test starts
     * logged out and unconnected, as a new process does (the socket reconnects 500 ms after a token change).
     */
    @Before
    fun startLoggedOut() {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        TokenManager.getInstance(context).clearAll()
        Thread.sleep(600)
        WebSocketUtils.disconnect(context)
    }

    /** Closes the screens a test opened, so that none of them keeps running into the next test. */
    @After
    fun closeScreens() = scenarios.forEach { it.close() }

    /** Starts the app as the launcher does and waits the splash out: the main screen is shown. */
    fun launchApp(): ActivityScenario<Activity> {
        val splash = ActivityScenario.launch(SplashActivity::class.java)
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS)
        return launchNext().also { splash.close() }
    }

    /** Launches the Activity the app started last (Robolectric records it; it doesn't start it). */
    fun launchNext(): ActivityScenario<Activity> {
        val app = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>())
        val intent: Intent = app.nextStartedActivity ?: error("no Activity was started")
        return ActivityScenario.launch<Activity>(intent).also { scenarios += it; compose.waitForIdle() }
    }

    /** Logs [phone] in as the login screen does: asks for a code (it comes back filled in), then logs in with it. */
    fun loginAs(phone: String) = runBlocking {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        var code = ""
        sendVerificationCodeAndFill(context, phone, onVerificationCodeReceived = { code = it }, onNextStep = {})
        verifyQuickLogin(code, context, phone, onNextStep = {})
        check(TokenManager.getInstance(context).hasToken()) { "login as $phone failed" }
        Thread.sleep(600) // the socket connects with the new token 500 ms after it is saved
    }

    /** Robolectric gives every test a new data directory, but FileProvider keeps the roots it read first in a static cache. */
    @Before
    fun forgetFileProviderRoots() {
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    }

    /**
     * Robolectric empties the main looper between tests; when Compose's main dispatcher had its wake-up queued
     * there, it stays "scheduled" for good and nothing dispatched to it (snapshot apply, effects) runs again.
     * Posting its callback once more lets it drain and clear those flags.
     */
    @Before
    fun wakeComposeMainDispatcher() {
        val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor]!!
        val callback = dispatcher.javaClass.getDeclaredField("dispatchCallback").apply { isAccessible = true }.get(dispatcher)
        Handler(Looper.getMainLooper()).post(callback as Runnable)
    }
}
