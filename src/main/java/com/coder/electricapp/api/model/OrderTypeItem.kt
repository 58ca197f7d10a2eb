/*
 * Holds one order type entry: its key, display name, logo and integer count.
 */
package com.coder.electricapp.api.model

data class OrderTypeItem(
    val key: String,
    val name: String,
    val logo: String,
    val count: Int
)
