/*
 * Shows the quote form for one repair order. createIntent puts the order id under EXTRA_ORDER_ID,
 * and onCreate reads it back and hands it to RepairQuoteContent inside the app theme.
 */
package com.coder.electricapp.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.coder.electricapp.ui.theme.ElectricAppTheme

/**
 * 报价单 Activity
 */
class RepairQuoteActivity : ComponentActivity() {

    companion object {
        const val EXTRA_ORDER_ID = "order_id"

        fun createIntent(context: Context, orderId: String): Intent {
            return Intent(context, RepairQuoteActivity::class.java).apply {
                putExtra(EXTRA_ORDER_ID, orderId)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        enableEdgeToEdge()

        // A launch without the extra passes an empty order id instead of failing.
        val orderId = intent.getStringExtra(EXTRA_ORDER_ID) ?: ""

        setContent {
            ElectricAppTheme {
                // Submitting and going back both just finish, and no result is set.
                RepairQuoteContent(
                    orderId = orderId,
                    onBack = { finish() },
                    onSubmitted = { finish() }
                )
            }
        }
    }

}
