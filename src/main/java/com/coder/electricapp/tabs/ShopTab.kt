/*
 * Wraps ShopContent with selection mode switched off and passes the caller's modifier straight
 * through.
 */
package com.coder.electricapp.tabs

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.coder.electricapp.components.shop.ShopContent

/**
 * 商城页：与商城页面相同的内容，不带选择模式
 */
@Composable
fun ShopTab(modifier: Modifier = Modifier) {
    ShopContent(modifier = modifier, enableSelection = false)
}
