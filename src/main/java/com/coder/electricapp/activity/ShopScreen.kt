/*
 * Shows the shop catalogue through ShopContent and, when selecting is true, lets the caller pick
 * products and get them back through onConfirmSelection. ShopContent reports the selected ids and
 * each loaded product list upward, and the screen keeps the ids plus a map of every product seen
 * so far, keyed by id. Both the top-bar save action and the bottom confirm button build the result
 * the same way. They first take cached products in selection order, then fetch each uncached id
 * one after another through ShopRepository and append the results. For example, with ids [3, 7, 5]
 * and 3 and 5 cached, the result order is 3, 5, 7.
 */
package com.coder.electricapp.activity

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.coder.electricapp.api.model.GoodsDetail
import com.coder.electricapp.api.repository.ShopRepository
import com.coder.electricapp.components.navigation.ActionButton
import com.coder.electricapp.components.navigation.TopNavigationBar
import com.coder.electricapp.components.shop.Product
import com.coder.electricapp.components.shop.ShopContent
import com.coder.electricapp.ui.theme.ElectricAppTheme
import com.coder.electricapp.ui.theme.GreenPrimary
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 商城页面
 * 支持选择模式，可以从其他页面打开并返回选择结果
 */
@Composable
fun ShopScreen(
    selecting: Boolean = false,
    initialSelectedIds: List<Int> = emptyList(),
    onBack: () -> Unit = {},
    onConfirmSelection: (List<Product>) -> Unit = {}
) {
    // The context is used only to build the repository below.
    val context = LocalContext.current
    // remember keeps one repository instance across recompositions instead of creating a new one
    // on every redraw.
    val shopRepository = remember { ShopRepository(context) }
    // Coroutines launched here are cancelled when ShopScreen leaves the composition, which also
    // abandons any in-progress wait for product details.
    val scope = rememberCoroutineScope()

    // 记录选中的商品ID
    var selectedProductIds by remember { mutableStateOf(initialSelectedIds) }
    // 缓存所有加载过的商品，用于确认选择时使用
    var allProducts by remember { mutableStateOf<Map<Int, Product>>(emptyMap()) }

    // innerPadding from the Scaffold is applied to the column so the content is inset by whatever
    // space the Scaffold reserves.
    Scaffold() { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
        ) {
            // 使用公共的TopNavigationBar
            TopNavigationBar(
                title = if (selecting) "选择配件" else "商城",
                actions = if (selecting) {
                    // The save action exists only in selection mode and assembles the same result
                    // as the bottom confirm button.
                    listOf(
                        ActionButton(
                            text = "保存",
                            onClick = {
                                println("=== 点击保存按钮 ===")
                                println("当前selectedProductIds: $selectedProductIds")
                                println("allProducts缓存: ${allProducts.keys}")

                                // 通过API获取剩余选中商品的完整信息
                                scope.launch {
                                    // Filled in two passes: cached products first, then fetched
                                    // ones, so fetched products always come after cached ones
                                    // whatever their place in the selection.
                                    val selectedProducts = mutableListOf<Product>()

                                    // 首先从缓存中获取已有的商品信息
                                    for (productId in selectedProductIds) {
                                        // Ids with no cached product add nothing in this pass; the
                                        // second pass covers them.
                                        allProducts[productId]?.let { product ->
                                            selectedProducts.add(product)
                                        }
                                    }

                                    // 对于缓存中没有的商品，调用API获取详情
                                    val missingProductIds = selectedProductIds.filter {
                                        // filter keeps the selection order among the missing ids,
                                        // so fetched products are appended in that order.
                                        allProducts[it] == null
                                    }

                                    // Each fetch is awaited before the next starts, so three
                                    // missing ids mean three requests in sequence.
                                    for (productId in missingProductIds) {
                                        // 使用CompletableDeferred来处理异步回调
                                        val deferred = CompletableDeferred<GoodsDetail?>()

                                        // The repository reports through callbacks, so the request
                                        // is started on Dispatchers.IO in a separate scope and
                                        // bridged back through the deferred.
                                        CoroutineScope(Dispatchers.IO).launch {
                                            // Both callbacks complete the deferred; if it is
                                            // completed more than once, CompletableDeferred keeps
                                            // only the first value, and an error yields null.
                                            shopRepository.getShopGoodsDetail(
                                                goodsId = productId,
                                                onSuccess = { goodsDetail ->
                                                    deferred.complete(goodsDetail)
                                                },
                                                onError = { error ->
                                                    deferred.complete(null)
                                                }
                                            )
                                        }

                                        // 等待API调用完成
                                        val goodsDetail = deferred.await()
                                        // A non-null detail is mapped to a Product: stock 12 gives
                                        // description "库存: 12", the price becomes its string form,
                                        // the first thumbnail or "" becomes the image, and the
                                        // category is empty.
                                        if (goodsDetail != null) {
                                            // 转换为Product对象
                                            val product = Product(
                                                id = goodsDetail.id,
                                                name = goodsDetail.name,
                                                description = "库存: ${goodsDetail.stock}",
                                                price = goodsDetail.price.toString(),
                                                imageUrl = goodsDetail.thumbs.firstOrNull() ?: "",
                                                category = ""
                                            )
                                            // Appended after all cached products, in the order the
                                            // missing ids were fetched.
                                            selectedProducts.add(product)
                                        } else {
                                            // 获取失败时返回一个占位商品
                                            println("警告: 无法获取ID=$productId 的商品详情，使用占位数据返回")
                                            // When the fetch fails, a Product is still returned
                                            // for this id, with an empty name and description and
                                            // price "0", so the result holds one entry per
                                            // selected id.
                                            val placeholderProduct = Product(
                                                id = productId,
                                                name = "",
                                                description = "",
                                                price = "0",
                                                category = ""
                                            )
                                            // Adding it keeps the result size equal to the number
                                            // of selected ids.
                                            selectedProducts.add(placeholderProduct)
                                        }
                                    }

                                    // Logs id-name pairs; a failed fetch shows as an id followed
                                    // by an empty name.
                                    println("最终选择的商品: ${selectedProducts.map { "${it.id}-${it.name}" }}")
                                    // Runs only after every missing id has been resolved, on the
                                    // composition's coroutine scope.
                                    onConfirmSelection(selectedProducts)
                                }
                            },
                            backgroundColor = GreenPrimary,
                            contentDescription = "保存选择"
                        )
                    )
                } else {
                    // Outside selection mode the top bar has no actions.
                    emptyList()
                },
                onBackClick = onBack
            )

            // 商品内容
            ShopContent(
                modifier = Modifier.weight(1f),
                enableSelection = selecting,
                initialSelectedProductIds = initialSelectedIds,
                onSelectionChanged = { ids ->
                    println("=== ShopActivity 接收到选择变化 ===")
                    println("旧的选中ID: $selectedProductIds")
                    println("新的选中ID: $ids")
                    println("初始选中的配件ID: $initialSelectedIds")

                    selectedProductIds = ids

                    println("更新后的selectedProductIds: $selectedProductIds")
                },
                onProductsLoaded = { products ->
                    // 更新缓存的商品数据
                    allProducts = allProducts + products.associateBy { it.id }
                    println("=== 商品数据缓存 ===")
                    println("当前分类商品数量: ${products.size}")
                    println("当前分类商品ID: ${products.map { it.id }}")
                    println("总缓存商品数量: ${allProducts.size}")
                    println("总缓存商品ID: ${allProducts.keys}")
                }
            )

            // 底部确认按钮（当在选择模式时显示）
            if (selecting) {
                // Given the live selection size, so its label and visibility follow each
                // onSelectionChanged update.
                BottomConfirmButton(
                    selectedCount = selectedProductIds.size,
                    onConfirm = {
                        // 通过API获取剩余选中商品的完整信息
                        scope.launch {
                            // Same two-pass assembly as the save action: cached products in
                            // selection order, then fetched ones.
                            val selectedProducts = mutableListOf<Product>()

                            // 首先从缓存中获取已有的商品信息
                            for (productId in selectedProductIds) {
                                // Uncached ids are skipped here and resolved in the loop further
                                // down.
                                allProducts[productId]?.let { product ->
                                    selectedProducts.add(product)
                                }
                            }

                            // 对于缓存中没有的商品，调用API获取详情
                            val missingProductIds = selectedProductIds.filter {
                                // Missing ids keep their selection order.
                                allProducts[it] == null
                            }

                            // Sequential: each request finishes or fails before the next id is
                            // requested.
                            for (productId in missingProductIds) {
                                // 使用CompletableDeferred来处理异步回调
                                val deferred = CompletableDeferred<GoodsDetail?>()

                                // The callback-based repository call runs on Dispatchers.IO, and
                                // the deferred carries its result back to this coroutine.
                                CoroutineScope(Dispatchers.IO).launch {
                                    // Success completes with the detail and error completes with
                                    // null; the error value itself is not used.
                                    shopRepository.getShopGoodsDetail(
                                        goodsId = productId,
                                        onSuccess = { goodsDetail ->
                                            deferred.complete(goodsDetail)
                                        },
                                        onError = { error ->
                                            deferred.complete(null)
                                        }
                                    )
                                }

                                // 等待API调用完成
                                val goodsDetail = deferred.await()
                                // Mapped the same way as in the save action, from stock, price and
                                // first thumbnail.
                                if (goodsDetail != null) {
                                    // 转换为Product对象
                                    val product = Product(
                                        id = goodsDetail.id,
                                        name = goodsDetail.name,
                                        description = "库存: ${goodsDetail.stock}",
                                        price = goodsDetail.price.toString(),
                                        imageUrl = goodsDetail.thumbs.firstOrNull() ?: "",
                                        category = ""
                                    )
                                    // Appended after every cached product.
                                    selectedProducts.add(product)
                                } else {
                                    // 获取失败时返回一个占位商品
                                    val placeholderProduct = Product(
                                        id = productId,
                                        name = "",
                                        description = "",
                                        price = "0",
                                        category = ""
                                    )
                                    // A failed fetch still adds an entry for this id, so no
                                    // selected id is dropped.
                                    selectedProducts.add(placeholderProduct)
                                }
                            }

                            // Receives one product per selected id, cached ones first.
                            onConfirmSelection(selectedProducts)
                        }
                    }
                )
            }
        }
    }
}

