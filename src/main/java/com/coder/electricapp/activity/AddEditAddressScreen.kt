/*
 * Builds a Compose screen for adding or editing an address, backed by AddressRepository. In edit
 * mode with a positive id, a LaunchedEffect fetches the address detail and stores it in remembered
 * state. While that load runs, or after it fails, the screen shows a spinner or an error instead
 * of the form. Otherwise it renders DynamicFormComponent with a FormConfig whose initial data is
 * built from the loaded detail, and both add and edit are submitted through addAddress. Delete
 * goes through a confirmation dialog and runs the repository call on IO, then posts its callbacks
 * back to Main. The helper functions change the screen's state only through the lambdas passed to
 * them.
 */
package com.coder.electricapp.activity

import android.widget.Toast
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.coder.electricapp.api.ApiResult
import com.coder.electricapp.api.model.AddressAddRequest
import com.coder.electricapp.api.model.AddressDetailResponse
import com.coder.electricapp.api.repository.AddressRepository
import com.coder.electricapp.components.form.DynamicFormComponent
import com.coder.electricapp.components.form.FormConfig
import com.coder.electricapp.components.form.FormField
import com.coder.electricapp.components.form.FormFieldType
import com.coder.electricapp.components.form.FormSection
import com.coder.electricapp.components.form.MapLocation
import com.coder.electricapp.components.navigation.ActionButton
import com.coder.electricapp.components.selection.AddressInfo
import com.coder.electricapp.ui.theme.ElectricAppTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 添加/编辑地址页面
 */
@Composable
fun AddEditAddressScreen(
    isEditMode: Boolean = false,
    addressId: Int = 0,
    onBack: () -> Unit = {}
) {
    val context = LocalContext.current
    
    // 状态管理
    var addressDetail by remember { mutableStateOf<AddressDetailResponse?>(null) }
    // Drives the full-screen spinner. loadAddressDetail sets it to true, and its finally block
    // sets it back to false, so the spinner also clears when an exception is thrown.
    var isLoading by remember { mutableStateOf(false) }
    // Set only by a failed load. While it is non-null in edit mode, the error view replaces the
    // form and can only be left through onBack.
    var errorMessage by remember { mutableStateOf<String?>(null) }
    // The toolbar delete action sets this to true. Either dialog button or a dismiss request sets
    // it back to false.
    var showDeleteDialog by remember { mutableStateOf(false) }
    // Disables both dialog buttons while deletion runs. It goes back to false only on the error
    // paths; on success the screen leaves through onBack.
    var isDeleting by remember { mutableStateOf(false) }
    
    // 编辑模式下加载地址详情
    LaunchedEffect(isEditMode, addressId) {
        // Because of the id > 0 guard, edit mode with the default id 0 never fetches, so
        // addressDetail stays null and the form opens empty.
        if (isEditMode && addressId > 0) {
            // Keyed on isEditMode and addressId, so the fetch runs again when either one changes,
            // and the coroutine is cancelled when this composable leaves composition.
            loadAddressDetail(context, addressId, 
                onLoading = { isLoading = it },
                onSuccess = { addressDetail = it },
                onError = { errorMessage = it }
            )
        }
    }
    
    // 删除功能
    val onDelete = {
        if (addressId > 0) {
            // Only a positive id is deleted. On success the screen navigates back through onBack;
            // on failure the message is shown as a short toast.
            deleteAddressById(
                context = context,
                addressId = addressId,
                onDeleting = { isDeleting = it },
                onSuccess = { onBack() },
                onError = { msg -> 
                    android.widget.Toast.makeText(context, msg, android.widget.Toast.LENGTH_SHORT).show()
                }
            )
        }
    }
    
    // 删除确认对话框
    if (showDeleteDialog) {
        // The confirm button hides the dialog first and then starts deletion, so the dialog is
        // gone before the repository call begins.
        AlertDialog(
            onDismissRequest = { showDeleteDialog = false },
            title = { Text("删除地址") },
            text = { Text("确定要删除这个地址吗？删除后无法恢复。") },
            confirmButton = {
                TextButton(
                    onClick = { 
                        showDeleteDialog = false
                        onDelete()
                    },
                    enabled = !isDeleting
                ) {
                    Text("确定删除")
                }
            },
            dismissButton = {
                TextButton(
                    onClick = { showDeleteDialog = false },
                    enabled = !isDeleting
                ) {
                    Text("取消")
                }
            }
        )
    }
    
    // 编辑模式下显示加载状态
    if (isEditMode && isLoading) {
        // isLoading starts false, so the first composition renders the form before the effect sets
        // it to true. After the load finishes, the form is composed again with a config built from
        // the loaded detail.
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                CircularProgressIndicator()
                Spacer(modifier = Modifier.height(16.dp))
                Text("加载地址信息中...")
            }
        }
        // Returning here leaves the error view and the form out of this composition.
        return
    }
    
    // 编辑模式下显示错误状态
    if (isEditMode && errorMessage != null) {
        // Checked after loading, so an error only shows once the spinner has cleared.
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The elvis operator is needed because a delegated var cannot be smart-cast after
                // the null check above.
                Text(
                    text = errorMessage ?: "加载失败",
                    color = MaterialTheme.colorScheme.error
                )
                Spacer(modifier = Modifier.height(16.dp))
                Button(onClick = { onBack() }) {
                    Text("返回")
                }
            }
        }
        return
    }
    
    // 正常显示表单
    DynamicFormComponent(
        config = createAddressFormConfig(
            isEditMode = isEditMode,
            addressId = addressId,
            addressDetail = addressDetail,
            context = context
        ),
        onBack = onBack,
        actions = if (isEditMode && addressId > 0) listOf(
            ActionButton(
                icon = androidx.compose.material.icons.Icons.Default.Delete,
                tint = androidx.compose.ui.graphics.Color.Red,
                onClick = { showDeleteDialog = true },
                contentDescription = "删除地址"
            )
        ) else emptyList()
    )
}

