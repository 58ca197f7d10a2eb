/*
 * Supplies two fixed Compose blocks for the circuit protection list. The preview builds a new
 * CircuitProtectionListActivity only to call its CircuitProtectionListScreen member, and the row
 * renderer hands each LineDetectionItem to CircuitListItem.
 */
package com.coder.electricapp.activity

import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.ui.Modifier

import com.coder.electricapp.api.model.LineDetectionItem
import com.coder.electricapp.components.circuit.CircuitListItem

@Suppress("ktlint:standard:function-naming")
internal object ComposableSingletonsCircuitProtectionListActivityKt {
    // 不捕获外部状态的 @Composable lambda 单例，供线路保护列表界面复用
    internal val circuitProtectionListScreenPreview: @Composable () -> Unit = {
        CircuitProtectionListActivity().CircuitProtectionListScreen()
    }
    internal val circuitListItemRow: @Composable (LineDetectionItem) -> Unit = lambda@{ item ->
        item.let {
            // fillMaxWidth makes each row take the full width its parent allows.
            CircuitListItem(
                it,
                Modifier.fillMaxWidth(),
            )
        }
    }
}
