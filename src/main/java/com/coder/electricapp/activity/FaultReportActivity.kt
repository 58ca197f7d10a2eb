/*
 * Lets the user put together a fault report from a chosen address and a list of parts, then hands
 * both to a Compose screen. The screen's callbacks open an address picker and a shop picker, and
 * each picker reports back through its own activity-result launcher. The address result is only an
 * id, so the full address is then fetched over the API. The shop result is a JSON list of
 * products, which replaces the parts list while keeping earlier quantities. Both values are
 * Compose state, so each change redraws the screen.
 */
package com.coder.electricapp.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.lifecycleScope
import com.coder.electricapp.api.ApiResult
import com.coder.electricapp.api.repository.AddressRepository
import com.coder.electricapp.api.repository.ServiceFaultRepository
import com.coder.electricapp.api.repository.ServiceOrderRepository
import com.coder.electricapp.components.form.SelectedParts
import com.coder.electricapp.components.selection.AddressInfo
import com.coder.electricapp.components.selection.FullAddressInfo
import com.coder.electricapp.components.shop.Product
import com.coder.electricapp.ui.theme.ElectricAppTheme
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.launch

/**
 * Holds the report's parts and address as state that outlives each launch of the address and shop
 * pickers, and wires the screen's callbacks to those pickers.
 */
class FaultReportActivity : ComponentActivity() {
    // 用户已选择的配件列表，存储来自商城的选择结果
    private var userSelectedParts by mutableStateOf<List<SelectedParts>>(emptyList())

    // 用户选择的地址
    internal var selectedAddress by mutableStateOf<FullAddressInfo?>(null)