/**
 * 创建地址表单配置
 */
private fun createAddressFormConfig(
    isEditMode: Boolean,
    addressId: Int,
    addressDetail: AddressDetailResponse?,
    context: android.content.Context
): FormConfig {
    
    // Title and submit text depend only on the mode, not on whether the detail actually loaded.
    val title = if (isEditMode) "编辑地址" else "添加地址"
    val submitText = if (isEditMode) "保存" else "添加"
    
    // 准备初始值
    val initialData = createInitialData(isEditMode, addressDetail)
    
    // submitAddressForm reads the keys name, phone, address, detailAddress, isDefault and location
    // from formData, so these field ids and the initial-data keys must stay aligned with it.
    return FormConfig(
        title = title,
        sections = listOf(
            FormSection(
                fields = listOf(
                    FormField(
                        id = "mapAddress",
                        type = FormFieldType.MAP_ADDRESS_PICKER,
                        label = "位置选择",
                        isRequired = true,
                        isEditable = true
                    ),
                    FormField(
                        id = "name",
                        type = FormFieldType.TEXT_INPUT,
                        label = "收货人",
                        placeholder = "请输入收货人姓名",
                        isRequired = true,
                        isEditable = true
                    ),
                    FormField(
                        id = "phone",
                        type = FormFieldType.TEXT_INPUT,
                        label = "手机号码",
                        placeholder = "请输入手机号码",
                        isRequired = true,
                        isEditable = true,
                        validation = { phone ->
                            when {
                                // A blank value gets its own message, checked before the format
                                // check.
                                phone.isBlank() -> "请输入手机号码"
                                // Requires exactly 11 digits: a leading 1, a second digit from 3
                                // to 9, then nine more digits. For example, 13812345678 passes,
                                // while 12812345678 fails on its second digit.
                                !phone.matches(Regex("^1[3-9]\\d{9}$")) -> "请输入正确的手机号码"
                                else -> null
                            }
                        }
                    ),
                    FormField(
                        id = "address",
                        type = FormFieldType.ADDRESS_PICKER,
                        label = "所在地区",
                        placeholder = "请选择省市区",
                        isRequired = true
                    ),
                    FormField(
                        id = "detailAddress",
                        type = FormFieldType.TEXT_INPUT,
                        label = "详细地址",
                        placeholder = "请输入详细地址（街道、门牌号等）",
                        isRequired = true,
                        isEditable = true
                    ),
                    FormField(
                        id = "isDefault",
                        type = FormFieldType.BOOLEAN_CHOICE,
                        label = "设为默认地址",
                        isRequired = false,
                        isEditable = true
                    )
                )
            )
        ),
        submitButtonText = submitText,
        initialData = initialData, // 传递初始值
        onSubmit = { formData ->
            submitAddressForm(formData, isEditMode, addressId, context)
        },
        onFieldChange = { fieldId, value ->
                            // 处理字段变化
                android.util.Log.d("AddEditAddress", "字段变更: $fieldId = $value")
                when (fieldId) {
                    "address" -> {
                        // The change callback only logs; no field change alters any state here. An
                        // address value is logged only when it is an AddressInfo.
                        if (value is AddressInfo) {
                            android.util.Log.d("AddEditAddress", "地址选择器更新: ${value.fullAddress}")
                        }
                    }
                    "mapAddress" -> {
                        android.util.Log.d("AddEditAddress", "地图地址选择: $value")
                    }
                    "detailAddress" -> {
                        android.util.Log.d("AddEditAddress", "详细地址更新: $value")
                    }
                    "location" -> {
                        android.util.Log.d("AddEditAddress", "位置信息更新: $value")
                    }
                }
        }
    )
}

