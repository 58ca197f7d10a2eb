package com.coder.electricapp

import android.app.Activity
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import com.coder.electricapp.activity.sendVerificationCodeAndFill
import com.coder.electricapp.activity.verifyQuickLogin
import com.coder.electricapp.api.TokenManager
import kotlinx.coroutines.runBlocking
import androidx.test.core.app.ApplicationProvider
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubs.server.StubServer
import java.util.concurrent.TimeUnit

/** One backend stand-in per sandbox; the app's settings point at it before the app starts. */
object Backend {
    val server: StubServer by lazy {
        StubServer(tickSeconds = 0).start().also {
            System.setProperty("electricapp.api.url", it.baseUrl)
            System.setProperty("electricapp.ws.url", it.wsUrl)
            System.setProperty("electricapp.storage.url", it.storageUrl)
        }
    }
}

/** Base of the app's tests: Robolectric as the host, the backend stand-in serving, Compose's test rule. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startBackend() {
            Backend.server
        }
    }

    @get:Rule
    val compose = createEmptyComposeRule()

    val server get() = Backend.server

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
        return ActivityScenario.launch<Activity>(intent).also { compose.waitForIdle() }
    }

    /** Logs [phone] in as the login screen does: asks for a code (it comes back filled in), then logs in with it. */
    fun loginAs(phone: String) = runBlocking {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        var code = ""
        sendVerificationCodeAndFill(context, phone, onVerificationCodeReceived = { code = it }, onNextStep = {})
        verifyQuickLogin(code, context, phone, onNextStep = {})
        check(TokenManager.getInstance(context).hasToken()) { "login as $phone failed" }
    }
}
