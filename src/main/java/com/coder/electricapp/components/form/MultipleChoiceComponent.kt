/*
 * Renders one toggle chip per option in a row that wraps onto new lines, and keeps no selection
 * state of its own. The caller owns selectedOptions. Each tap builds a new list and passes it to
 * onOptionsChanged, so a chip changes only once the caller passes the updated list back in. When
 * disabled, chips still show the selection but ignore taps.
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
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.coder.electricapp.ui.theme.ElectricAppTheme
import com.coder.electricapp.ui.theme.greenPrimary
import com.coder.electricapp.ui.theme.toggleTabGreenBackground
import com.coder.electricapp.ui.theme.white

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun MultipleChoiceComponent(
    options: List<String>,
    selectedOptions: List<String>,
    onOptionsChanged: (List<String>) -> Unit,
    modifier: Modifier = Modifier,
    disabled: Boolean = false
) {

    FlowRow(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Selection is matched by string equality, so two identical option strings render as
        // separate chips that always light up together.
        options.forEach { option ->
            val isSelected = selectedOptions.contains(option)
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(2.dp))
                    .background(if (isSelected) greenPrimary else toggleTabGreenBackground)
                    .then(
                        if (disabled) {
                            // Adding the plain Modifier keeps the modifier chain intact while
                            // attaching no click handler.
                            Modifier
                        } else {
                            Modifier.clickable {
                                // Minus drops the first matching entry and plus appends at the
                                // end, so the list follows tap order rather than options order.
                                // For example, with ["A"] selected, tapping "B" gives ["A","B"],
                                // and then tapping "A" gives ["B"].
                                val newSelectedOptions = if (isSelected) {
                                    selectedOptions - option
                                } else {
                                    selectedOptions + option
                                }
                                // If the caller ignores this callback, the chip keeps its old
                                // colour, because nothing is stored locally.
                                onOptionsChanged(newSelectedOptions)
                            }
                        }
                    )
                    .padding(horizontal = 10.dp, vertical = 5.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = option,
                    color = if (isSelected) white else greenPrimary,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Normal
                )
            }
        }
    }
}

@Preview
@Composable
fun MultipleChoiceComponentPreview() {
    ElectricAppTheme {
        // With an empty callback, taps in the preview never change the selection.
        MultipleChoiceComponent(
            options = listOf(
                "Broken Status",
                "Cracked Housing",
                "Burn Marks",
                "Dent Damage",
                "Scratched Surface",
                "Water Damage",
                "Corroded Pins",
                "Overheating",
                "Loose Screws",
                "Tampered Seal"
            ),
            selectedOptions = listOf(),
            onOptionsChanged = {}
        )
    }
}
