package com.coder.electricapp.activity

import androidx.compose.runtime.Composable

/**
 * Builds the activity directly only to call its content function for preview.
 */
object `ComposableSingletons$RelatedMediaActivityKt` {
    // Preview entry for the related media screen
    internal val relatedMediaContentPreview: @Composable () -> Unit = {
        RelatedMediaActivity().RelatedMediaContent("1549843219889798132465", {})
    }
}
