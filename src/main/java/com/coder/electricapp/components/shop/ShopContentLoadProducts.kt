/*
 * Takes the first category's id and the current search text, passes them to loadProducts, and
 * stores the returned products and error in the caller's Compose states before clearing the
 * loading flag.
 */
package com.coder.electricapp.components.shop

import androidx.compose.runtime.MutableState
import com.coder.electricapp.api.model.CategoryItem
import com.coder.electricapp.api.model.GoodsItem
import com.coder.electricapp.api.repository.ShopRepository

/**
 * 加载商品列表（挂起）
 */
suspend fun shopContentLoadProductsAction(
    shopRepository: ShopRepository,
    categoryList: List<CategoryItem>,
    searchTextState: MutableState<String>,
    productsState: MutableState<List<GoodsItem>>,
    errorMessageState: MutableState<String?>,
    isLoadingState: MutableState<Boolean>
) {
    // categoryList must not be empty; an empty list throws here, before any loading starts.
    val categoryId = categoryList[0].id // 使用第一个分类
    val keyword = searchTextState.value
    loadProducts(
        repository = shopRepository,
        categoryId = categoryId,
        searchName = keyword
    ) { products, error ->
        productsState.value = products
        errorMessageState.value = error
        isLoadingState.value = false
    }
}
