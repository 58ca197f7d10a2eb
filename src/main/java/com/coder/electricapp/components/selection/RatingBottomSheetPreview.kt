/*
 * Previews RatingBottomSheet with local visibility state, hiding it on dismiss and printing
 * submitted values to standard output.
 */
package com.coder.electricapp.components.selection

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.tooling.preview.Preview

/**
 * 预览函数
 */
@Preview(
    name = "RatingBottomSheet",
    showBackground = true
)
@Composable
fun RatingBottomSheetStatefulPreview() {
    // Starts true so the sheet shows on first render, and remember keeps the flag across
    // recompositions.
    var showBottomSheet by remember { mutableStateOf(true) }
    // The two trailing lambdas bind by position, right after visible.
    RatingBottomSheet(
        visible = showBottomSheet,
        { showBottomSheet = false },
        { rating: Int, issues: List<*>, description: String ->
            println("\u8bc4\u5206: " + rating + ", \u95ee\u9898: " + issues + ", \u63cf\u8ff0: " + description)
        }
    )
}
