/*
 * Gson wrapper for the JSON "category" array of CategoryItem entries.
 */
package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

data class ShopCategoryResponse(
    @SerializedName("category")
    val category: List<CategoryItem>
)
