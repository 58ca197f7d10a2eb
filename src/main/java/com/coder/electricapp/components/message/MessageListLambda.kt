/*
 * Wraps MessageListWithMockData in a composable lambda value that can be passed as content.
 */
package com.coder.electricapp.components.message

import androidx.compose.runtime.Composable

val messageListLambda: @Composable () -> Unit = {
    MessageListWithMockData()
}
