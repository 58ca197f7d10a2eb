/*
 * Gives null for any in-range index; items[index] throws otherwise.
 */
package com.coder.electricapp.components.selection

class BottomSheetItemType(private val items: List<String>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }

}
