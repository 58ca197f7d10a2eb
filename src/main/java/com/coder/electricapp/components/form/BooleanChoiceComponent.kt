/*
 * Draws a form row with a label and two pill-shaped options for a yes/no value. The caller owns
 * the Boolean: the row keeps no state and reports clicks through onValueChange, so a pill only
 * changes when the caller passes a new checked value. BooleanChoiceComponent lays out the label
 * and the two options. It hands each pill to BooleanChoiceOption, passing checked or its negation,
 * so exactly one pill is shown as selected. Disabling is enforced twice: the pill's clickable is
 * turned off, and each callback also checks enabled.
 */
package com.coder.electricapp.components.form

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.coder.electricapp.ui.theme.ElectricAppTheme
import com.coder.electricapp.ui.theme.FormLabelGray
import com.coder.electricapp.ui.theme.GreenPrimary
import com.coder.electricapp.ui.theme.TextBlack
import com.coder.electricapp.ui.theme.TextGray
import com.coder.electricapp.ui.theme.White

@Composable
fun BooleanChoiceComponent(
    modifier: Modifier = Modifier,
    label: String,
    checked: Boolean,
    yesLabel: String = "是",
    noLabel: String = "否",
    onValueChange: (Boolean) -> Unit,
    required: Boolean = false,
    enabled: Boolean = true,
) {
    // Space left after the 20dp horizontal padding is split by weight, 35% to the label and 65% to
    // the option group.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 18.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A required field gets a suffix, so label "Active" with required true shows "Active *".
        Text(
            text = if (required) "$label *" else label,
            modifier = Modifier.weight(0.35f),
            color = FormLabelGray,
            style = MaterialTheme.typography.bodyLarge.copy(fontSize = 16.sp, fontWeight = FontWeight.Medium)
        )

        Row(
            modifier = Modifier.weight(0.65f),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The "no" pill comes first and is selected when checked is false. Clicking a pill
            // that is already selected still calls onValueChange, so the caller can receive the
            // value it already holds.
            BooleanChoiceOption(
                label = noLabel,
                selected = !checked,
                onClick = { if (enabled) onValueChange(false) },
                enabled = enabled
            )
            Spacer(modifier = Modifier.size(12.dp))
            BooleanChoiceOption(
                label = yesLabel,
                selected = checked,
                onClick = { if (enabled) onValueChange(true) },
                enabled = enabled
            )
        }
    }
}

@Composable
private fun BooleanChoiceOption(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    enabled: Boolean = true,
) {
    // A selected pill is filled green with white text and a white ring. An unselected pill is
    // transparent, with a 30%-alpha gray border, black text and a 50%-alpha gray ring.
    val backgroundColor = if (selected) GreenPrimary else Color.Transparent
    val borderColor = if (selected) GreenPrimary else TextGray.copy(alpha = 0.3f)
    val textColor = if (selected) White else TextBlack
    val indicatorColor = if (selected) White else Color.Transparent
    val indicatorBorderColor = if (selected) White else TextGray.copy(alpha = 0.5f)

    // Clip comes before background and clickable, so the fill and the press ripple follow the 16dp
    // corners. Padding is applied last, so the whole pill, padding included, responds to clicks.
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(16.dp))
            .background(backgroundColor)
            .border(width = 1.dp, color = borderColor, shape = RoundedCornerShape(16.dp))
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The 14dp circle acts as a radio mark. When the pill is selected, it holds a centered 4dp
        // green dot on a white fill.
        Box(
            modifier = Modifier
                .size(14.dp)
                .clip(CircleShape)
                .background(indicatorColor)
                .border(width = 1.5.dp, color = indicatorBorderColor, shape = CircleShape),
            contentAlignment = Alignment.Center
        ) {
            if (selected) {
                Box(
                    modifier = Modifier
                        .size(4.dp)
                        .clip(CircleShape)
                        .background(GreenPrimary)
                )
            }
        }
        Text(
            text = label,
            color = textColor,
            style = MaterialTheme.typography.bodyMedium.copy(fontSize = 14.sp, fontWeight = FontWeight.Normal)
        )
    }
}

@androidx.compose.ui.tooling.preview.Preview(showBackground = true, backgroundColor = 0xFFF7F9FA)
@Composable
fun BooleanChoiceComponentPreview() {
    ElectricAppTheme {}
}
