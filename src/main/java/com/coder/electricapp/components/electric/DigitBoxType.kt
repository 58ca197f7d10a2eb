/*
 * Two styles a digit box can be drawn in: outlined or filled.
 */
package com.coder.electricapp.components.electric

enum class DigitBoxType {
    OUTLINE,
    FILLED
}
