/*
 * Shows a searchable product grid split into category tabs, with optional multi-selection, loading
 * its data through ShopRepository. ShopContent holds all the state: categories fetched once, the
 * selected tab index, search text, goods, loading flag and error message. A category id derived
 * from the index and the search text drive an effect that reloads goods, and results that arrive
 * for a category no longer selected are dropped. Every tab page renders ShopProductGrid, but only
 * the selected page receives goods, loading and error state. Selection lives in a snapshot list
 * seeded from initialSelectedProductIds, changed by card clicks and reported to the parent through
 * onSelectionChanged.
 */
package com.coder.electricapp.components.shop

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.coder.electricapp.api.model.CategoryItem
import com.coder.electricapp.api.model.GoodsItem
import com.coder.electricapp.api.repository.ShopRepository
import com.coder.electricapp.components.tab.PeriodTabSelector
import com.coder.electricapp.components.tab.TabSelectorMode
import com.coder.electricapp.ui.theme.ElectricAppTheme
import com.coder.electricapp.ui.theme.textGray

/**
 * 商品展示区域组件
 *
 * @param modifier 修饰符
 * @param enableSelection 是否允许商品多选（启用后显示选中状态和选中按钮）
 * @param initialSelectedProductIds 初始选中的商品ID数组
 * @param onSelectionChanged 选中状态变化回调（返回选中商品ID数组）
 * @param onProductsLoaded 商品加载完成后的回调（返回完整商品列表）
 */
