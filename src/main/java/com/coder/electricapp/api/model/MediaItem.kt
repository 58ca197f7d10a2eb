/*
 * Gson model with url and id fields, matching MediaFile's shape.
 */
package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

data class MediaItem(
    @SerializedName("url")
    val url: String,
    
    @SerializedName("id")
    val id: String
)
