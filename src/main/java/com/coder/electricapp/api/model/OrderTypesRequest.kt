/*
 * Request body that carries a single integer count when order types are fetched.
 */
package com.coder.electricapp.api.model

data class OrderTypesRequest(
    val count: Int
)
