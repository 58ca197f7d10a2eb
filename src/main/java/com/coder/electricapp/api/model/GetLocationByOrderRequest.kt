/*
 * Gson request body that sends one integer order id under the JSON key order_id.
 */
package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

data class GetLocationByOrderRequest(
    @SerializedName("order_id")
    val orderId: Int
)
