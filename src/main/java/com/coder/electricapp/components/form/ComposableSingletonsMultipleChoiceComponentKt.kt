/*
 * Stores a composable lambda that renders a four-option multiple-choice group with 16 dp padding,
 * with two of the options preselected from a fixed list. Its change callback is empty, so that
 * selection list never changes here.
 */
package com.coder.electricapp.components.form

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsMultipleChoiceComponentKt {
  public val lambda: @Composable () -> Unit = @Composable {
    MultipleChoiceComponent(options = listOf<String>("高压电工作", "低压电工作", "焊接与热切割作业", "溶化焊接与热切割作业"), selectedOptions = listOf<String>("高压电工作", "焊接与热切割作业"), onOptionsChanged = {  }, modifier = Modifier.padding(16.dp))
  }
}
