/*
 * Hosts the repair assessment screen. It draws edge to edge and shows RepairAssessmentContent
 * inside the app theme, closing itself when the content's back action fires.
 */
package com.coder.electricapp.activity

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.coder.electricapp.ui.theme.ElectricAppTheme

/**
 * 维修评估单 Activity
 */
class RepairAssessmentActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        enableEdgeToEdge()

        setContent {
            ElectricAppTheme {
                RepairAssessmentContent(
                    onBackClick = { finish() }
                )
            }
        }
    }

}
