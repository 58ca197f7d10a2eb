/*
 * Gson request body; uniqueId serializes under the JSON key unique_id.
 */
package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

data class MeterDetailRequest(
    @SerializedName("unique_id")
    val uniqueId: String
)
