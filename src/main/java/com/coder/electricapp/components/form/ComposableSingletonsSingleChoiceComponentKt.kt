/*
 * Stores a composable lambda that renders a two-option single-choice group with the first option
 * preselected and 16 dp padding. Its change callback does nothing, so the passed selection stays
 * fixed.
 */
package com.coder.electricapp.components.form

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsSingleChoiceComponentKt {
  public val lambda: @Composable () -> Unit = @Composable {
    SingleChoiceComponent(options = listOf<String>("男", "女"), selectedOption = "男", onSelectionChange = {  }, modifier = Modifier.padding(16.dp))
  }
}
