/*
 * Turns an (index, item) key lambda into the index-only form lazy lists take.
 */
package com.coder.electricapp.components.selection

class BottomSheetItemKey(
    private val key: (Int, String) -> Any,
    private val items: List<String>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
