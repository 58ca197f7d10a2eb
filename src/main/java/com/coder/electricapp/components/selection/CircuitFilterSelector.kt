/*
 * Shows a bottom sheet listing the circuit options, each with a checkbox, over a dimmed backdrop.
 * Toggles edit localSelection, a state seeded from selected, and only the header's confirm action
 * passes it to onSelectionChange. Closing by the backdrop or the header's other action drops the
 * edits. The list is capped at 300dp high and scrolls past that.
 */
package com.coder.electricapp.components.selection

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.coder.electricapp.ui.theme.GreenPrimary
import com.coder.electricapp.ui.theme.TextDarkGray
import com.coder.electricapp.ui.theme.White

/**
 * 线路筛选底部弹窗，可多选
 * 勾选只改动弹窗内的副本，点击"确定"才通过 onSelectionChange 交出整个集合并关闭
 */
@Composable
fun CircuitFilterSelector(
    options: List<String>,
    selected: Set<String>,
    onSelectionChange: (Set<String>) -> Unit,
    onDismiss: () -> Unit,
    visible: Boolean
) {
    // Returning early removes the remembered state from composition when the sheet is hidden,
    // which is what resets it on the next open.
    if (!visible) return
    // Starts from the caller's set each time the sheet opens.
    val localSelection = remember { mutableStateOf(selected) }
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(true, true, false)) {
        // The full-screen box is both the dim backdrop and the outside-tap target. A tap on it
        // calls onDismiss without ripple and without applying the working set.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.2f))
                .clickable(indication = null, interactionSource = remember { MutableInteractionSource() }, onClick = onDismiss),
            contentAlignment = Alignment.BottomCenter
        ) {
            // The empty clickable on the sheet consumes taps, so taps inside the sheet never reach
            // the backdrop and close it.
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp))
                    .clickable(indication = null, interactionSource = remember { MutableInteractionSource() }, onClick = {}),
                color = White
            ) {
                Column(modifier = Modifier.fillMaxWidth()) {
                    // The first callback hands the current working set to the caller and then
                    // closes. The second only closes, so unconfirmed toggles are lost.
                    SelectorHeader("筛选线路", {
                        onSelectionChange(localSelection.value)
                        onDismiss()
                    }, onDismiss)
                    LazyColumn(modifier = Modifier.fillMaxWidth().heightIn(max = 300.dp)) {
                        // Checked state is membership by string value. Two identical option
                        // strings therefore tick and untick together.
                        items(options) { option ->
                            val checked = option in localSelection.value
                            // Set minus and plus build a new set, so the state sees a new value
                            // and recomposes. The caller's selected set is never changed. For
                            // example, {"A"} toggling "B" gives {"A", "B"}, and toggling "A" again
                            // gives {"B"}.
                            val toggle = {
                                localSelection.value = if (checked) localSelection.value - option else localSelection.value + option
                            }
                            // The row and its checkbox both call the same toggle, so tapping
                            // either one flips the option once.
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clickable(onClick = toggle)
                                    .padding(horizontal = 20.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Text(text = option, modifier = Modifier.weight(1f), color = TextDarkGray, fontSize = 15.sp)
                                Checkbox(
                                    checked = checked,
                                    onCheckedChange = { toggle() },
                                    colors = CheckboxDefaults.colors(checkedColor = GreenPrimary)
                                )
                            }
                        }
                    }
                    Spacer(modifier = Modifier.height(20.dp))
                }
            }
        }
    }
}
