/*
 * Login result that pairs a UserInfo with its TokenInfo, mapped by Gson.
 */
package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

data class QuickLoginResponse(
    @SerializedName("user") val user: UserInfo,
    @SerializedName("token") val token: TokenInfo
)
