/*
 * Gson model for a media entry: url plus string id.
 */
package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

data class MediaFile(
    @SerializedName("url")
    val url: String,
    
    @SerializedName("id")
    val id: String
)
