/*
 * Renders a fault repair request form and turns what the user enters into an order request. On
 * first composition two concurrent coroutines load the fault items and the default address into
 * local state. The address passed in as info wins over the default one, and it is merged with the
 * selected parts into the form's initial data. The form hands back validator, data-provider and
 * error-clearer functions, which the cost summary's submit button uses to validate, copy the data
 * into currentFormData and open the confirmation sheet. Confirming builds a CreateOrderRequest
 * from that data, the chosen fault id, the address and the parts, then launches its submission.
 */
package com.coder.electricapp.activity

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import com.coder.electricapp.api.model.CreateOrderRequest
import com.coder.electricapp.api.model.DefaultAddressResponse
import com.coder.electricapp.api.model.FaultItem
import com.coder.electricapp.api.model.OrderGoods
import com.coder.electricapp.api.repository.AddressRepository
import com.coder.electricapp.api.repository.ServiceFaultRepository
import com.coder.electricapp.api.repository.ServiceOrderRepository
import com.coder.electricapp.components.dialog.ApplicationSuccessDialog
import com.coder.electricapp.components.form.DatePickerConfig
import com.coder.electricapp.components.form.DynamicFormComponent
import com.coder.electricapp.components.form.FaultCostSummaryComponent
import com.coder.electricapp.components.form.FormConfig
import com.coder.electricapp.components.form.FormField
import com.coder.electricapp.components.form.FormFieldType
import com.coder.electricapp.components.form.FormSection
import com.coder.electricapp.components.form.MediaUploadConfig
import com.coder.electricapp.components.form.SelectedParts
import com.coder.electricapp.components.selection.AddressInfo
import com.coder.electricapp.components.selection.FullAddressInfo
import com.coder.electricapp.components.selection.OrderConfirmationBottomSheet
import com.coder.electricapp.ui.theme.ElectricAppTheme
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * 故障报修界面
 * 使用动态表单渲染用户填写的故障报修内容
 */
