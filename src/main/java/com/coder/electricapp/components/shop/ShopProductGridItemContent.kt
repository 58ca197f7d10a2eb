/*
 * Renders one grid cell from a GoodsItem. In selection mode it shows a ProductCard whose toggle
 * edits the shared selectedProducts list in place and then reports a copy to the parent. Otherwise
 * it shows a ProductDisplayCard that opens the goods detail screen.
 */
package com.coder.electricapp.components.shop

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.coder.electricapp.activity.ShopGoodsDetailActivity
import com.coder.electricapp.api.model.GoodsItem

class ShopProductGridItemContent(
  private val items: List<GoodsItem>,
  private val categoryName: String,
  private val showSelectionButtons: Boolean,
  private val selectedProducts: MutableList<Int>,
  private val onProductSelectionChanged: (List<Int>) -> Unit,
  private val context: Context
) {
  @Composable
  operator fun invoke(index: Int) {
    val product = items[index].toProduct(categoryName)
    if (showSelectionButtons) {
      ProductCard(
        product = product,
        selected = selectedProducts.contains(product.id),
        onToggleSelection = remember(
          product,
          categoryName,
          selectedProducts,
          onProductSelectionChanged
        ) {
          {
            println("=== 配件选择切换 ===")
            println("商品ID: ${product.id}")
            println("商品名称: ${product.name}")
            println("当前分类: $categoryName")
            println("切换前选中列表: $selectedProducts")
            println("切换前是否包含该商品: ${selectedProducts.contains(product.id)}")
            // The toggle flips membership by id. With [3, 7], tapping product 7 leaves [3], and
            // tapping product 5 gives [3, 7, 5].
            if (selectedProducts.contains(product.id)) {
              selectedProducts.remove(product.id)
              println("移除商品: ${product.id}")
            } else {
              selectedProducts.add(product.id)
              println("添加商品: ${product.id}")
            }
            // A snapshot is passed so later in-place edits do not change what the parent received.
            val currentSelected = selectedProducts.toList()
            println("切换后选中列表: $currentSelected")
            println("通知父组件选择变化")
            onProductSelectionChanged(currentSelected)
          }
        },
      )
      // Returning here keeps the display card from also being emitted in selection mode.
      return
    }
    ProductDisplayCard(
      product = product,
      onClick = remember(
        product,
        context
      ) {
        {
          val intent = Intent(context, ShopGoodsDetailActivity::class.java)
          intent.putExtra("goods_id", product.id)
          context.startActivity(intent)
        }
      },
    )
  }
}
