/*
 * Carries an alert id and fault id under snake_case keys.
 */
package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

data class AlertSearchParams(
    @SerializedName("id")
    val id: Int,
    @SerializedName("fault_id") val faultId: Int
)
