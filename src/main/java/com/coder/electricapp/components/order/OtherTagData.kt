/*
 * Holds a tag name with its background and text colors as strings.
 */
package com.coder.electricapp.components.order

data class OtherTagData(
    val name: String,
    val bgColor: String,
    val textColor: String
)
