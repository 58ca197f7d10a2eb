/*
 * Holds the Noto Sans SC font family, loaded from the app's font resource.
 */
package com.coder.electricapp.ui.theme

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import com.coder.electricapp.R

object ElectricAppFontFamily {
    val NotoSansSC = FontFamily(Font(R.font.noto_sans_sc))
}
