/*
 * Gson-mapped goods summary (id, name, thumbnail list) nested inside each order goods line.
 */
package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

data class OrderGoodsDetail(
    @SerializedName("id")
    val id: Int,

    @SerializedName("name")
    val name: String,

    @SerializedName("thumbs")
    val thumbs: List<String>
)