    // 地址选择器
    private val addressSelectionLauncher = this.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK) {
            // If the result carries no "selected_index" extra, the id falls back to 0 and is still
            // looked up.
            val selectedAddressId = result.data?.getIntExtra("selected_index", 0) ?: 0

            println("=== 地址选择成功 ===")
            println("选择的地址ID: $selectedAddressId")

            // 通过API获取完整的地址详情
            lifecycleScope.launch {
                        // The lookup runs in lifecycleScope, so it is cancelled if the activity is
                        // destroyed before the response arrives.
                        val addressRepository =
                            AddressRepository.getInstance(
                                this@FaultReportActivity
                            )
                        // selectedAddress is set only on a Success that carries data; a missing
                        // address or an Error is logged and the previous address stays.
                        when (val result =
                            addressRepository.getAddressDetail(selectedAddressId)) {
                            is ApiResult.Success -> {
                                val addressDetail = result.data
                                // The default flag maps from an int: default 1 gives isDefault
                                // true, and 0 or any other value gives false.
                                if (addressDetail != null) {
                                    // 将API返回的地址详情转换为FullAddressInfo
                                    selectedAddress = FullAddressInfo(
                                        id = addressDetail.id,
                                        name = addressDetail.name,
                                        phone = addressDetail.phone,
                                        addressInfo = AddressInfo(
                                            province = addressDetail.province,
                                            provinceCode = "",
                                            city = addressDetail.city,
                                            cityCode = "",
                                            area = addressDetail.area,
                                            areaCode = ""
                                        ),
                                        detailAddress = addressDetail.address,
                                        isDefault = addressDetail.default == 1
                                    )
                                    println("地址更新成功: ${selectedAddress?.name} - ${selectedAddress?.detailAddress}")
                                } else {
                                    println("获取地址详情失败: 地址不存在")
                                }
                            }

                            is ApiResult.Error -> {
                                println("获取地址详情失败: ${result.message}")
                            }
                        }
                    }
        }
    }

    /**
     * Receives the products chosen in ShopActivity as a JSON string under "selected_products"; a
     * cancelled result or a missing extra leaves the parts untouched.
     */
    private val shopSelectionLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val selectedProductsJson = result.data?.getStringExtra("selected_products")
            if (selectedProductsJson != null) {
                try {
                    val gson = Gson()
                    // The TypeToken keeps the generic List<Product> type at runtime, so Gson
                    // builds Product objects for each element.
                    val type = object : TypeToken<List<Product>>() {}.type
                    val selectedProducts: List<Product> = gson.fromJson(selectedProductsJson, type)

                    println("=== 商城选择结果 ===")
                    println("选择的商品数量: ${selectedProducts.size}")
                    selectedProducts.forEach { product ->
                        println("商品: ${product.name}, 价格: ${product.price}")
                    }

                    // 将 Product 转换为 SelectedParts，保留现有数量
                    val currentParts = userSelectedParts
                    // Indexes the current parts by id so that quantities survive the round trip to
                    // the shop; if ids repeat, associateBy keeps the last one.
                    val existingQuantities = currentParts.associateBy { it.id }

                    // Each returned product becomes a part, for example: id 7 held earlier with
                    // quantity 3 stays at 3, and a new id 9 starts at 1. A price that is not a
                    // whole number, such as "12.5", becomes 0.
                    val selectedParts = selectedProducts.map { product ->
                        SelectedParts(
                            id = product.id,
                            name = product.name,
                            thumbs = product.imageUrl,
                            price = product.price.toIntOrNull() ?: 0,
                            quantity = existingQuantities[product.id]?.quantity ?: 1
                        )
                    }

                    println("=== 配件列表更新 ===")
                    println("更新前配件数量: ${userSelectedParts.size}")
                    println("商城返回配件数量: ${selectedProducts.size}")

                    // 检查被移除的配件
                    val removedParts = currentParts.filter { part ->
                        selectedProducts.none { it.id == part.id }
                    }
                    // The removed and added lists are only printed; the list that is kept comes
                    // entirely from selectedParts.
                    if (removedParts.isNotEmpty()) {
                        println("被移除的配件:")
                        removedParts.forEach { part ->
                            println("  - ${part.name} (数量: ${part.quantity})")
                        }
                    }

                    // 检查新增的配件
                    val addedParts = selectedProducts.filter { product ->
                        currentParts.none { it.id == product.id }
                    }
                    if (addedParts.isNotEmpty()) {
                        println("新增的配件:")
                        addedParts.forEach { product ->
                            println("  - ${product.name}")
                        }
                    }

                    // 更新配件列表
                    userSelectedParts = selectedParts
                    // The whole list was replaced, so any part the shop did not return is dropped
                    // along with its quantity.
                    println("更新后配件数量: ${userSelectedParts.size}")

                } catch (e: Exception) {
                    // A malformed JSON string lands here, and the earlier parts list stays as it
                    // was.
                    println("解析商城选择结果失败: ${e.message}")
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // Both repositories are created once per onCreate and shared with the screen for the whole
        // composition.
        val serviceFaultRepository = ServiceFaultRepository(this)
        val serviceOrderRepository = ServiceOrderRepository(this)
        // The screen reads userSelectedParts and selectedAddress, which are state properties, so
        // every update from a launcher or from onPartsChanged recomposes it.
        setContent {
            ElectricAppTheme {
                // onAddressClick opens MyAddressActivity in selection mode with the current
                // address id. onFinish sends the current part ids to ShopActivity as a JSON array
                // under "already_selected", so for parts 7 and 9 the extra is [7,9].
                FaultReportScreen(
                    userSelectedParts = userSelectedParts,
                    info = selectedAddress,
                    onPartsChanged = { newParts ->
                        userSelectedParts = newParts
                    },
                    onBack = {
                        finish()
                    },
                    onAddressClick = { currentAddressId ->
                        val intent = Intent(this, MyAddressActivity::class.java)
                        intent.putExtra("selection_mode", true)
                        intent.putExtra("selected_index", currentAddressId)
                        addressSelectionLauncher.launch(intent)
                    },
                    onFinish = {
                        val currentProductIds = userSelectedParts.map { it.id }
                        val intent = Intent(this, ShopActivity::class.java)
                        intent.putExtra("selection_mode", true)
                        intent.putExtra("already_selected", Gson().toJson(currentProductIds))
                        shopSelectionLauncher.launch(intent)
                    },
                    faultRepository = serviceFaultRepository,
                    orderRepository = serviceOrderRepository
                )
            }
        }
    }
}
