/*
 * Builds the enterprise settlement application form, in which a company's details are either
 * entered for a new application or shown read-only for an existing one. The composable loads the
 * list of charge types once, keeps it in state, and rebuilds the form config from it on every
 * recomposition. The config function decides read-only, rejected and re-edit behaviour from the
 * company detail and the mode flag. It also fills initial values from the detail and attaches the
 * charge type list to submitted data, so the caller can turn the chosen name back into an id.
 */
package com.coder.electricapp.activity

import android.util.Log
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import com.coder.electricapp.api.ApiResult
import com.coder.electricapp.api.model.ChargeType
import com.coder.electricapp.api.model.CompanyDetail
import com.coder.electricapp.api.repository.UserCompanyRepository
import com.coder.electricapp.components.form.DynamicFormComponent
import com.coder.electricapp.components.form.FormConfig
import com.coder.electricapp.components.form.FormField
import com.coder.electricapp.components.form.FormFieldType
import com.coder.electricapp.components.form.FormSection
import com.coder.electricapp.components.form.MediaUploadConfig
import com.coder.electricapp.components.selection.AddressInfo
import com.coder.electricapp.ui.theme.ElectricAppTheme

/**
 * A null detail gives an empty, editable new application; a non-null detail is read-only unless
 * isReEditMode is true, in which case the stored values stay prefilled but can be edited and
 * submitted again.
 */
@Composable
fun EnterpriseSettlementScreen(
    onCancel: () -> Unit = {},
    onSubmit: (Map<String, Any?>) -> Unit = {},
    detail: CompanyDetail? = null,
    isLoading: Boolean = false,
    isReEditMode: Boolean = false,
    onReEditClick: () -> Unit = {}
) {
    // The context is read here, in composable scope, because LocalContext.current cannot be read
    // inside the LaunchedEffect coroutine that needs it for the repository.
    val context = LocalContext.current
    
    // 管理职务类型数据 - 存储完整对象
    var chargeTypes by remember { mutableStateOf<List<ChargeType>>(emptyList()) }
    // Holds only the names, in the same order as chargeTypes; the dropdown deals in names, so the
    // id is found later by matching the name against chargeTypes, and if two types share a name
    // the first one wins.
    var chargeTypeOptions by remember { mutableStateOf<List<String>>(emptyList()) }
    var isLoadingChargeTypes by remember { mutableStateOf(true) }
    
    // 加载职务类型数据
    LaunchedEffect(Unit) {
        // The Unit key runs this load once, when the screen enters composition; recompositions do
        // not repeat the request.
        val repository = UserCompanyRepository.getInstance(context)
        
        when (val result = repository.getChargeTypes()) {
            is ApiResult.Success -> {
                // A successful response with null data or null items leaves both lists empty, so
                // the dropdown has no options and the default list below is not used.
                val types = result.data?.items ?: emptyList()
                // Writing these states triggers a recomposition, which rebuilds formConfig with
                // the loaded options and maps detail.chargeType to its name.
                chargeTypes = types
                // 转换为下拉框选项 - 只显示名称，ID通过对象内部映射
                chargeTypeOptions = types.map { chargeType ->
                    chargeType.name
                }
                isLoadingChargeTypes = false
                Log.d("EnterpriseSettlement", "职务类型加载成功: $chargeTypeOptions")
                Log.d("EnterpriseSettlement", "职务类型ID映射: ${types.map { "${it.name}:${it.id}" }}")
            }
            is ApiResult.Error -> {
                // 如果API失败，使用默认选项
                val defaultTypes = listOf(
                    ChargeType(id = 1, name = "总经理"),
                    ChargeType(id = 2, name = "副总经理"),
                    ChargeType(id = 3, name = "财务总监"),
                    ChargeType(id = 4, name = "技术总监"),
                    ChargeType(id = 5, name = "运营总监"),
                    ChargeType(id = 6, name = "项目经理"),
                    ChargeType(id = 7, name = "部门经理"),
                    ChargeType(id = 8, name = "其他")
                )
                // On error the screen falls back to this fixed list with ids 1 to 8, so an
                // existing application whose chargeType id is outside that range shows an empty
                // job title.
                chargeTypes = defaultTypes
                chargeTypeOptions = defaultTypes.map { it.name }
                isLoadingChargeTypes = false
                Log.e("EnterpriseSettlement", "职务类型加载失败: ${result.message}")
            }
        }
    }
    
    // 创建表单配置
    val formConfig = createEnterpriseSettlementFormConfig(
        onSubmit = onSubmit,
        chargeTypes = chargeTypes,
        chargeTypeOptions = chargeTypeOptions,
        companyDetail = detail,
        isLoading = isLoading,
        isReEditMode = isReEditMode,
        onReEditClick = onReEditClick
    )
    
    // A new FormConfig is passed on every recomposition, so the form takes in the options and
    // initial data once the charge types arrive.
    DynamicFormComponent(
        config = formConfig,
        onBack = onCancel
    )
}

