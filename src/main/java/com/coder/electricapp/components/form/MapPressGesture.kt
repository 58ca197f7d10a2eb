/*
 * A press handler for the map area: each press sets the shared touched flag to true, and nothing
 * here resets it.
 */
package com.coder.electricapp.components.form

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

suspend fun PressGestureScope.onMapPress(
    offset: Offset,
    isMapTouched: MutableState<Boolean>
) {
    isMapTouched.value = true
}
