/*
 * Shows a white rounded card that lists the chosen fault, the service fee and the estimated parts
 * fee as label-value rows, followed by a full-width submit button. All values arrive as
 * ready-formatted strings. The caller decides through enabled whether submitting is allowed and
 * receives the tap through onSubmit.
 */
package com.coder.electricapp.components.form

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.coder.electricapp.ui.theme.FormLabelGray
import com.coder.electricapp.ui.theme.GreenPrimary
import com.coder.electricapp.ui.theme.TextBlack
import com.coder.electricapp.ui.theme.TextGray
import com.coder.electricapp.ui.theme.White

/**
 * 故障费用汇总：所选故障、服务费、配件费和"下一步"按钮
 */
@Composable
fun FaultCostSummaryComponent(
    faultName: String?,
    servicePrice: String,
    totalPrice: String,
    enabled: Boolean,
    onSubmit: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(White, RoundedCornerShape(12.dp))
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // With no fault chosen yet, the row shows a prompt to pick one instead of an empty value.
        CostRow(label = "故障类型", value = faultName ?: "请选择故障描述")
        CostRow(label = "服务费", value = servicePrice)
        CostRow(label = "配件费（预估）", value = totalPrice)
        Spacer(modifier = Modifier.height(12.dp))
        // While enabled is false, the button is drawn on TextGray and ignores taps, so onSubmit is
        // not called.
        Button(
            onClick = onSubmit,
            enabled = enabled,
            modifier = Modifier
                .fillMaxWidth()
                .height(49.dp),
            shape = RoundedCornerShape(4.dp),
            colors = ButtonDefaults.buttonColors(containerColor = GreenPrimary, disabledContainerColor = TextGray),
            content = ComposableSingletonsFaultCostSummaryComponent.buttonLabel
        )
    }
}

/**
 * One row, with the label pushed to the start and the value to the end by SpaceBetween.
 */
@Composable
private fun CostRow(label: String, value: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(text = label, color = FormLabelGray, fontSize = 14.sp)
        Text(text = value, color = TextBlack, fontSize = 14.sp)
    }
}
