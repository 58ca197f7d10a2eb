/*
 * Gson model of an init reply carrying AppSettings, two Boolean flags, a server string and a
 * numeric version.
 */
package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

data class InitResponse(
    @SerializedName("settings")
    val settings: AppSettings,
    @SerializedName("isPrompt")
    val isPrompt: Boolean,
    @SerializedName("encrypt")
    val encrypt: Boolean,
    @SerializedName("server")
    val server: String,
    @SerializedName("version")
    val version: Double
)
