/*
 * Holds one prebuilt preview lambda for BooleanChoiceComponent, created once as a val on an object
 * and reused on every access.
 */
package com.coder.electricapp.components.form

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsBooleanChoiceComponentKt {
    @Suppress("UNCHECKED_CAST")
    internal val booleanChoiceComponentPreview: (Composer, Int) -> Unit = composableLambdaInstance(
        key = -450803754,
        tracked = false,
        block = @Composable {
            // Shows the label with a fixed true value, and onValueChange is empty, so no code here
            // handles a change.
            BooleanChoiceComponent(
                Modifier.padding(16.dp),
                "设为默认地址",
                true,
                onValueChange = {}
            )
        }
    ) as (Composer, Int) -> Unit
}
