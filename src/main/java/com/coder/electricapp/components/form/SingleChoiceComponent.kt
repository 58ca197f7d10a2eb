/*
 * Shows options as wrapping chips in a FlowRow and reports a tapped option through
 * onSelectionChange. It keeps no state of its own, so the caller must pass the new value back as
 * selectedOption for the highlight to move.
 */
package com.coder.electricapp.components.form

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.coder.electricapp.ui.theme.GreenPrimary
import com.coder.electricapp.ui.theme.ToggleTabGreenBackground
import com.coder.electricapp.ui.theme.White

/**
 * 单选组件：与 MultipleChoiceComponent 同样的标签样式，一次只选中一项
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun SingleChoiceComponent(
    options: List<String>,
    selectedOption: String,
    onSelectionChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    disabled: Boolean = false
) {
    FlowRow(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Selection is by string equality, so duplicate option texts highlight together and a
        // selectedOption that matches nothing leaves every chip unselected.
        options.forEach { option ->
            val isSelected = option == selectedOption
            // disabled only turns off clicks; colors stay the same. Tapping the chip that is
            // already selected reports it again.
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(2.dp))
                    .background(if (isSelected) GreenPrimary else ToggleTabGreenBackground)
                    .clickable(enabled = !disabled) { onSelectionChange(option) }
                    .padding(horizontal = 10.dp, vertical = 5.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = option,
                    color = if (isSelected) White else GreenPrimary,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Normal
                )
            }
        }
    }
}
