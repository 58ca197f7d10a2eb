/*
 * Gson model of a help category whose articles arrive as a list under the JSON key data.
 */
package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

data class HelpCategory(
    @SerializedName("name")
    val name: String,
    @SerializedName("category_id")
    val categoryId: Int,
    @SerializedName("data")
    val data: List<HelpArticle>
)
