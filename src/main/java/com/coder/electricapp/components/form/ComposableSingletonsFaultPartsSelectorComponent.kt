/*
 * Provides a fixed composable that renders FaultPartsSelectorComponent over two sample parts
 * inside a full-width gray column padded by 16 dp. The parts list is rebuilt on each composition.
 * The fee text lives in remembered state that starts at ￥0.00. The selector reports a new price
 * string through onPartsPriceChanged, which overwrites that state, and the add-part callback does
 * nothing.
 */
package com.coder.electricapp.components.form

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.coder.electricapp.ui.theme.formBackgroundGray

internal object ComposableSingletonsFaultPartsSelectorComponent {
  internal val faultPartsSelectorColumn: @Composable () -> Unit = {
    val outputFee = remember { mutableStateOf("￥0.00") }
    val parts = listOf<SelectedParts>(
      SelectedParts(
        id = 1,
        name = "威胜三相四线电表DTS343-3",
        thumbs = "",
        price = 89900,
        quantity = 1,
      ),
      SelectedParts(
        id = 2,
        name = "电线保护套",
        thumbs = "",
        price = 2500,
        quantity = 2,
      ),
    )
    val modifier = Modifier
      .fillMaxWidth()
      .background(formBackgroundGray)
      .padding(16.dp)
    Column(
      modifier = modifier,
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start,
    ) {
      val configOrgPart = remember { {} }
      // Because the lambda is remembered, the same instance keeps writing into the same remembered
      // outputFee state across recompositions.
      val onPartSubmit = remember { { newPrice: String -> outputFee.value = newPrice } }
      FaultPartsSelectorComponent(
        selectedParts = parts,
        onAddClick = configOrgPart,
        onPartsPriceChanged = onPartSubmit,
      )
    }
  }
}
