/*
 * Gson-serialized paging request carrying page and limit, plus nested GoodsSearchParams filters.
 */
package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

data class ShopGoodsRequest(
    @SerializedName("page")
    val page: Int,
    @SerializedName("limit")
    val limit: Int,
    @SerializedName("search")
    val search: GoodsSearchParams
)
