/*
 * Holds a composable lambda for previews that stacks sample labels in a column padded by 16dp,
 * with 8dp between children. It shows three groups under bold headings: each order status drawn
 * plainly, the same five again with true as the second argument, and two StatusLabel calls with
 * their own text and colors.
 */
package com.coder.electricapp.components.label

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.coder.electricapp.ui.theme.statusLabelBlue
import com.coder.electricapp.ui.theme.statusLabelPurple
import com.coder.electricapp.ui.theme.white

/**
 * 预览用例
 */
val statusLabelsContent:  @Composable () -> Unit = {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text("普通圆角背景:", fontSize = 12.sp, fontWeight = FontWeight.Bold)
            // Goes through the statuses in enum order, so a new enum entry needs its own line here
            // to appear.
            OrderStatusLabel(OrderStatus.PENDING_CONFIRM)
            OrderStatusLabel(OrderStatus.PENDING_SERVICE)
            OrderStatusLabel(OrderStatus.PENDING_PAYMENT)
            OrderStatusLabel(OrderStatus.PENDING_REVIEW)
            OrderStatusLabel(OrderStatus.COMPLETED)
            
            // The spacer is a child too, so spacedBy adds 8dp on each side: 8 + 16 + 8 = 32dp
            // between groups.
            Spacer(modifier = Modifier.height(16.dp))
            Text("异形背景:", fontSize = 12.sp, fontWeight = FontWeight.Bold)
            // Same statuses and order as above, so each row can be compared with its counterpart
            // in the first group.
            OrderStatusLabel(OrderStatus.PENDING_CONFIRM, true)
            OrderStatusLabel(OrderStatus.PENDING_SERVICE, true)
            OrderStatusLabel(OrderStatus.PENDING_PAYMENT, true)
            OrderStatusLabel(OrderStatus.PENDING_REVIEW, true)
            OrderStatusLabel(OrderStatus.COMPLETED, true)
            
            Spacer(modifier = Modifier.height(16.dp))
            Text("自定义标签:", fontSize = 12.sp, fontWeight = FontWeight.Bold)
            StatusLabel(
                text = "自定义标签",
                backgroundColor = statusLabelPurple,
                textColor = white
            )
            // Adds useImage = true, which the first custom label leaves out.
            StatusLabel(
                text = "异形自定义",
                backgroundColor = statusLabelBlue,
                textColor = white,
                useImage = true
            )
        }
    }
