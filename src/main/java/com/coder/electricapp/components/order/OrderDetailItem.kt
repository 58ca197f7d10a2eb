/*
 * Holds one label and value pair. isPrice stays false unless it is set.
 */
package com.coder.electricapp.components.order

data class OrderDetailItem(
    val label: String,
    val value: String,
    val isPrice: Boolean = false
)
