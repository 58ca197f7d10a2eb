package com.coder.electricapp.activity

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.coder.electricapp.api.TokenManager
import com.coder.electricapp.ui.theme.ElectricAppTheme

/**
 * Back only finishes this screen. KYC is started on top of it, so returning from KYC lands here
 * again. Logout is handed to TokenManager with this activity.
 */
class SettingsActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            ElectricAppTheme {
                SettingsContent(
                    onBackClick = { finish() },
                    onKycClick = { startActivity(Intent(this, KycActivity::class.java)) },
                    onLogoutClick = { TokenManager.getInstance(this).logoutSmoothly(this) }
                )
            }
        }
    }
}
