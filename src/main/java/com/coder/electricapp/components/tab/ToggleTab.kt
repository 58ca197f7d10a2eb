/*
 * Draws a two-part toggle whose left and right halves report index 0 or 1 through onSelected, and
 * highlights the half that matches selectedIndex. ToggleTab keeps no state of its own. The caller
 * owns the index and must pass the chosen value back in, as the preview does, or the highlight
 * never moves.
 */
package com.coder.electricapp.components.tab

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.coder.electricapp.ui.theme.ElectricAppTheme
import com.coder.electricapp.ui.theme.GreenPrimary
import com.coder.electricapp.ui.theme.ToggleTabGreenBackground
import com.coder.electricapp.ui.theme.White

/**
 * Any selectedIndex other than 0 or 1 leaves both halves unhighlighted, and tapping the half that
 * is already selected still calls onSelected with its index.
 */
@Composable
fun ToggleTab(
    modifier: Modifier = Modifier,
    leftText: String,
    rightText: String,
    selectedIndex: Int = 0,
    onSelected: (Int) -> Unit = {}
) {
    // The clip rounds the outer corners of both halves together, because each Box paints its own
    // background inside the clipped row.
    Row(
        modifier = modifier
            .height(26.dp)
            .clip(RoundedCornerShape(2.dp)),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top

    ) {
        // Equal weights split the row width evenly between the two halves. The selected half is
        // filled with GreenPrimary, and the other half gets the lighter background.
        Box(
            modifier = Modifier
                .weight(1f)
                .height(26.dp)
                .background(if (selectedIndex == 0) GreenPrimary else ToggleTabGreenBackground)
                .clickable { onSelected(0) },
            contentAlignment = Alignment.Center
        ) {
            // The text colour is the inverse of the fill, white on green or green on light, so the
            // label stays readable in either state.
            Text(
                text = leftText,
                color = if (selectedIndex == 0) White else GreenPrimary,
                fontSize = 12.sp,
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Center
            )
        }
        // Mirrors the left half for index 1, with the same colour swap.
        Box(
            modifier = Modifier
                .weight(1f)
                .height(26.dp)
                .background(if (selectedIndex == 1) GreenPrimary else ToggleTabGreenBackground)
                .clickable { onSelected(1) },
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = rightText,
                color = if (selectedIndex == 1) White else GreenPrimary,
                fontSize = 12.sp,
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Center
            )
        }
    }

}


@Preview
@Composable
fun ToggleTabPreview() {
    // The state lives here, outside ToggleTab. The onSelected lambda writes the tapped index back,
    // so recomposition repaints both halves.
    val selectedIndex = remember { mutableIntStateOf(0) }
    ElectricAppTheme {
        Box(
            modifier = Modifier.padding(16.dp),
            contentAlignment = Alignment.TopStart
        ) {
            ToggleTab(
                leftText = "电量",
                rightText = "电费",
                selectedIndex = selectedIndex.intValue,
                onSelected = { selectedIndex.intValue = it })
        }
    }
}
