/*
 * Holds the shared submit label and preview body for the repair quote screen. Each is built once
 * by composableLambdaInstance and reused across recompositions.
 */
package com.coder.electricapp.activity

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.coder.electricapp.ui.theme.white

object `ComposableSingletons$RepairQuoteActivityKt` {
    internal val submitButtonLabel: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(1159419038, false, @Composable { _: RowScope ->
            Text("提交", color = white, fontSize = 16.sp, fontWeight = FontWeight.Medium)
        }) as Function3<RowScope, Composer, Int, Unit>

    /**
     * Renders RepairQuoteContent with the string "1" and two no-op lambdas, so the preview shows
     * sample content with no callbacks acting.
     */
    internal val repairQuoteContentPreview: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-492821022, false, @Composable {
            RepairQuoteContent("1", {}, {})
        }) as Function2<Composer, Int, Unit>
}
