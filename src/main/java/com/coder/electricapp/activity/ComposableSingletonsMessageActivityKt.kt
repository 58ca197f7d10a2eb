package com.coder.electricapp.activity

import androidx.compose.runtime.Composable

object ComposableSingletonsMessageActivityKt {
    /**
     * MessageContent is a member function, so an instance is needed to call it.
     */
    internal val lambda308199825: @Composable () -> Unit = {
        val activity = MessageActivity()
        activity.MessageContent(
            onBackClick = {},
            onClearAllClick = {}
        )
    }

    internal val lambda1650146113: @Composable () -> Unit = {
        MessageContentWithMockData(
            onBack = {},
            onClearAll = {}
        )
    }
}
