/*
 * Pairs a category id with a name, which Gson reads and writes under the keys category_id and
 * name.
 */
package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

data class GoodsSearchParams(
    @SerializedName("category_id")
    val categoryId: Int,
    @SerializedName("name")
    val name: String,

)
