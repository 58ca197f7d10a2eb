/*
 * Holds two message-screen previews: one builds a MessageActivity directly to call its
 * MessageContent, the other renders MessageContentWithMockData; both pass no-op callbacks.
 */
package com.coder.electricapp.activity

import androidx.compose.runtime.Composable

object ComposableSingletonsMessageActivityKt {
    internal val messageContentPreview: @Composable () -> Unit = {
        val activity = MessageActivity()
        activity.MessageContent(
            onBackClick = {},
            onClearAllClick = {}
        )
    }

    internal val mockMessageContentPreview: @Composable () -> Unit = {
        MessageContentWithMockData(
            onBack = {},
            onClearAll = {}
        )
    }
}
