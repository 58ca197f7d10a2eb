/*
 * Pairs optional front and back ID image records, each carrying an id and a url.
 */
package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

data class ElectricianDetailImageSource(
    @SerializedName("id_front_image")
    val idFrontImage: ElectricianImageInfo?,
    @SerializedName("id_back_image")
    val idBackImage: ElectricianImageInfo?
)
