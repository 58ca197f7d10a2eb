/*
 * Holds fixed composable lambdas for the fault cost summary form. One is a white, 16 sp,
 * medium-weight text label drawn in a row scope. The other stacks two FaultCostSummaryComponent
 * instances in a column with the same service and total prices. The first is disabled with no
 * fault name and the second is enabled with one, so both states show together. Neither lambda
 * takes input or keeps state beyond its remembered callbacks.
 */
package com.coder.electricapp.components.form

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal object ComposableSingletonsFaultCostSummaryComponent {
  internal val buttonLabel: @Composable RowScope.() -> Unit = {
    Text(
      text = "下一步",
      color = Color.White,
      fontSize = 16.sp,
      fontWeight = FontWeight.Medium,
    )
  }

  internal val faultCostSummaryColumn: @Composable () -> Unit = {
    val modifier = Modifier
    Column(
      modifier = modifier,
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start,
    ) {
      // Remembering the no-op submit callback passes the same lambda instance on every
      // recomposition.
      val costSummaryArgument_onNextClick = remember { {} }
      FaultCostSummaryComponent(
        faultName = null,
        servicePrice = "￥90.00",
        totalPrice = "￥500.00",
        enabled = false,
        onSubmit = costSummaryArgument_onNextClick,
      )
      // Separates the disabled and enabled variants by 16 dp.
      Spacer(modifier = Modifier.height(16.dp))
      val costSummaryArgument_onNextClick_1 = remember { {} }
      FaultCostSummaryComponent(
        faultName = "电压异常",
        servicePrice = "￥90.00",
        totalPrice = "￥500.00",
        enabled = true,
        onSubmit = costSummaryArgument_onNextClick_1,
      )
    }
  }
}
