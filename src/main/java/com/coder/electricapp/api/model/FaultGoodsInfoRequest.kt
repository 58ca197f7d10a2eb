/*
 * Gson writes the single integer field under the JSON key id.
 */
package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

data class FaultGoodsInfoRequest(
    @SerializedName("id") val id: Int
)
