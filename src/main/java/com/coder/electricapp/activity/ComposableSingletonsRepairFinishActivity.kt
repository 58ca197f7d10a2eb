/*
 * Provides one shared composable that draws the "Repair finished" label in white, medium weight,
 * at 16 sp, for a RowScope button slot. It is built once by composableLambdaInstance and reused
 * across recompositions.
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

object `ComposableSingletons$RepairFinishActivityKt` {
    internal val repairFinishedButtonLabel: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(1962161718, false, @Composable { _: RowScope ->
            Text("维修完成", color = white, fontSize = 16.sp, fontWeight = FontWeight.Medium)
        }) as Function3<RowScope, Composer, Int, Unit>
}