@Composable
fun ShopContent(
    modifier: Modifier = Modifier,
    enableSelection: Boolean = true,
    initialSelectedProductIds: List<Int> = emptyList(),
    onSelectionChanged: (List<Int>) -> Unit = {},
    onProductsLoaded: (List<Product>) -> Unit = {}
) {
    val context = LocalContext.current
    // remember keeps one repository for the lifetime of this composition instead of building a new
    // one on each recomposition.
    val repository = remember { ShopRepository(context) }

    val shopCategoryList = remember { mutableStateOf<List<CategoryItem>>(emptyList()) }
    // This is a position in shopCategoryList, not a category id; starting at 0 makes the first
    // category active as soon as the list arrives.
    val selectedProductCategoryIndex = remember { mutableIntStateOf(0) }

    // Each change of this text is a key of the load effect, so every keystroke restarts it and
    // requests goods again; onSearch below does nothing.
    val searchText = remember { mutableStateOf("") }
    val shopGoods = remember { mutableStateOf<List<GoodsItem>>(emptyList()) }
    // Loading, error and goods are shared by all tabs and are handed only to the selected page.
    val isLoading = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf<String?>(null) }

    // Recomputed on every recomposition; -1 means no usable category, for example while the list
    // is empty or when the index is 3 but only 2 categories exist, and the load effect skips -1.
    val selectedProductCategoryCode =
        if (shopCategoryList.value.isNotEmpty() && selectedProductCategoryIndex.intValue
            < shopCategoryList.value.size) {
            shopCategoryList.value[selectedProductCategoryIndex.intValue].id
        } else -1

    // 选择状态管理
    val selectedProductIds = remember(initialSelectedProductIds) {
        // remember compares its key with equals, so a parent passing an equal list keeps the
        // current selection, while a list with different contents rebuilds it from that list.
        mutableStateListOf<Int>().apply {
            addAll(initialSelectedProductIds)
        }
    }

    // 当父组件的选择状态发生变化时，同步到内部状态
    LaunchedEffect(initialSelectedProductIds) {
        // Comparing as sets ignores order and duplicates: internal [2, 1] against initial [1, 2]
        // causes no resync.
        if (selectedProductIds.toSet() != initialSelectedProductIds.toSet()) {
            selectedProductIds.clear()
            selectedProductIds.addAll(initialSelectedProductIds)
            println("=== 同步初始选择状态 ===")
            println("初始选中ID: $initialSelectedProductIds")
            println("当前选中ID: ${selectedProductIds.toList()}")
        }
    }

    /** Tab切换时通知当前选择状态 */
    LaunchedEffect(selectedProductCategoryIndex.intValue) {
        // Also runs on first composition with index 0, so the parent hears the starting selection
        // once before any tab is switched.
        println("=== 分类切换 ===")
        println("新分类索引: ${selectedProductCategoryIndex.intValue}")
        println("当前选中商品: ${selectedProductIds.toList()}")
        onSelectionChanged(selectedProductIds.toList())
    }

    /** 加载商品分类 */
    LaunchedEffect(Unit) {
        // Keyed on Unit, so categories are fetched once; an error message stored here is shown by
        // the no-categories text in place of its default.
        repository.getShopCategories(
            onSuccess = { categoryList ->
                // Setting the list turns the selected category code from -1 into the first
                // category's id, and the load effect below loads its goods.
                shopCategoryList.value = categoryList
            },
            onError = { message ->
                errorMessage.value = message
                isLoading.value = false
            })
    }

    /** 根据分类和搜索条件加载商品 */
    LaunchedEffect(selectedProductCategoryCode, searchText.value) {
        // The id this request was made for is captured so the result callback can compare it with
        // the category selected when the answer arrives.
        val categoryId = selectedProductCategoryCode
        if (categoryId != -1) {
            // 切换分类前先清空内容，避免旧商品残留在当前页面
            shopGoods.value = emptyList()
            // Clearing the error and setting loading before the request makes the selected page
            // show the spinner instead of stale text.
            errorMessage.value = null
            isLoading.value = true

            loadProducts(
                repository = repository,
                categoryId = categoryId,
                searchName = searchText.value
            ) { loadedProducts, error ->
                // 避免过期请求覆盖最新分类数据
                val latestCategoryId = shopCategoryList.value
                    .getOrNull(selectedProductCategoryIndex.intValue)?.id ?: -1
                // Example: a request for category 7 is pending and the user moves to category 9;
                // the answer for 7 is dropped and loading stays true until the request for 9
                // answers.
                if (categoryId == latestCategoryId) {
                    shopGoods.value = loadedProducts
                    errorMessage.value = error
                    isLoading.value = false
                }
            }
        }
    }

    Column(
        modifier = modifier.fillMaxSize()
    ) {
        /** 搜索栏 */
        SearchBar(
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 16.dp),
            searchText = searchText.value,
            onSearchTextChange = remember { { query -> searchText.value = query } },
            onSearch = remember { { _ -> } }
        )
        /** 商品分类标签 */
        if (shopCategoryList.value.isEmpty() && !isLoading.value) {
            // 无数据提示
            Column(
                modifier = Modifier.fillMaxSize(),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center
            ) {
                // isLoading only becomes true inside the goods load, so while categories are still
                // being fetched this text is already shown.
                Text(
                    text = errorMessage.value ?: "暂无分类数据",
                    color =  textGray,
                    fontSize = 16.sp
                )
            }
        } else {
            // 显示分类tab和商品
            PeriodTabSelector(
                modifier = Modifier.fillMaxWidth().weight(1f),
                list = shopCategoryList.value.map { it.name },
                selectedTabIndex = selectedProductCategoryIndex.intValue,
                onTabSelected = remember { { index ->
                    if (index != selectedProductCategoryIndex.intValue) {
                        // Changing the index reruns the tab-switch effect and, through the derived
                        // category id, the goods load; the check avoids writing an unchanged
                        // index.
                        selectedProductCategoryIndex.intValue = index
                    }
                } },
                mode = TabSelectorMode.SWIPEABLE,
                content = { index ->
                    val tabCategoryId = shopCategoryList.value.getOrNull(index)?.id
                    key(tabCategoryId ?: index) {
                        // Keying by category id ties each page's remembered state to its category
                        // rather than to its position in the tabs.
                        val isSelectedPage = index == selectedProductCategoryIndex.intValue

                        // 只有当前选中的页面显示商品、加载和错误状态
                        val currentGoods = if (isSelectedPage) shopGoods.value else emptyList()
                        // Pages other than the selected one get no goods, no spinner and no error,
                        // so while swiping they show the empty-category text.
                        val currentLoading = if (isSelectedPage) isLoading.value else false
                        val currentError = if (isSelectedPage) errorMessage.value else null
                        val categoryName = shopCategoryList.value.getOrNull(index)?.name.orEmpty()

                        // Selection changes replace the shared list's contents first and then pass
                        // the same ids to the parent.
                        ShopProductGrid(
                            goods = currentGoods,
                            isLoading = currentLoading,
                            errorMessage = currentError,
                            enableSelection = enableSelection,
                            selectedProductIds = selectedProductIds,
                            onSelectionChanged = { ids -> selectedProductIds.run { clear(); addAll(ids) }; onSelectionChanged(ids) },
                            onProductsLoaded = onProductsLoaded,
                            categoryName = categoryName,
                            context = context
                        )
                    }
                }
            )
        }
    }
}

/**
 * 商店商品网格（带状态显示）
 *
 * @param goods 商品列表
 * @param isLoading 加载状态
 * @param errorMessage 错误信息
 * @param enableSelection 是否启用多选模式
 * @param selectedProductIds 已选中的商品ID列表
 * @param onSelectionChanged 选中状态变化回调
 * @param onProductsLoaded 商品加载完成回调
 * @param categoryName 分类名称（用于空状态显示）
 * @param context 应用上下文
 */
