/*
 * Holds a status name with its background and text colors as strings.
 */
package com.coder.electricapp.components.order

data class StatusTagData(
    val name: String,
    val bgColor: String,
    val textColor: String
)