/**
 * 创建企业入驻表单配置
 */
internal fun createEnterpriseSettlementFormConfig(
    onSubmit: (Map<String, Any?>) -> Unit,
    chargeTypes: List<ChargeType>,
    chargeTypeOptions: List<String>,
    companyDetail: CompanyDetail? = null,
    isLoading: Boolean = false,
    isReEditMode: Boolean = false,
    onReEditClick: () -> Unit = {}
): FormConfig {
    // 根据申请状态决定字段状态
    val isReadOnly = companyDetail != null && !isReEditMode
    // Editability follows read-only exactly; every field below uses both flags, so changing one
    // rule here affects all fields at once.
    val isDisabled = isReadOnly // 只读和禁用状态保持一致
    val showSubmitButton = !isReadOnly // 只读模式下不显示提交按钮
    // Forced to false in re-edit mode, so the reject reason and the re-edit button go away once
    // the user has chosen to edit again.
    val isRejected = (companyDetail?.status == -1 || companyDetail?.status == 2) && !isReEditMode // -1或2都表示审核失败
    
    // 根据审核状态设置不同的按钮文本和标题
    val (statusText, buttonText) = when {
        // Re-edit mode is checked first, so its button text wins over any status; for example
        // status -1 with isReEditMode true gives the text "重新申请", and since isReadOnly is false
        // the title is the plain "企业入驻".
        isReEditMode -> "" to "重新申请"
        companyDetail?.status == 1 -> "审核成功" to "已通过审核"
        companyDetail?.status == 0 -> "审核中" to "审核中..."
        // A status outside 0, 1, -1 and 2 falls through to the else branch; with a detail present
        // and not re-editing, the title is "企业入驻 - " with an empty status text.
        companyDetail?.status == -1 || companyDetail?.status == 2 -> "审核拒绝" to "审核被拒绝"  // 支持-1和2
        else -> "" to "申请"
    }
    
    // 如果是查看模式或编辑模式，需要获取地址选择器的初始值
    val initialData = companyDetail?.let { detail ->
        val addressInfo = AddressInfo(
            detail.province,
            "",
            detail.city,
            "",
            detail.area,
            ""
        )
        
        // 调试：输出创建初始数据时的值
        Log.d("EnterpriseSettlement", "创建初始数据:")
        Log.d("EnterpriseSettlement", "- image字段(哈希ID): ${detail.image}")
        Log.d("EnterpriseSettlement", "- imageSource字段(HTTP URL): ${detail.imageSource}")
        
        // 将职务ID转换为职务名称
        val chargeTypeName = chargeTypes.find { it.id == detail.chargeType }?.name ?: ""
        
        // Keys match the field ids below. The address picker gets only the province, city and area
        // values, with the other three slots empty. On the first composition chargeTypes is still
        // empty, so charge_type starts as "" until the load recomposes this. The underscore keys
        // are bound to no field and carry the type list for id lookup and the image source URL for
        // preview.
        mapOf(
            "name" to detail.name,
            "code" to detail.code,
            "legal_name" to detail.legalName,
            "build_date" to detail.buildDate,
            "address_picker" to addressInfo,
            "address" to detail.address,
            "charge_name" to detail.chargeName,
            "charge_phone" to detail.chargePhone,
            "charge_type" to chargeTypeName, // 转换为职务名称
            "image" to detail.image, // 显示字段使用image（哈希ID）
            "_chargeTypes" to chargeTypes, // 内部字段：存储职务数据用于ID查找
            "_imageSource" to detail.imageSource // 内部字段：添加imageSource用于预览
        )
    } ?: emptyMap()
    
    // Submit is wired only when the button is shown: it adds "_chargeTypes" to the form data
    // before calling onSubmit, and in read-only mode submit does nothing. Field changes are only
    // logged.
    return FormConfig(
        title = if (isReadOnly) "企业入驻 - $statusText" else "企业入驻",
        sections = listOf(
            // 企业基本信息
            FormSection(
                fields = listOf(
                    FormField(
                        id = "name",
                        type = FormFieldType.TEXT_INPUT,
                        label = "公司名称",
                        placeholder = "请输入公司名称",
                        isRequired = !isReadOnly,
                        isEditable = !isDisabled
                    ),
                    FormField(
                        id = "code",
                        type = FormFieldType.TEXT_INPUT,
                        label = "统一信用代码",
                        placeholder = "请输入统一信用代码",
                        isRequired = !isReadOnly,
                        isEditable = !isDisabled
                    ),
                    FormField(
                        id = "legal_name",
                        type = FormFieldType.TEXT_INPUT,
                        label = "法定代表人",
                        placeholder = "请输入法定代表人",
                        isRequired = !isReadOnly,
                        isEditable = !isDisabled
                    ),
                    FormField(
                        id = "build_date",
                        type = FormFieldType.DATE_PICKER,
                        label = "成立日期",
                        placeholder = "请选择",
                        isRequired = !isReadOnly,
                        isEditable = !isDisabled
                    ),
                    FormField(
                        id = "address_picker",
                        type = FormFieldType.ADDRESS_PICKER,
                        label = "住所",
                        placeholder = "请选择",
                        isRequired = !isReadOnly,
                        isEditable = !isDisabled
                    ),
                    FormField(
                        id = "address",
                        type = FormFieldType.TEXT_INPUT,
                        label = "详细地址",
                        placeholder = "请填写详细地址",
                        isRequired = !isReadOnly,
                        isEditable = !isDisabled
                    )
                )
            ),
            
            // 负责人信息
            FormSection(
                fields = listOf(
                    FormField(
                        id = "charge_name",
                        type = FormFieldType.TEXT_INPUT,
                        label = "负责人",
                        placeholder = "请输入负责人姓名",
                        isRequired = !isReadOnly,
                        isEditable = !isDisabled
                    ),
                    FormField(
                        id = "charge_phone",
                        type = FormFieldType.TEXT_INPUT,
                        label = "联系方式",
                        placeholder = "请输入联系方式",
                        isRequired = !isReadOnly,
                        isEditable = !isDisabled
                    ),
                    FormField(
                        id = "charge_type",
                        type = FormFieldType.DROPDOWN,
                        label = "职务",
                        placeholder = "请选择",
                        options = chargeTypeOptions,
                        isRequired = !isReadOnly,
                        isEditable = !isDisabled,
                        validation = if (!isReadOnly) { value ->
                            // 验证逻辑：确保选择的是有效选项（使用对象查找ID）
                            if (value.isBlank()) "请选择职务"
                            else {
                                // Only a matched type with id 0 is rejected; a name missing from
                                // chargeTypes finds nothing and passes. For example "总经理" with id
                                // 1 returns null, meaning valid.
                                val selectedType = chargeTypes.find { it.name == value }
                                if (selectedType != null && selectedType.id == 0) "请选择有效的职务" else null
                            }
                        } else null
                    )
                )
            ),
            
            // 营业执照上传
            FormSection(
                fields = listOf(
                    FormField(
                        id = "image",
                        type = FormFieldType.MEDIA_UPLOAD,
                        label = "营业执照",
                        isRequired = !isReadOnly,
                        isEditable = !isDisabled,
                        mediaUploadConfig = MediaUploadConfig(
                            title = "上传营业执照图片",
                            maxCount = 1,
                            maxFileSize = 10 * 1024 * 1024, // 10MB
                            description = if (isReadOnly) "营业执照图片" else "请上传清晰的营业执照图片，支持JPG、PNG格式，单个文件大小不超过10MB"
                        )
                    )
                )
            )
        ),
        submitButtonText = buttonText,
        showSubmitButton = showSubmitButton,
        initialData = initialData,
        onSubmit = if (showSubmitButton) { formData: Map<String, Any?> ->
            // 添加职务数据
            onSubmit(formData + ("_chargeTypes" to chargeTypes))
        } else { _ -> /* 只读模式下不执行提交 */ },
        onFieldChange = { fieldId, value ->
            // 监听表单数据变化，用于调试
            Log.d("EnterpriseSettlement", "字段变更: $fieldId = $value")
        },
        // 重新申请相关配置
        rejectReason = if (isRejected) companyDetail?.remark else null,
        showReEditButton = isRejected,
        onReEditClick = onReEditClick
    )
}



/**
 * Renders the screen with every default, which means a null detail, so it shows the empty editable
 * application form.
 */
@Preview(showBackground = true)
@Composable
fun EnterpriseSettlementScreenPreview() {
    // The app theme wraps the preview so colours and typography match the running app.
    ElectricAppTheme {
        EnterpriseSettlementScreen()
    }
}