@Composable
private fun ShopProductGrid(
    goods: List<GoodsItem>,
    isLoading: Boolean,
    errorMessage: String?,
    enableSelection: Boolean,
    selectedProductIds: List<Int>,
    onSelectionChanged: (List<Int>) -> Unit,
    onProductsLoaded: (List<Product>) -> Unit,
    categoryName: String,
    context: Context
) {
    // Branch order sets priority: loading wins over an error, and an error wins over an empty
    // list.
    when {
        isLoading -> {
            Column(
                modifier = Modifier.fillMaxSize(),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center
            ) {
                CircularProgressIndicator()
                Spacer(modifier = Modifier.height(16.dp))
                Text(text = "加载中...", color = textGray, fontSize = 14.sp)
            }
        }

        errorMessage != null -> {
            Column(
                modifier = Modifier.fillMaxSize(),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center
            ) {
                // errorMessage is smart-cast to non-null here by the branch condition.
                Text(text = errorMessage, color = textGray, fontSize = 16.sp)
            }
        }

        goods.isEmpty() -> {
            Column(
                modifier = Modifier.fillMaxSize(),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center
            ) {
                // With an empty categoryName this reads as a generic no-products message.
                Text(text = "暂无${categoryName}商品", color = textGray, fontSize = 16.sp)
            }
        }

        else -> {
            // 将API商品转换为Product对象
            val productList = goods.map { item ->
                item.toProduct(categoryName)
            }

            // 只在 productList 变化时才调用回调，避免无限循环
            LaunchedEffect(productList) {
                // The effect restarts only when productList is not equal to its previous key;
                // whether equal goods produce an equal list depends on Product's equals.
                onProductsLoaded(productList)
            }

            // 使用 remember 缓存 content lambda，避免无限循环
            val gridContent = remember<LazyGridScope.() -> Unit>(
                goods,
                categoryName,
                selectedProductIds,
                enableSelection,
                onSelectionChanged,
                context
            ) {
                {
                    // Each cell converts its goods item again with the same category name instead
                    // of reusing productList.
                    items(goods) { goodsItem ->
                        // 将API数据转换为Product对象
                        val product = goodsItem.toProduct(categoryName)

                        // With selection disabled every card is unselected, whatever ids the list
                        // holds.
                        val isSelected =
                            enableSelection && selectedProductIds.contains(product.productId)

                        println("=== ShopProductItem 选择状态检查 ===")
                        println("商品ID: ${product.productId}")
                        println("商品名称: ${product.productName}")
                        println("enableSelection: $enableSelection")
                        println("selectedProductIds: $selectedProductIds")
                        println("isSelected: $isSelected")

                        // 选择状态回调函数
                        val selectionCallback = remember(
                            product.productId,
                            isSelected,
                            enableSelection
                        ) {
                            {
                                // The callback's remember keys leave out the id list, but the list
                                // is the shared snapshot list, so its contents are read when the
                                // click happens.
                                println("=== 选择回调被调用 ===")
                                println("商品ID: ${product.productId}")
                                println("商品名称: ${product.productName}")
                                println("当前isSelected: $isSelected")
                                println("enableSelection: $enableSelection")

                                if (enableSelection) {
                                    // Copying keeps the shared list untouched until ShopContent's
                                    // handler clears and refills it.
                                    val currentIds = selectedProductIds.toMutableList()

                                    // Example: with [3, 5] selected, clicking selected product 5
                                    // gives [3]; clicking unselected product 8 gives [3, 5, 8];
                                    // remove drops only the first occurrence.
                                    val newIds = if (isSelected) {
                                        // 从选中列表中移除
                                        println("移除商品 ${product.productId} 从选中列表")
                                        currentIds.remove(product.productId)
                                        currentIds
                                    } else {
                                        // 添加到选中列表
                                        println("添加商品 ${product.productId} 到选中列表")
                                        (currentIds + product.productId).toMutableList()
                                    }

                                    println("原选中ID: $selectedProductIds")
                                    println("新选中ID: $newIds")
                                    // After ShopContent refills the shared list, isSelected is
                                    // recomputed for the cards, and a new isSelected value builds
                                    // a new callback through its remember key.
                                    onSelectionChanged(newIds)
                                }
                            }
                        }

                        // Delete is a no-op in this grid.
                        ShopProductCard(
                            product = product,
                            onDeleteClick = remember { {} },
                            enableSelection = enableSelection,
                            isSelected = isSelected,
                            onSelectionChanged = selectionCallback
                        )
                    }
                }
            }

            // Two fixed columns with 10 dp gaps both ways.
            LazyVerticalGrid(
                columns = GridCells.Fixed(2),
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 20.dp, vertical = 10.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                content = gridContent
            )
        }
    }
}

/**
 * 加载商品数据的抽取函数
 */
internal suspend fun loadProducts(
    repository: ShopRepository,
    categoryId: Int,
    searchName: String,
    onResult: (List<GoodsItem>, String?) -> Unit
) {
    // Only the first page of at most 50 goods is requested; success reports a null error, which
    // clears any earlier error shown in ShopContent.
    repository.getShopGoods(
        page = 1,
        limit = 50,
        categoryId = categoryId,
        searchName = searchName,
        onSuccess = { products -> onResult(products, null) },
        onError = { message -> onResult(emptyList(), message) })
}

/**
 * Preview with selection enabled that prints the selected ids.
 */
@Preview(showBackground = true)
@Composable
fun ShopContentSelectionPreview() {
    ElectricAppTheme() {
        ShopContent(
            enableSelection = true,
            onSelectionChanged = { selectedIds ->
                // 预览时可以打印选中状态
                println("Selected product IDs: $selectedIds")
            }
        )
    }
}

/**
 * Preview in display mode, where cards show no selection state.
 */
@Preview(showBackground = true)
@Composable
fun ShopContentDisplayPreview() {
    ElectricAppTheme() {
        ShopContent(
            enableSelection = false,
            onSelectionChanged = { _ -> }
        )
    }
}