/**
 * 创建初始数据
 */
private fun createInitialData(isEditMode: Boolean, addressDetail: AddressDetailResponse?): Map<String, Any> {
    // Initial values exist only in edit mode after the detail has loaded. Otherwise an empty map
    // is returned, so the form starts blank.
    return if (isEditMode && addressDetail != null) {
        mutableMapOf<String, Any>().apply {
            // 基本信息
            put("name", addressDetail.name)
            put("phone", addressDetail.phone)
            put("detailAddress", addressDetail.address)
            // Only the integer 1 maps to true; any other value leaves the switch off.
            put("isDefault", addressDetail.default == 1)
            
            // 地址信息 - 设置AddressInfo对象（省、编码、市、编码、区、编码）
            put("address", AddressInfo(
                addressDetail.province,
                "",
                addressDetail.city,
                "",
                addressDetail.area,
                ""
            ))
            
            // 位置信息 - 设置MapLocation对象
            val mapLocation = MapLocation(
                latitude = addressDetail.lat,
                longitude = addressDetail.lng,
                address = "${addressDetail.province} ${addressDetail.city} ${addressDetail.area} ${addressDetail.address}"
            )
            // The same MapLocation goes under two keys. For a province A, city B, area C and
            // address D, its address reads "A B C D".
            put("mapAddress_location", mapLocation)
            // location is the key submitAddressForm reads the coordinates from.
            put("location", mapLocation)
        }
    } else {
        mutableMapOf()
    }
}

/**
 * 提交地址表单
 */
private fun submitAddressForm(
    formData: Map<String, Any>, 
    isEditMode: Boolean, 
    addressId: Int, 
    context: android.content.Context
) {
    // Logs the whole form map, including the name and phone.
    android.util.Log.d("AddEditAddress", "地址表单提交: $formData")
    
    // 提取字段值
    val name = formData["name"] as? String ?: ""
    // Safe casts turn a missing or wrongly typed value into an empty string or null, which the
    // required-field check below then rejects.
    val phone = formData["phone"] as? String ?: ""
    val addressInfo = formData["address"] as? AddressInfo
    val detailAddress = formData["detailAddress"] as? String ?: ""
    val location = formData["location"] as? MapLocation
    
    // Converts the switch to the API's integer form: true gives 1, while false, a missing value or
    // a non-Boolean gives 0.
    val isDefault = (formData["isDefault"] as? Boolean ?: false).let { if (it) 1 else 0 }
    
    // 验证必填字段
    if (name.isBlank() || phone.isBlank() || addressInfo == null || detailAddress.isBlank() || location == null) {
        // Any missing field produces one generic toast, and no request is sent.
        Toast.makeText(context, "请填写完整的地址信息", Toast.LENGTH_SHORT).show()
        return
    }
    
        // 创建新的API请求格式
    val addressRequest = AddressAddRequest(
        // 编辑模式下包含地址ID，添加模式下设为null
        id = if (isEditMode && addressId > 0) addressId else null,
        province = addressInfo.province,
        city = addressInfo.city,
        area = addressInfo.area,
        // address字段只包含详细地址部分
        address = detailAddress,
        name = name,
        phone = phone,
        default = isDefault,
        lat = location.latitude,
        lng = location.longitude
    )
    
    android.util.Log.d("AddEditAddress", "=== 提交地址数据 ===")
    android.util.Log.d("AddEditAddress", "请求对象: $addressRequest")
    android.util.Log.d("AddEditAddress", "===================")
    
    // 新增与编辑均通过addAddress接口提交
    CoroutineScope(Dispatchers.Main).launch {
        // Add and edit share the addAddress call; only the id (null when adding) tells them apart.
        val repository = AddressRepository.getInstance(context)
        val result = repository.addAddress(addressRequest)
        
        // On success it shows a toast and finishes the host activity when the context is a
        // ComponentActivity; onBack is not called on this path. On error the repository message is
        // shown and the form stays open.
        when (result) {
            is ApiResult.Success -> {
                val message = if (isEditMode) "地址编辑成功" else "地址添加成功"
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                // 返回上一页
                (context as? androidx.activity.ComponentActivity)?.finish()
            }
            is ApiResult.Error -> {
                Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show()
            }
        }
    }
}

