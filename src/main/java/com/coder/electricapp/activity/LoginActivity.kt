package com.coder.electricapp.activity

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.coder.electricapp.ui.theme.ElectricAppTheme

class LoginActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called before setContent so the Compose content is laid out edge to edge.
        enableEdgeToEdge()
        setContent {
            ElectricAppTheme {
                // Back simply finishes this activity.
                LoginScreen(
                    onBack = { 
                        // 返回功能：结束当前Activity
                        finish()
                    }
                )
            }
        }
    }
}