/**
 * 底部确认按钮组件
 */
@Composable
private fun BottomConfirmButton(
    selectedCount: Int,
    onConfirm: () -> Unit
) {
    // With zero selected ids nothing is drawn, so the button is hidden until something is picked.
    if (selectedCount > 0) {
        // Takes the full width with 20dp padding on all sides.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(20.dp)
        ) {
            // Adds 16dp above the button row on top of the column padding.
            Spacer(modifier = Modifier.height(16.dp))

            // The weights 1 and 2 split the width left after the 12dp gap into one third and two
            // thirds.
            Row(
                verticalAlignment = Alignment.Top,
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Takes one third of the row.
                OutlinedButton(
                    onClick = {},
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(8.dp)
                ) {
                    // Uses a smaller font than the confirm label so the longer text fits in the
                    // narrower button.
                    Text(
                        text = "聊天或拨打电话",
                        fontSize = 14.sp
                    )
                }

                // Takes two thirds of the row and is the only control here that triggers
                // onConfirm.
                Button(
                    onClick = onConfirm,
                    modifier = Modifier.weight(2f),
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = GreenPrimary
                    )
                ) {
                    // The count is shown in the label, so three selected ids read "确定选择(3)".
                    Text(
                        text = "确定选择($selectedCount)",
                        fontSize = 16.sp,
                        color = androidx.compose.ui.graphics.Color.White,
                        fontWeight = androidx.compose.ui.text.font.FontWeight.Medium
                    )
                }
            }
        }
    }
}

/**
 * 用于预览的Compose组件
 */
@Preview(showBackground = true)
@Composable
fun ShopScreenPreview() {
    // The theme wrapper gives the preview the app's colours and typography.
    ElectricAppTheme {
        // Previews browsing mode: title "商城", no save action and no bottom button.
        ShopScreen(selecting = false)
    }
}

/**
 * Previews selection mode with no ids chosen, so the bottom button stays hidden.
 */
@Preview(showBackground = true)
@Composable
fun ShopScreenSelectionPreview() {
    // The same theme wrapper as the browsing preview, so the two previews can be compared.
    ElectricAppTheme {
        ShopScreen(selecting = true)
    }
}
