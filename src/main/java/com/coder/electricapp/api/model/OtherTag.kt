/*
 * Gson model for a labelled tag with its background and text colours.
 */
package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

/**
 * The snake_case JSON keys map onto camelCase properties.
 */
data class OtherTag(
    @SerializedName("name") val name: String,
    @SerializedName("bg_color") val bgColor: String,
    @SerializedName("text_color") val textColor: String
)
