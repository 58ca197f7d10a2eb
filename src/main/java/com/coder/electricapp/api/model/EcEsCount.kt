/*
 * Holds four integer counts that Gson reads from the JSON keys total, np_accept, repairing and
 * finish.
 */
package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

data class EcEsCount(
    @SerializedName("total")
    val total: Int,
    @SerializedName("np_accept")
    val npAccept: Int,
    @SerializedName("repairing")
    val repairing: Int,
    @SerializedName("finish")
    val finish: Int
)
