/*
 * Holds app settings from JSON; the location sync timer is optional and defaults to null.
 */
package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

data class AppSettings(
    @SerializedName("app_logo")
    val appLogo: String,
    @SerializedName("company_phone")
    val companyPhone: Long,
    @SerializedName("sync_location_timer")
    val syncLocationTimer: Int? = null,
)
