/*
 * Gson response holding a list of AssistantContentItem entries under the data key.
 */
package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

data class AssistantCofRankResponse(
    @SerializedName("data") val data: List<AssistantContentItem>
)
