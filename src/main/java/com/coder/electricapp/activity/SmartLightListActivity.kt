/*
 * Hosts the smart light list screen and finishes on back. It passes along the optional home device
 * id from the intent.
 */
package com.coder.electricapp.activity

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.coder.electricapp.ui.theme.ElectricAppTheme

class SmartLightListActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            ElectricAppTheme {
                SmartLightListScreen(
                    onBackClick = { finish() },
                    homeDeviceUniqueId = intent.getStringExtra("home_device_unique_id")
                )
            }
        }
    }
}