@Composable
fun FaultReportScreen(
    userSelectedParts: List<SelectedParts> = emptyList(),
    info: FullAddressInfo? = null,
    faultRepository: ServiceFaultRepository,
    orderRepository: ServiceOrderRepository,
    onPartsChanged: (List<SelectedParts>) -> Unit = {},
    onBack: () -> Unit = {},
    onAddressClick: (Int) -> Unit = {},
    onFinish: () -> Unit = {}
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Two flags drive the two overlays: the confirmation sheet is opened by either submit path,
    // and the success dialog is closed only by its own dismiss or confirm, which also call onBack.
    var showSuccess by remember { mutableStateOf(false) }
    var showOrderConfirmation by remember { mutableStateOf(false) }
    // faultName holds the dropdown text, and null keeps the cost summary's button disabled.
    // faultPrice holds the total string reported through partsSelection_price and falls back to
    // the same zero string.
    var faultName by remember { mutableStateOf<String?>(null) }
    var faultPrice by remember { mutableStateOf("￥0.00") }
    
    // 故障项数据管理
    var faultItems by remember { mutableStateOf<List<FaultItem>>(emptyList()) }
    var isLoading by remember { mutableStateOf(true) }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    // Stays null until a dropdown name matches a loaded fault item; while it is null, confirming
    // the sheet builds and sends nothing.
    var faultId by remember { mutableStateOf<Int?>(null) }
    
    // 默认地址数据管理
    var defaultAddress by remember { mutableStateOf<DefaultAddressResponse?>(null) }
    var hasDefaultAddress by remember { mutableStateOf(false) }
    var addressLoading by remember { mutableStateOf(true) }
    
    // 初始化AddressRepository
    val addressRepository = remember { AddressRepository.getInstance(context) }
    
    // 当前表单数据
    var currentFormData by remember { mutableStateOf<Map<String, Any>>(emptyMap()) }
    
    // 表单初始数据
    var initialData by remember { mutableStateOf<Map<String, Any>>(emptyMap()) }

    /** 表单校验函数 */
    var validator by remember { mutableStateOf<(() -> Boolean)?>(null) }
    /** 表单数据提供函数 */
    var formDataProvider by remember { mutableStateOf<(() -> Map<String, Any>)?>(null) }
    /** 字段错误清除函数 */
    var fieldErrorClearer by remember { mutableStateOf<((String) -> Unit)?>(null) }

    // 加载故障项和默认地址数据
    LaunchedEffect(Unit) {
        // 加载故障项数据
        launch {
            // The lambdas let the loader write straight into this composable's state. Both
            // launches run inside the effect's scope, so neither waits for the other and both are
            // cancelled if the screen leaves composition.
            loadFaultItems(
                faultRepository = faultRepository,
                onFaultItemsChanged = { faultItems = it },
                onLoadingChanged = { isLoading = it },
                onErrorMessageChanged = { errorMessage = it }
            )
        }
        
        // 加载默认地址数据
        launch {
            // Address loading starts in parallel with fault loading, so the address field can fill
            // in before the dropdown options arrive, or after them.
            loadDefaultAddress(
                addressRepository = addressRepository,
                onDefaultAddressChanged = { defaultAddress = it },
                onHasDefaultAddressChanged = { hasDefaultAddress = it },
                onAddressLoadingChanged = { addressLoading = it }
            )
        }
    }

    // 当前地址：优先使用传入的地址，否则使用默认地址
    val currentAddress = info ?: defaultAddress?.let {
        // Only the province, city and area names are taken from the response; the three code slots
        // stay empty strings, and the default flag is true only when default equals 1.
        FullAddressInfo(
            it.id,
            it.name,
            it.phone,
            AddressInfo(it.province, "", it.city, "", it.area, ""),
            it.address,
            it.default == 1
        )
    }
    
    // 地址加载完成后输出地址状态
    LaunchedEffect(addressLoading, hasDefaultAddress) {
        // Keyed on both flags, so this reruns when either changes but prints only once loading has
        // finished.
        if (!addressLoading) {
            if (hasDefaultAddress) {
                println("=== 已加载默认地址 ===")
            } else {
                println("=== 没有默认地址，等待用户点击选择 ===")
            }
        }
    }
    
    // 地址改变时，清除该字段的错误状态
    LaunchedEffect(currentAddress) {
        // Runs whenever the resolved address changes, including the switch from the default
        // address to one passed in as info.
        if (currentAddress != null) {
            println("=== 地址已选择，清除错误 ===")
            // The clearer is null until the form registers it through onErrorClearTrigger; until
            // then the safe call skips it, and a stale "required" error can remain on the address
            // field.
            fieldErrorClearer?.invoke("faultAddress")
        }
    }

    // 在组合上下文中动态更新 initialData 当配件数据和地址数据变化时
    LaunchedEffect(currentAddress, userSelectedParts) {
        // Starts from the previous initialData so earlier keys survive. Parts are always
        // overwritten, including with an empty list, while the address key is either replaced or
        // removed.
        val updatedData = initialData.toMutableMap().apply {
            // 更新配件选择数据
            put(
                "partsSelection_selected",
                userSelectedParts
            )
            // 更新地址数据（用户选择的地址优先）
            if (currentAddress != null) {
                put(
                    "faultAddress",
                    currentAddress
                )
                println("=== 默认地址已加载，更新表单数据 ===")
                println("地址: ${currentAddress.name} - ${currentAddress.detailAddress}")
            } else {
                // 没有可用地址时，清除地址字段
                remove("faultAddress")
            }
        }
        // Assigning a new immutable map causes recomposition, which passes the updated initialData
        // to DynamicFormComponent.
        initialData = updatedData.toMap()
        println("=== 表单初始数据已更新 ===")
        println("初始数据keys: ${initialData.keys}")
    }
    
    // 定义故障报修的表单字段
    val fields = arrayOf(
        // 报修地址选择字段
        FormField(
            id = "faultAddress",
            type = FormFieldType.FAULT_ADDRESS_SELECTOR,
            label = "报修地址",
            isRequired = true
        ),
        FormField(
            id = "faultDescription",
            type = FormFieldType.DROPDOWN,
            label = "故障描述",
            placeholder = "请选择故障选项",
            isRequired = true,
            options = faultItems.map { it.name },
        ),
        FormField(
            id = "appointmentTime",
            type = FormFieldType.DATE_PICKER,
            label = "报修时间",
            placeholder = "请选择报修时间",
            isRequired = true,
            datePickerConfig = DatePickerConfig(
                title = "选择报修时间",
                showDayPicker = true,
                showTimePicker = true
            ),
            validation = { time ->
                if (time.isEmpty()) "请选择报修时间"
                else try {
                    // 解析时间格式：yyyy-MM-dd HH:mm:ss
                    val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                    // The value is parsed in the device locale. A parseable time earlier than now
                    // returns the "too early" message; text that fails to parse throws and ends in
                    // the format-error message.
                    val selectedTime = sdf.parse(time)
                    val currentTime = Date()
                    when {
                        selectedTime != null && selectedTime.before(currentTime) -> "报修时间不能早于当前时间"
                        else -> null
                    }
                } catch (e: Exception) {
                    "时间格式错误"
                }
            }
        ),

        FormField(
            id = "faultMedia",
            type = FormFieldType.MEDIA_UPLOAD,
            label = "故障拍照片/视频上传",
            isRequired = true,
            validation = { files ->
                if (files.isNullOrEmpty()) "请至少上传1张图片或1个视频"
                else {
                    // The value is a comma-joined list, so "a, ,b" yields [a, b] and passes, while
                    // ", ," trims to nothing and gets the same error as an empty value.
                    val fileList = files.split(",").map { it.trim() }.filter { it.isNotEmpty() }
                    when {
                        fileList.isEmpty() -> "请至少上传1张图片或1个视频"
                        else -> null
                    }
                }
            },
            mediaUploadConfig = MediaUploadConfig(
                title = "故障拍照片/视频上传",
                maxCount = 9,
                allowImages = true,
                allowVideos = true,
                description = "故障图片可以是配电箱、电表开关等，单个文件大小不超过5MB"
            )
        ),
            // 配件选择器
        FormField(
            id = "partsSelection",
            type = FormFieldType.FAULT_PARTS_SELECTOR,
            label = "更换配件"
        ),
        FormField(
            id = "remark",
            type = FormFieldType.MULTILINE_TEXT_INPUT,
            label = "备注",
            placeholder = "请输入备注信息（选填）"
        )
    )

    // All six fields are placed in one section, in array order.
    val formSections = listOf(
        FormSection(fields = fields.toList())
    )

    // The built-in submit button is hidden, so the cost summary's onSubmit below is the path the
    // user takes; onSubmit here does the same work if the form calls it.
    DynamicFormComponent(
        config = FormConfig(
            title = "故障报修",
            sections = formSections,
            showSubmitButton = false,
            initialData = initialData,
            onSubmit = { formData ->
                println("=== 表单提交 ===")
                println("表单数据: $formData")
                println("表单数据类型: ${formData.javaClass.simpleName}")
                currentFormData = formData
                println("=== 保存后的currentFormData ===")
                println("currentFormData: $currentFormData")
                println("currentFormData类型: ${currentFormData.javaClass.simpleName}")
                println("=== 关键字段检查 ===")
                println("remark存在: ${currentFormData.containsKey("remark")}")
                println("remark值: ${currentFormData["remark"]}")
                println("faultMedia_file_ids存在: ${currentFormData.containsKey("faultMedia_file_ids")}")
                println("faultMedia_file_ids值: ${currentFormData["faultMedia_file_ids"]}")
                println("faultMedia_local_paths存在: ${currentFormData.containsKey("faultMedia_local_paths")}")
                println("faultMedia_local_paths值: ${currentFormData["faultMedia_local_paths"]}")
                showOrderConfirmation = true
            },
            onFieldChange = { fieldId, value ->
                when (fieldId) {
                    "partsSelection_selected" -> {
                        // The cast is unchecked. A value that is not a list becomes an empty list,
                        // and the result goes to the caller, which can hand it back as
                        // userSelectedParts and rerun the initialData effect.
                        val selectedParts = value as? List<SelectedParts> ?: emptyList()
                        onPartsChanged(selectedParts)
                        
                        println("=== 用户配件选择更新 ===")
                        println("用户选择配件数量: ${selectedParts.size}")
                        selectedParts.forEach { part ->
                            println("配件: ${part.name}, 数量: ${part.quantity}")
                        }
                    }
                    "partsSelection_click" -> {
                        // 处理配件选择器字段被点击的情况
                        // 执行商城跳转
                        println("=== 配件选择字段被点击 ===")
                        println("执行商城跳转")
                        // Tapping the parts field leaves this screen through onFinish instead of
                        // opening a picker here.
                        onFinish() // 返回商城界面
                    }
                    "partsSelection_price" -> {
                        // 更新配件价格
                        faultPrice = value as? String ?: "￥0.00"
                    }
                    "faultDescription" -> {
                        // 处理故障类型字段变化
                        faultName = value as? String
                        // 根据故障名称找到对应的故障ID
                        val selectedFaultItem = faultItems.find { it.name == faultName }
                        // find returns the first item with that name, so duplicate names always
                        // map to the earlier id, and a name with no match sets faultId to null.
                        val newFaultId = selectedFaultItem?.id
                        faultId = newFaultId
                        
                        println("=== 故障选择调试 ===")
                        println("选择的故障: $faultName")
                        println("故障ID: $faultId")
                    }
                    "faultAddress_click" -> {
                        println("=== 地址选择字段被点击 ===")
                        // 进行地址选择跳转，不管是否有默认地址
                        println("执行地址选择跳转")
                        // Passes 0 when no address has been resolved yet, so the address picker
                        // still opens.
                        onAddressClick(currentAddress?.id ?: 0)
                    }
                }
            },
            customBottomContent = {
                FaultCostSummaryComponent(
                    faultName = faultName,
                    servicePrice = faultItems.find { it.name == faultName }?.price?.let { "￥$it" } ?: "￥0.00",
                    totalPrice = faultPrice,
                    enabled = faultName != null,
                    onSubmit = {
                        // 提交按钮被点击，执行表单校验与数据获取
                        val isValid = validator?.invoke() ?: false
                        if (isValid) {
                            // A null validator counts as invalid, so this button does nothing
                            // until the form has registered its validation function.
                            println("=== 表单校验通过 ===")
                            // The data is copied at submit time, so edits made after the sheet
                            // opens do not reach the order.
                            val formData = formDataProvider?.invoke() ?: emptyMap()
                            println("=== 获取到的表单数据 ===")
                            println("表单数据: $formData")
                            currentFormData = formData
                            println("=== 保存后的currentFormData ===")
                            println("currentFormData: $currentFormData")
                            println("=== 关键字段检查 ===")
                            println("remark存在: ${currentFormData.containsKey("remark")}")
                            println("remark值: ${currentFormData["remark"]}")
                            println("faultMedia_file_ids存在: ${currentFormData.containsKey("faultMedia_file_ids")}")
                            println("faultMedia_file_ids值: ${currentFormData["faultMedia_file_ids"]}")
                            // The sheet is composed only inside currentAddress?.let, so with no
                            // address this flag becomes true but nothing appears.
                            showOrderConfirmation = true
                        } else {
                            println("=== 表单校验失败 ===")
                        }
                    }
                )
            },
            onValidationTrigger = { validateFn ->
                validator = validateFn
            },
            onFormDataTrigger = { provider ->
                formDataProvider = provider
            },
            onErrorClearTrigger = { clearerFn ->
                fieldErrorClearer = clearerFn
            }
        ),
        onBack = onBack
    )

    // 显示确认下单弹窗
    currentAddress?.let { address ->
        OrderConfirmationBottomSheet(
            isOpen = showOrderConfirmation,
            contactName = address.name,
            phoneNumber = address.phone,
            fullAddress = address.fullAddressWithDetail,
            serviceTitle = faultName ?: "未选择",
            servicePrice = faultItems.find { it.name == faultName }?.price?.let { "￥$it" } ?: "￥0.00",
            estimatedPrice = faultPrice,
            appointmentTime = currentFormData["appointmentTime"]?.let {
                // Converts the stored yyyy-MM-dd HH:mm:ss text to the yyyy年MM月dd日 HH:mm style for
                // display, which drops the seconds.
                try {
                    val inputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                    val outputFormat = SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault())
                    val date = inputFormat.parse(it as String)
                    date?.let { parsed -> outputFormat.format(parsed) } ?: ""
                } catch (e: Exception) {
                    // If the text cannot be parsed, the raw string is shown; if the value is not a
                    // String, the cast above throws and this falls back to an empty string.
                    it as? String ?: ""
                }
            } ?: "",
            onConfirm = {
                // 调用API提交故障报修订单
                faultId?.let { selectedFaultId ->
                    println("=== 当前表单数据调试 ===")
                    println("currentFormData: $currentFormData")
                    currentFormData.forEach { (key, value) ->
                        println("  $key: $value (${value.javaClass.simpleName})")
                    }

                    // Like the keys below, this reads from the copy made at submit time, not from
                    // the live form.
                    val remark = currentFormData["remark"] as? String ?: ""
                    println("获取到的备注: '$remark'")

                    val fileIdsString = currentFormData["faultMedia_file_ids"] as? String ?: ""
                    println("文件ID字符串: '$fileIdsString'")
                    // Ids and paths are split the same way, so "11, 12" becomes ["11", "12"] and a
                    // blank string becomes an empty list instead of [""].
                    val fileIds = if (fileIdsString.isNotBlank()) {
                        fileIdsString.split(",").map { it.trim() }
                    } else {
                        emptyList()
                    }

                    val localPathsString = currentFormData["faultMedia_local_paths"] as? String ?: ""
                    val localPaths = if (localPathsString.isNotBlank()) {
                        localPathsString.split(",").map { it.trim() }
                    } else {
                        emptyList()
                    }

                    // 根据本地路径区分图片和视频
                    val imageIds = mutableListOf<String>()
                    val videoIds = mutableListOf<String>()
                    // Ids and paths are matched by position. With ids [11, 12, 13] and paths
                    // [".../image_a", ".../video_b"], 11 goes to images, 12 goes to videos, and 13
                    // has no path and is dropped, as is any id whose path contains neither word.
                    fileIds.forEachIndexed { index, fileId ->
                        if (index < localPaths.size) {
                            val localPath = localPaths[index]
                            if (localPath.contains("image")) {
                                imageIds.add(fileId)
                            } else if (localPath.contains("video")) {
                                videoIds.add(fileId)
                            }
                        }
                    }
                    println("解析后的图片ID: $imageIds")
                    println("解析后的视频ID: $videoIds")

                    // Parts come from the userSelectedParts parameter, not from the form data
                    // copy.
                    val goods = convertToOrderGoods(userSelectedParts)

                    val appointmentTime = currentFormData["appointmentTime"] as? String ?: ""
                    println("获取到的预约时间: '$appointmentTime'")

                    // Arguments are positional in this order: remark, address id, fault id, goods,
                    // image ids, video ids and appointment time, matching the fields printed
                    // below.
                    val request = CreateOrderRequest(
                        remark,
                        address.id,
                        selectedFaultId,
                        goods,
                        imageIds,
                        videoIds,
                        appointmentTime
                    )

                    // The JSON string is built only for printing; the request object itself is
                    // what gets submitted.
                    val json = Gson().toJson(request)
                    println("=== 订单提交JSON ===")
                    println(json)
                    println("=== 订单提交数据详情 ===")
                    println("备注: ${request.remark}")
                    println("地址ID: ${request.address_id}")
                    println("故障ID: ${request.fault_id}")
                    println("配件数量: ${request.goods.size}")
                    request.goods.forEach { orderGoods ->
                        println("  - 配件ID: ${orderGoods.goods_id}, 数量: ${orderGoods.goods_num}")
                    }
                    println("图片数量: ${request.images.size}")
                    println("视频数量: ${request.videos.size}")
                    println("=== 最终JSON数据 ===")
                    println("JSON: $json")

                    // The sheet closes once createOrder has answered, and only success opens the
                    // success dialog. On an exception the sheet stays open and the error is only
                    // printed. Each confirm tap launches a separate request.
                    scope.launch {
                        try {
                            OrderSubmitter(orderRepository, request, { showOrderConfirmation = it }, { showSuccess = it }).submit()
                        } catch (e: Exception) {
                            println("=== 订单提交失败: ${e.message} ===")
                        }
                    }
                }
            },
            onClose = {
                // 关闭确认下单弹窗
                showOrderConfirmation = false
            }
        )
    }

    // 显示成功对话框
    ApplicationSuccessDialog(
        isVisible = showSuccess,
        onDismiss = { 
            showSuccess = false
            onBack()
        },
        onConfirm = {
            showSuccess = false
            onBack()
        },
        title = "提交成功",
        message = "您的故障报修申请已提交，我们会尽快安排工程师处理"
    )
}



/**
 * 故障报修界面预览
 */
@Preview(showBackground = true)
@Composable
fun FaultReportScreenPreview() {
    // The preview passes only the two repositories, so every other parameter uses its default and
    // no address or parts are set.
    ElectricAppTheme {
        FaultReportScreen(
            faultRepository = ServiceFaultRepository(LocalContext.current),
            orderRepository = ServiceOrderRepository(LocalContext.current)
        )
    }
}

// 辅助函数：将SelectedParts转换为OrderGoods
private fun convertToOrderGoods(userSelectedParts: List<SelectedParts>): List<OrderGoods> {
    // Produces one OrderGoods per part in list order, copying the id and quantity; an empty list
    // gives an empty list.
    return userSelectedParts.map { part ->
        OrderGoods(
            goods_id = part.id,
            goods_num = part.quantity
        )
    }
}
