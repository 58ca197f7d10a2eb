/*
 * Creates remembered Compose state for a form: field values, per-field error messages, the picked
 * address, a nullable map candidate, dialog flags and the field being edited. Two effect
 * composables re-sync that state whenever config.initialData changes. One rebuilds the value map
 * but keeps user-entered keys; the other copies an address entry into the address state.
 * handleFieldChange is the edit path: it stores the value, drops that field's error, then notifies
 * the caller.
 */
package com.coder.electricapp.components.form

import android.util.Log
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.coder.electricapp.components.selection.AddressInfo

/**
 * 表单状态管理器
 * 专门处理表单数据、验证状态和组件状态管理
 */
object FormStateManager {
    
    /**
     * 创建表单数据状态
     */
    @Composable
    fun createFormDataState(initialData: Map<String, Any> = emptyMap()): SnapshotStateMap<String, Any> {
        // initialData is copied only on first composition, so later changes to the argument do not
        // reach this map; InitializeFormData handles those.
        return remember { 
            mutableStateMapOf<String, Any>().apply {
                putAll(initialData)
            } 
        }
    }
    
    /**
     * 创建验证错误状态
     */
    @Composable
    fun createValidationErrorsState(): SnapshotStateMap<String, String> {
        return remember { mutableStateMapOf<String, String>() }
    }
    
    /**
     * 创建地址选择器状态
     */
    @Composable
    fun createAddressSelectorState(
        initialAddress: AddressInfo = AddressInfo(
            province = "北京市",
            provinceCode = "110000", 
            city = "北京市",
            cityCode = "110100000000",
            area = "朝阳区",
            areaCode = "110105000000"
        )
    ): MutableState<AddressInfo> {
        // The default address is used only on first composition; later updates arrive through
        // InitializeAddressSelector.
        return remember { 
            mutableStateOf(initialAddress)
        }
    }
    
    /**
     * 创建地图地址选择器状态
     */
    @Composable
    fun createMapAddressState(): MutableState<CandidateAddress?> {
        return remember { mutableStateOf<CandidateAddress?>(null) }
    }
    
    /**
     * 创建对话框状态
     */
    @Composable
    fun createDialogStates(): DialogStates {
        // A new DialogStates wrapper is built on every recomposition, but each flag inside is
        // remembered, so it wraps the same state objects each time.
        return DialogStates(
            showDatePicker = remember { mutableStateOf(false) },
            showDropdownSelector = remember { mutableStateOf(false) },
            showAddressPicker = remember { mutableStateOf(false) }
        )
    }
    
    /**
     * 创建当前处理的字段状态
     */
    @Composable  
    fun createCurrentFieldState(): MutableState<FormField?> {
        return remember { mutableStateOf<FormField?>(null) }
    }
    
    /**
     * 初始化表单数据
     */
    @Composable
    fun InitializeFormData(
        config: FormConfig,
        formData: SnapshotStateMap<String, Any>
    ) {
        // Runs on first composition and again whenever the initialData key is no longer equal to
        // the previous one. An empty initialData leaves formData unchanged.
        LaunchedEffect(config.initialData) {
            // 智能更新：保留用户输入，但确保initialData正确加载
            if (config.initialData.isNotEmpty()) {
                // 保存当前用户输入的数据（只保留包含用户输入和关键字段）
                val preservedData = formData.filterKeys { key ->
                    key == "faultDescription" ||
                    key == "appointmentTime" ||
                    key == "remark" ||
                    key.endsWith("_local_paths") ||
                    key.endsWith("_file_ids") ||
                    key.startsWith("_") ||
                    // 保留服务购买和商品购买的关键字段
                    key.startsWith("faultMedia") ||  // 故障描述和图片
                    key == "partsSelection_price" ||  // 商品总价
                    key.contains("media")  // 所有媒体相关字段
                }
                
                Log.d("FormStateManager", "保留字段: ${preservedData.keys}")
                Log.d("FormStateManager", "新初始数据: ${config.initialData.keys}")
                
                // 清除旧数据，设置新初始数据
                formData.clear()
                // Keys outside the preserved set are reset to their initialData values, or removed
                // if initialData lacks them.
                formData.putAll(config.initialData)
                
                // 恢复用户输入
                formData.putAll(preservedData)
                
                Log.d("FormStateManager", "表单数据已更新")
                Log.d("FormStateManager", "最终表单数据keys: ${formData.keys}")
            }
        }
    }
    
    /**
     * 初始化地址选择器：从initialData同步
     */
    @Composable
    fun InitializeAddressSelector(
        config: FormConfig,
        selectedAddress: MutableState<AddressInfo>
    ) {
        LaunchedEffect(config.initialData) {
            // The selection changes only when the entry exists and is an AddressInfo; otherwise
            // the current address is kept.
            val addressFromData = config.initialData["address_picker"] as? AddressInfo
            if (addressFromData != null) {
                selectedAddress.value = addressFromData
                Log.d("FormStateManager", "地址选择器已更新: ${addressFromData.fullAddress}")
            }
        }
    }
    
    /**
     * 处理字段变化
     */
    fun handleFieldChange(
        fieldId: String,
        value: Any,
        formData: SnapshotStateMap<String, Any>,
        validationErrors: SnapshotStateMap<String, String>,
        onFieldChange: (String, Any) -> Unit
    ) {
        // Writing the value clears that field's error until validation runs again. The callback
        // runs only after the local state is updated.
        formData[fieldId] = value
        validationErrors.remove(fieldId) // 清除该字段的错误
        onFieldChange(fieldId, value)
    }
}
