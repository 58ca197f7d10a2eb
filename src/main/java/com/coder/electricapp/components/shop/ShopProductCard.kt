/*
 * Shows one shop list entry in either of two modes. With selection on, ProductCard gets the
 * selected state and the toggle callback. Otherwise ProductDisplayCard is shown, and a click opens
 * ShopGoodsDetailActivity with the product id as an extra.
 */
package com.coder.electricapp.components.shop

import android.content.Intent
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import com.coder.electricapp.activity.ShopGoodsDetailActivity

/**
 * 商城列表中的商品卡：选择模式下显示可加入/移除的 ProductCard，否则显示可点击进入详情的 ProductDisplayCard。
 * onDeleteClick 由上层传入，卡片本身没有删除入口。
 */
@Composable
fun ShopProductCard(
    product: Product,
    onDeleteClick: () -> Unit,
    enableSelection: Boolean,
    isSelected: Boolean,
    onSelectionChanged: () -> Unit
) {
    if (enableSelection) {
        ProductCard(product = product, selected = isSelected, onToggleSelection = onSelectionChanged)
        // Returning here keeps the selection card from also drawing the display card below it.
        return
    }
    val context = LocalContext.current
    ProductDisplayCard(product = product, onClick = {
        val intent = Intent(context, ShopGoodsDetailActivity::class.java)
        intent.putExtra(ShopGoodsDetailActivity.EXTRA_GOODS_ID, product.id)
        context.startActivity(intent)
    })
}
