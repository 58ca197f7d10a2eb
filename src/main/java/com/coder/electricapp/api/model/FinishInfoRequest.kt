/*
 * Gson request body carrying one integer id under the JSON key id.
 */
package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

data class FinishInfoRequest(
    @SerializedName("id")
    val id: Int
)
