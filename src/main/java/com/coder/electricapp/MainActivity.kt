/*
 * Hosts the main UI: the activity draws edge to edge and sets its Compose content to MainScreen
 * inside ElectricAppTheme.
 */
package com.coder.electricapp

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.coder.electricapp.ui.theme.ElectricAppTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            ElectricAppTheme {
                MainScreen()
            }
        }
    }
}
