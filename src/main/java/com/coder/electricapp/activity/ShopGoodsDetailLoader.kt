/*
 * Fetches one goods detail and writes the outcome into Compose state owned by the caller. Success
 * fills goodsDetail, failure fills errorMessage, and both clear isLoading.
 */
package com.coder.electricapp.activity

import androidx.compose.runtime.MutableState
import com.coder.electricapp.api.model.GoodsDetail
import com.coder.electricapp.api.repository.ShopRepository

internal suspend fun loadShopGoodsDetail(
    repository: ShopRepository?,
    goodsId: Int,
    goodsDetail: MutableState<GoodsDetail?>,
    isLoading: MutableState<Boolean>,
    errorMessage: MutableState<String?>
) {

    // With a null repository nothing is requested, so isLoading keeps whatever value the caller
    // set.
    repository?.getShopGoodsDetail(
        goodsId,
        onSuccess = { detail ->
            goodsDetail.value = detail
            isLoading.value = false
        },
        onError = { error ->
            errorMessage.value = error
            isLoading.value = false
        }
    )

}
