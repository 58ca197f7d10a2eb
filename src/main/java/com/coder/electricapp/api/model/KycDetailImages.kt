/*
 * Gson model pairing the front and back ID card images of a KYC record.
 */
package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

data class KycDetailImages(
    @SerializedName("id_front_image")
    val idFrontImage: KycImageDetail,
    @SerializedName("id_back_image")
    val idBackImage: KycImageDetail
)
