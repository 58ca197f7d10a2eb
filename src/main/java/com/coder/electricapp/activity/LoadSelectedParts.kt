/*
 * Turns the chosen shop products into SelectedParts entries, one per product with quantity 1. Each
 * product's goods detail is requested through the repository to get its device id. The finished
 * list is then written to the Compose state in a single assignment.
 */
package com.coder.electricapp.activity

import androidx.compose.runtime.MutableState
import com.coder.electricapp.api.repository.ShopRepository
import com.coder.electricapp.components.form.SelectedParts
import com.coder.electricapp.components.shop.Product

/**
 * 加载已选择的配件信息（调用 getShopGoodsDetail 获取 deviceId）
 */
internal suspend fun loadSelectedParts(
    selectedProducts: List<Product>,
    shopRepository: ShopRepository,
    selectedPartsState: MutableState<List<SelectedParts>>
) {
    val list = selectedProducts.map { product ->
        // 获取商品详情以获取 deviceId
        var deviceId = 0
        // deviceId stays 0 unless onSuccess assigns it before the SelectedParts below is built.
        shopRepository.getShopGoodsDetail(
            goodsId = product.id,
            onSuccess = { detail ->
                deviceId = detail.deviceId
            },
            onError = { /* 忽略错误，使用默认值 0 */ }
        )
        // Price strings that are not whole numbers, such as "12.5", become 0.
        SelectedParts(
            id = product.id,
            name = product.name,
            thumbs = product.imageUrl,
            price = product.price.toIntOrNull() ?: 0,
            quantity = 1, // 默认数量为1
            goodsDeviceId = deviceId
        )
    }
    selectedPartsState.value = list
}
