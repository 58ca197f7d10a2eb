/*
 * Shows the details of one order. The order id from the Intent is turned into an Int for
 * OrderDetailContent, back finishes the Activity, and the order action opens RelatedMediaActivity
 * with the id as text.
 */
package com.coder.electricapp.activity

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.coder.electricapp.ui.theme.ElectricAppTheme

/**
 * 工单详情页面Activity
 */
class OrderDetailActivity : ComponentActivity() {
    companion object {
        const val EXTRA_ORDER_ID = "order_id"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        
        setContent {
            ElectricAppTheme {
                // 从Intent中获取订单ID
                val orderId = intent.getStringExtra(EXTRA_ORDER_ID) ?: "0"
                // A missing extra becomes "0" and a non-numeric one parses to 0.
                // RelatedMediaActivity still receives the unparsed string.
                val orderIdInt = orderId.toIntOrNull() ?: 0
                
                OrderDetailContent(
                    orderId = orderIdInt,
                    onBack = { finish() },
                    onOrderAction = {
                        startActivity(RelatedMediaActivity.createIntent(this, orderId))
                    }
                )
            }
        }
    }
}
