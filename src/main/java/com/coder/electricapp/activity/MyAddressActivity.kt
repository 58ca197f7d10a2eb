/*
 * Shows the user's saved addresses in a paged list, either for managing them or, when launched
 * with the selection flag, for picking one and sending its id back to the caller. onCreate reads
 * the two intent extras and passes them, along with callbacks, into MyAddressContent. The add and
 * edit callbacks start AddEditAddressActivity, and a pick sets RESULT_OK with the chosen id and
 * finishes. refreshTrigger is shared state: onResume increments it, the setContent block reads it,
 * and its value goes to PaginatedList as reloadKey.
 */
package com.coder.electricapp.activity

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.coder.electricapp.R
import com.coder.electricapp.components.navigation.ActionButton
import com.coder.electricapp.components.navigation.TopNavigationBar
import com.coder.electricapp.components.pagination.AddressDataLoader
import com.coder.electricapp.components.pagination.PaginatedList
import com.coder.electricapp.components.pagination.PaginationConfig
import com.coder.electricapp.components.selection.FullAddressInfo
import com.coder.electricapp.components.user.AddressItem
import com.coder.electricapp.ui.theme.ElectricAppTheme

class MyAddressActivity : ComponentActivity() {

    companion object {
        /**
         * Both keys are read from the launching intent, and the result intent reuses the same
         * literal "selected_index" as EXTRA_SELECTED_INDEX.
         */
        const val EXTRA_SELECTION_MODE = "selection_mode"
        const val EXTRA_SELECTED_INDEX = "selected_index"
    }

    // 用于触发刷新的状态
    private val refreshTrigger = mutableStateOf(0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // 获取传入的参数
        val isSelectionMode = intent.getBooleanExtra(EXTRA_SELECTION_MODE, false)
        // With no extra given, the id defaults to 0, so in selection mode only an address whose id
        // is 0 would be highlighted.
        val selectedAddressId = intent.getIntExtra(EXTRA_SELECTED_INDEX, 0)

        // Reading refreshTrigger.value inside this content lambda makes the composition observe
        // it, so each increment in onResume recomposes MyAddressContent with the new value.
        setContent {
            ElectricAppTheme {
                // 从组合函数中获取刷新触发值
                val refreshValue = refreshTrigger.value

                MyAddressContent(
                    isSelectionMode = isSelectionMode,
                    selectedAddressId = selectedAddressId,
                    refreshTrigger = refreshValue,
                    onBackClick = {
                        finish()
                    },
                    onAddAddressClick = {
                        // 跳转到新增地址页面（新增模式）
                        navigateToAddEditAddress(false)
                    },
                    onEditAddressClick = { address ->
                        // 跳转到编辑地址页面（编辑模式）
                        navigateToAddEditAddress(true, address)
                    },
                    onSelectAddress = { address ->
                        // 在选择模式下，返回选中的地址
                        val resultIntent = Intent()
                        resultIntent.putExtra("selected_index", address.id)
                        setResult(RESULT_OK, resultIntent)
                        finish()
                    }
                )
            }
        }
    }

    override fun onResume() {
        // onResume also runs after onCreate on first launch, so the counter goes from 0 to 1
        // there, then to 2 after returning from AddEditAddressActivity. Each new value changes
        // reloadKey.
        super.onResume()
        // 每次活动恢复时，增加刷新触发值以重新加载列表
        refreshTrigger.value += 1
    }

    /**
     * address_id is put only when an address is given, so add mode sends just is_edit_mode set to
     * false and edit mode sends both extras.
     */
    private fun navigateToAddEditAddress(isEditMode: Boolean, address: FullAddressInfo? = null) {
        val intent = Intent(this, AddEditAddressActivity::class.java)
        intent.putExtra("is_edit_mode", isEditMode)
        if (address != null) {
            intent.putExtra("address_id", address.id)
        }
        // This is a plain start, not a start for result, so edits made on that screen reach this
        // list only through the onResume increment.
        startActivity(intent)
    }

    @Composable
    internal fun MyAddressContent(
        isSelectionMode: Boolean = false,
        selectedAddressId: Int = 0,
        refreshTrigger: Int = 0,
        onBackClick: () -> Unit,
        onAddAddressClick: () -> Unit,
        onEditAddressClick: (FullAddressInfo) -> Unit,
        onSelectAddress: (FullAddressInfo) -> Unit = {}
    ) {
        val context = LocalContext.current
        // remember keeps a single loader across recompositions, so a change of refreshTrigger
        // reuses the same AddressDataLoader rather than creating a new one.
        val addressDataLoader = remember { AddressDataLoader(context) }

        Scaffold { innerPadding ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
            ) {
                // 导航栏
                TopNavigationBar(
                    title = if (isSelectionMode) "选择地址" else "我的地址",
                    onBackClick = onBackClick,
                    actions = listOf(
                        ActionButton(
                            iconResId = R.drawable.ic_add_address,
                            text = "添加地址",
                            onClick = onAddAddressClick
                        )
                    )
                )

                // 使用分页列表组件显示地址列表
                PaginatedList(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .padding(horizontal = 20.dp),
                    dataLoader = addressDataLoader,
                    config = PaginationConfig(pageSize = 10),
                    reloadKey = refreshTrigger, // 传递刷新触发器
                    emptyText = "暂无地址数据",
                    retryText = "重试",
                    loadingText = "加载更多...",
                    endText = "没有更多地址了",
                    itemSpacing = 16.dp
                ) { address: FullAddressInfo ->
                    // 判断当前地址是否被选中
                    val isSelected = isSelectionMode && address.id == selectedAddressId

                    // isHighlighted marks only the row matching selectedAddressId, while
                    // isSelected receives the mode flag itself. For example, in selection mode
                    // with selected id 3, the row with id 3 is highlighted and the row with id 5
                    // is not, yet both get isSelected true.
                    AddressItem(
                        name = address.name,
                        phone = address.maskedPhone,
                        address = address.fullAddressWithDetail,
                        onEditClick = {
                            onEditAddressClick(address)
                        },
                        isHighlighted = isSelected,
                        isSelected = isSelectionMode,
                        onClick = {
                            if (isSelectionMode) {
                                // Outside selection mode a tap on the row does nothing, and
                                // editing is reachable only through onEditClick.
                                onSelectAddress(address)
                            }
                        },
                        isDefault = address.isDefault
                    )
                }
            }
        }
    }
}
