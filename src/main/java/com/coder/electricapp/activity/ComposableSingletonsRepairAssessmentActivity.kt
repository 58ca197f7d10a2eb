/*
 * Holds one shared composable per button label, plus one preview body, for the repair assessment
 * screen. Each is built once by composableLambdaInstance and reused, rather than allocating a new
 * lambda on each recomposition. Every label takes a RowScope receiver, the shape a Material3
 * button content slot expects, and draws white medium-weight text at 14 or 16 sp. The fields hold
 * no mutable state and need no call order.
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

object `ComposableSingletons$RepairAssessmentActivityKt` {
    /**
     * Shows the "Submit" label at 16 sp. The RowScope argument is ignored, and the Composer and
     * Int slots in the cast type come from the Compose calling convention.
     */
    internal val submitButtonLabel: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-637747352, false, @Composable { _: RowScope ->
            Text("提交", color = white, fontSize = 16.sp, fontWeight = FontWeight.Medium)
        }) as Function3<RowScope, Composer, Int, Unit>

    /**
     * Shows the "Re-edit" label at 14 sp, like the two labels below it. The same text appears
     * again at 16 sp further down, so choose a label by its field name, not by its text.
     */
    internal val reEditAssessingButtonLabel: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(1969519216, false, @Composable { _: RowScope ->
            Text("重新编辑", color = white, fontSize = 14.sp, fontWeight = FontWeight.Medium)
        }) as Function3<RowScope, Composer, Int, Unit>

    internal val awaitingCustomerConfirmationButtonLabel: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(1614298407, false, @Composable { _: RowScope ->
            Text("等待客户确认", color = white, fontSize = 14.sp, fontWeight = FontWeight.Medium)
        }) as Function3<RowScope, Composer, Int, Unit>

    internal val userConfirmButtonLabel: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-1047771160, false, @Composable { _: RowScope ->
            Text("用户确认", color = white, fontSize = 14.sp, fontWeight = FontWeight.Medium)
        }) as Function3<RowScope, Composer, Int, Unit>

    /**
     * Has the same text and size as reEditRepairingButtonLabel, but a different key, so the two
     * stay separate instances.
     */
    internal val reEditQuoteConfirmedButtonLabel: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(964155161, false, @Composable { _: RowScope ->
            Text("重新编辑", color = white, fontSize = 16.sp, fontWeight = FontWeight.Medium)
        }) as Function3<RowScope, Composer, Int, Unit>

    internal val startRepairButtonLabel: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-1100625904, false, @Composable { _: RowScope ->
            Text("开始维修", color = white, fontSize = 16.sp, fontWeight = FontWeight.Medium)
        }) as Function3<RowScope, Composer, Int, Unit>

    internal val reEditRepairingButtonLabel: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-85216840, false, @Composable { _: RowScope ->
            Text("重新编辑", color = white, fontSize = 16.sp, fontWeight = FontWeight.Medium)
        }) as Function3<RowScope, Composer, Int, Unit>

    internal val finishRepairButtonLabel: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(2144969391, false, @Composable { _: RowScope ->
            Text("完成维修", color = white, fontSize = 16.sp, fontWeight = FontWeight.Medium)
        }) as Function3<RowScope, Composer, Int, Unit>

    internal val awaitingCustomerPaymentButtonLabel: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(84404181, false, @Composable { _: RowScope ->
            Text("等待客户付款", color = white, fontSize = 16.sp, fontWeight = FontWeight.Medium)
        }) as Function3<RowScope, Composer, Int, Unit>

    /**
     * Has no RowScope receiver, so its type is Function2 of Composer and Int. It renders
     * RepairAssessmentContent with a no-op lambda as the only argument.
     */
    internal val repairAssessmentContentPreview: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-1487968523, false, @Composable {
            RepairAssessmentContent({})
        }) as Function2<Composer, Int, Unit>
}
