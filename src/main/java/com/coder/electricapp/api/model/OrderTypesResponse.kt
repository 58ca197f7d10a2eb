/*
 * Splits order type entries into two separate lists, named user and ec.
 */
package com.coder.electricapp.api.model

data class OrderTypesResponse(
    val user: List<OrderTypeItem>,
    val ec: List<OrderTypeItem>
)