/**
 * 加载地址详情
 */
private suspend fun loadAddressDetail(
    context: android.content.Context,
    addressId: Int,
    onLoading: (Boolean) -> Unit,
    onSuccess: (AddressDetailResponse) -> Unit,
    onError: (String) -> Unit
) {
    // Loading is flagged before the repository is touched, and the finally block below always
    // clears it.
    onLoading(true)
    
    try {
        val repository = AddressRepository.getInstance(context)
        
        when (val result = repository.getAddressDetail(addressId)) {
            is ApiResult.Success -> {
                // A Success with null data calls neither onSuccess nor onError, so once loading
                // ends the screen falls through to an empty form.
                result.data?.let { onSuccess(it) }
                android.util.Log.d("AddEditAddress", "地址详情加载成功: ${result.data?.name}")
            }
            is ApiResult.Error -> {
                onError(result.message)
                android.util.Log.e("AddEditAddress", "地址详情加载失败: ${result.message}")
            }
        }
    } catch (e: Exception) {
        // Exceptions become an error message prefixed for display, which switches the screen to
        // its error view.
        onError("加载地址详情失败: ${e.message}")
        android.util.Log.e("AddEditAddress", "地址详情加载异常", e)
    } finally {
        onLoading(false)
    }
}

/**
 * 根据ID删除地址
 */
private fun deleteAddressById(
    context: android.content.Context,
    addressId: Int,
    onDeleting: (Boolean) -> Unit,
    onSuccess: () -> Unit,
    onError: (String) -> Unit
) {
    // Set synchronously on the caller's thread, before the IO coroutine starts.
    onDeleting(true)
    
    // The repository call runs on IO. Each callback that touches Compose state or shows a Toast is
    // relaunched on Main.
    CoroutineScope(Dispatchers.IO).launch {
        try {
            val repository = AddressRepository.getInstance(context)
            
            when (val result = repository.deleteAddress(addressId)) {
                is ApiResult.Success -> {
                    // The success toast comes first, then onSuccess, which here navigates back.
                    // isDeleting is left true.
                    CoroutineScope(Dispatchers.Main).launch {
                        android.widget.Toast.makeText(
                            context,
                            "地址删除成功",
                            android.widget.Toast.LENGTH_SHORT
                        ).show()
                        onSuccess()
                    }
                }
                is ApiResult.Error -> {
                    CoroutineScope(Dispatchers.Main).launch {
                        // Resets isDeleting after reporting, so the dialog buttons become usable
                        // again if the dialog is reopened.
                        onError("删除失败: ${result.message}")
                        onDeleting(false)
                    }
                }
            }
        } catch (e: Exception) {
            // Thrown exceptions are handled the same way as an ApiResult.Error.
            CoroutineScope(Dispatchers.Main).launch {
                onError("删除失败: ${e.message}")
                onDeleting(false)
            }
        }
    }
}

// 预览
@Preview(showBackground = true)
@Composable
fun AddAddressScreenPreview() {
    // Add mode with id 0, so no fetch runs and no delete action is shown.
    ElectricAppTheme {
        AddEditAddressScreen(
            isEditMode = false,
            addressId = 0,
            onBack = {}
        )
    }
}

@Preview(showBackground = true)
@Composable
fun EditAddressScreenPreview() {
    ElectricAppTheme {
        // An id of 1 passes every id > 0 guard, so this preview takes the edit path, including the
        // fetch and the delete action.
        AddEditAddressScreen(
            isEditMode = true,
            addressId = 1,
            onBack = {}
        )
    }
}

@Preview(showBackground = true)
@Composable
fun AddEditAddressScreenPreview() {
    ElectricAppTheme {
        // All parameters are left at their defaults, which gives add mode with id 0.
        AddEditAddressScreen()
    }
}
