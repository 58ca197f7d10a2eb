/*
 * Holds the front and back ID image values as nullable plain strings, without ids.
 */
package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

data class ElectricianDetailImages(
    @SerializedName("id_front_image")
    val idFrontImage: String?,
    @SerializedName("id_back_image")
    val idBackImage: String?
)
