/*
 * Holds one stored composable lambda that stacks two sample multiline text inputs in a
 * top-aligned, start-aligned column with 16 dp between them. The first has an empty value and the
 * second a filled fault description. Both pass empty change handlers, so edits are never written
 * back into these fixed values.
 */
package com.coder.electricapp.components.form

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsMultilineTextInputComponentKt {
  public val lambda: @Composable () -> Unit = @Composable {
    Column(modifier = Modifier,
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start) {
      MultilineTextInputComponent(label = "备注", value = "", onValueChange = {  }, placeholder = "请输入备注信息（选填）")
      Spacer(modifier = Modifier.height(16.dp))
      // The value is a fixed literal, so this input shows the same text on every composition.
      MultilineTextInputComponent(label = "故障描述", value = "电表显示异常，数字闪烁不定，怀疑是线路接触不良导致的问题。", onValueChange = {  }, placeholder = "请详细描述故障情况")
    }
  }
}
