/*
 * Shows the splash screen, then after 2000 ms opens MainActivity and finishes itself, so Back does
 * not return to the splash.
 */
package com.coder.electricapp

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.coder.electricapp.ui.theme.ElectricAppTheme

class SplashActivity : ComponentActivity() {
    /**
     * Bound to the main looper so the delayed navigation runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            ElectricAppTheme {
                SplashScreen()
            }
        }
        
        // 2秒后跳转到主页面
        handler.postDelayed({
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }, 2000) // 2秒延迟
    }

    override fun onDestroy() {
        // Cancels pending navigation if the activity is destroyed first, so a closed splash never
        // launches MainActivity.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
