/*
 * A key function that returns null for every item, whatever its value.
 */
package com.coder.electricapp.components.form

private object NoItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?) = null
}
