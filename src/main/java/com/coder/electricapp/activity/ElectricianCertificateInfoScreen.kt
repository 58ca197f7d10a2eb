/*
 * Builds a Compose screen that shows and edits an electrician certificate through
 * DynamicFormComponent, either editable or read-only. On first composition, two effects fetch the
 * user profile and the electrician types in parallel. Each clears its own loading flag whether its
 * call succeeds or fails. Once both flags are false, two more effects turn an ElectricianDetail or
 * an initialData map into form values and merge them into currentFormData, with later keys
 * winning. The form config is rebuilt from this shared state on every recomposition, and its field
 * callbacks write back into currentFormData, selectedWorkCategory and operationProjectOptions.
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
import com.coder.electricapp.api.ApiResult
import com.coder.electricapp.api.model.ElectricianDetail
import com.coder.electricapp.api.model.ElectricianProject
import com.coder.electricapp.api.model.ElectricianType
import com.coder.electricapp.api.model.UserProfileResponse
import com.coder.electricapp.api.repository.UserElectricianRepository
import com.coder.electricapp.api.repository.UserProfileRepository
import com.coder.electricapp.components.form.DynamicFormComponent
import com.coder.electricapp.components.form.FormConfig
import com.coder.electricapp.components.form.FormField
import com.coder.electricapp.components.form.FormFieldType
import com.coder.electricapp.components.form.FormSection
import com.coder.electricapp.components.form.MediaUploadConfig
import com.coder.electricapp.ui.theme.ElectricAppTheme

/**
 * Renders the certificate form and owns all of its state. The form is read-only when mode is
 * "readonly" or readOnly is true, and either one alone is enough. detail and initialData are
 * independent prefill sources: each is merged only when non-null, and both are merged if both are
 * given.
 */
@Composable
fun ElectricianCertificateInfoScreen(
    onBack: () -> Unit = {},
    onSubmit: (Map<String, Any?>) -> Unit = {},
    mode: String = "editable", // "editable" 可编辑模式, "readonly" 只读模式
    detail: com.coder.electricapp.api.model.ElectricianDetail? = null, // 电工详情数据
    initialData: Map<String, Any?>? = null, // 预填写数据
    readOnly: Boolean = false // 只读模式
) {
    // The composition's Context, passed to the repository getInstance calls in the two fetch
    // effects.
    val context = LocalContext.current
    
    // 用户资料状态
    var userProfile by remember { mutableStateOf<UserProfileResponse?>(null) }
    // Both loading flags gate the merge effects further down. They start true and are set false on
    // success and on error alike, so prefill still runs after a failed fetch, just with less data.
    var isLoadingUserProfile by remember { mutableStateOf(true) }
    
    // 电工详情状态
    var electricianTypes by remember { mutableStateOf<List<ElectricianType>>(emptyList()) }
    // Category dropdown options, one entry per type name in the order the types were loaded.
    var workCategoryOptions by remember { mutableStateOf<List<String>>(emptyList()) }
    // Project options for the selected category only. They are replaced whenever the category
    // changes and are merged with the selected names during detail prefill.
    var operationProjectOptions by remember { mutableStateOf<List<String>>(emptyList()) }
    // Set false in both branches of the type fetch, after electricianTypes and workCategoryOptions
    // are already assigned, so the merge effects never see the flag cleared before the types are
    // in place.
    var isLoadingElectricianTypes by remember { mutableStateOf(true) }
    
    // 当前选择的作业类别，用于动态更新操作项目
    var selectedWorkCategory by remember { mutableStateOf("") }

    // 动态跟踪当前表单数据
    var currentFormData by remember { mutableStateOf<Map<String, Any?>>(emptyMap()) }
    
    // 只读模式标志
    val isReadOnly = mode == "readonly" || readOnly
    
    // 获取用户资料
    LaunchedEffect(Unit) {
        // Runs once when the screen enters composition, because the key Unit never changes. It
        // runs alongside the type fetch, so either one may finish first.
        val repository = UserProfileRepository.getInstance(context)
        when (val result = repository.getUserProfile()) {
            is ApiResult.Success -> {
                userProfile = result.data
                isLoadingUserProfile = false
                Log.d("ElectricianCertificateInfo", "用户资料获取成功:")
                Log.d("ElectricianCertificateInfo", "- 真实姓名: ${result.data?.idCardName}")
                Log.d("ElectricianCertificateInfo", "- 手机号码: ${result.data?.internationalNumber}")
                
                // 立即设置自动填写的用户资料数据
                val profileData = mapOf(
                    "realName" to (result.data?.idCardName ?: ""),
                    "phoneNumber" to (result.data?.internationalNumber ?: "")
                )
                // Assigns instead of merging, so this two-key map replaces whatever
                // currentFormData held. A null name or number becomes "" instead of a missing key.
                currentFormData = profileData
                Log.d("ElectricianCertificateInfo", "用户资料数据已加载: $profileData")
                Log.d("ElectricianCertificateInfo", "最终表单数据: $currentFormData")
            }
            is ApiResult.Error -> {
                // On error the profile stays null and realName and phoneNumber are never written,
                // so those non-editable fields stay empty.
                isLoadingUserProfile = false
                Log.e("ElectricianCertificateInfo", "用户资料获取失败: ${result.message}")
            }
        }
    }
    
    // 获取电工作业类型
    LaunchedEffect(Unit) {
        val repository = UserElectricianRepository.getInstance(context)
        when (val result = repository.getElectricianTypes()) {
            is ApiResult.Success -> {
                // A success with null data or null items yields an empty list, which leaves the
                // category dropdown with no options.
                val types = result.data?.items ?: emptyList()
                electricianTypes = types
                // 将电工类型映射为选项列表
                workCategoryOptions = types.map { it.name }
                // The flag is cleared only after the options are assigned, so the merge effects
                // that wait on it always see the loaded types.
                isLoadingElectricianTypes = false
                Log.d("ElectricianCertificateInfo", "=== 电工作业类型加载成功 ===")
                Log.d("ElectricianCertificateInfo", "workCategoryOptions: $workCategoryOptions")
                Log.d("ElectricianCertificateInfo", "电工作业类型详情: ${types.map { "${it.code}:${it.name}:${it.projects.map { p -> "${p.projectCode}:${p.projectName}" }}" }}")
                Log.d("ElectricianCertificateInfo", "电工类型总数: ${types.size}")
                // 打印所有类型及其项目
                types.forEach { type ->
                    Log.d("ElectricianCertificateInfo", "类型: ${type.code} -> ${type.name}, 项目数: ${type.projects.size}")
                    type.projects.forEach { project ->
                        Log.d("ElectricianCertificateInfo", "  项目: ${project.projectCode} -> ${project.projectName}")
                    }
                }
                Log.d("ElectricianCertificateInfo", "电工作业类型加载完成，等待统一处理电工详情数据")
            }
            is ApiResult.Error -> {
                // 使用测试数据作为备用
                electricianTypes = listOf(
                    ElectricianType(1, "01", "电工作业", listOf(ElectricianProject("01", "高压电工作"), ElectricianProject("02", "低压电工作")), "", ""),
                    ElectricianType(2, "02", "焊接与热切割作业", listOf(ElectricianProject("01", "焊接与热切割作业"), ElectricianProject("02", "溶化焊接与热切割作业")), "", "")
                )
                // On error the dropdown is filled from the two hard-coded types above, so codes
                // "01" and "02" can still be resolved to names and projects.
                workCategoryOptions = electricianTypes.map { it.name }
                isLoadingElectricianTypes = false
                Log.e("ElectricianCertificateInfo", "电工作业类型加载失败: ${result.message}")
            }
        }
    }

    // 当两个接口都加载完成且有detail数据时，统一处理电工详情数据
    LaunchedEffect(isLoadingUserProfile, isLoadingElectricianTypes, detail) {
        // Keyed on both flags and detail, so this block restarts when a flag flips or a new detail
        // arrives, and it only does work once both fetches are done. Waiting matters because
        // convertElectricianDetailToFormData needs electricianTypes to turn codes into names.
        if (!isLoadingUserProfile && !isLoadingElectricianTypes && detail != null) {
            Log.d("ElectricianCertificateInfo", "=== 两个接口都加载完成，开始处理电工详情数据 ===")
            Log.d("ElectricianCertificateInfo", "电工详情数据: $detail")
            Log.d("ElectricianCertificateInfo", "- type_main_code: ${detail.typeMainCode}")
            Log.d("ElectricianCertificateInfo", "- type_child_code: ${detail.typeChildCode}")
            Log.d("ElectricianCertificateInfo", "- 页面模式: ${if (isReadOnly) "只读" else "可编辑"}")
            Log.d("ElectricianCertificateInfo", "可用电工类型数据: ${electricianTypes.map { "${it.code}:${it.name}:${it.projects?.map { p -> "${p.projectCode}:${p.projectName}" }}"}}")

            // 使用统一的转换函数处理电工详情数据
            val transformedData = convertElectricianDetailToFormData(detail, electricianTypes)

            // 更新表单数据
            val updatedFormData = currentFormData + transformedData
            // Adding one map to another keeps every existing key and lets transformedData
            // overwrite keys the two share. So realName and phoneNumber from the profile survive,
            // while workCategory, the dates and the photos come from the detail.
            currentFormData = updatedFormData

            Log.d("ElectricianCertificateInfo", "转换后的表单数据: $transformedData")
            Log.d("ElectricianCertificateInfo", "- workCategory: ${transformedData["workCategory"]}")
            Log.d("ElectricianCertificateInfo", "- operationProject: ${transformedData["operationProject"]}")

            // 获取工作类别和操作项目数据
            val workCategoryName = transformedData["workCategory"] as? String ?: ""
            // Both names are read back as String. A missing or non-String value becomes "", which
            // skips the matching option update below.
            val operationProjectName = transformedData["operationProject"] as? String ?: ""

            Log.d("ElectricianCertificateInfo", "=== 设置表单选项 ===")
            Log.d("ElectricianCertificateInfo", "转换得到的workCategory: '$workCategoryName'")
            Log.d("ElectricianCertificateInfo", "转换得到的operationProject: '$operationProjectName'")
            Log.d("ElectricianCertificateInfo", "当前workCategoryOptions: $workCategoryOptions")

            // 设置字段值和选项
            if (workCategoryName.isNotEmpty()) {
                // selectedWorkCategory drives the operation-project placeholder and the
                // same-category check in onFieldChange.
                selectedWorkCategory = workCategoryName

                // 确保作业类别在workCategoryOptions中
                if (!workCategoryOptions.contains(workCategoryName)) {
                    // The name is appended only if it is absent, so the list never gains a
                    // duplicate entry.
                    workCategoryOptions = workCategoryOptions + workCategoryName
                    Log.d("ElectricianCertificateInfo", "添加作业类别到选项: $workCategoryName")
                    Log.d("ElectricianCertificateInfo", "更新后的workCategoryOptions: $workCategoryOptions")
                }

                Log.d("ElectricianCertificateInfo", "设置selectedWorkCategory: $selectedWorkCategory")

                // 根据作业类别更新操作项目选项
                val selectedTypeForOperations = electricianTypes.find { it.name == workCategoryName }
                // Looks the type up by name, not code. With no match the project list becomes
                // empty.
                val operations = selectedTypeForOperations?.projects?.map { it.projectName } ?: emptyList()
                operationProjectOptions = operations
                Log.d("ElectricianCertificateInfo", "根据作业类别更新操作项目选项: $operationProjectOptions")
            }

            // The detail stores projects as one comma-joined string, so "A,B" splits into
            // ["A","B"]. Empty pieces from ",," or a trailing comma are dropped.
            if (operationProjectName.isNotEmpty()) {
                // 确保操作项目在operationProjectOptions中
                // 支持多选，将逗号分隔的项目名称转换为数组并合并到选项中
                val selectedOperations = operationProjectName.split(",").filter { it.isNotEmpty() }
                // distinct keeps each name once, with the category's own projects first and any
                // selected names not among them added after.
                operationProjectOptions = (operationProjectOptions + selectedOperations).distinct()
                Log.d("ElectricianCertificateInfo", "合并操作项目选项: $operationProjectOptions")
                Log.d("ElectricianCertificateInfo", "已选择的操作项目: $selectedOperations")
            }
        }
    }

    // 预填写数据处理：当initialData有值且电工类型数据加载完成时，确保字段值正确设置
    LaunchedEffect(isLoadingUserProfile, isLoadingElectricianTypes, initialData) {
        // Same gate as the detail effect, but keyed on initialData. It reads the codes
        // typeMainCode and typeChildCode from the map and rewrites them into the display names the
        // dropdown and the multi-choice field use.
        if (!isLoadingUserProfile && !isLoadingElectricianTypes && initialData != null) {
            Log.d("ElectricianCertificateInfo", "开始处理预填写数据")
            Log.d("ElectricianCertificateInfo", "当前电工类型数量: ${electricianTypes.size}")
            Log.d("ElectricianCertificateInfo", "电工类型列表: ${electricianTypes.map { "${it.code}:${it.name}" }}")
            // 确保预填写数据中的字段值能够匹配选项
            val updatedFormData = initialData?.let { initialData ->
                val mutableData = initialData.toMutableMap()

                // 处理作业类别预填写：根据typeMainCode找到对应的类别名称
                val typeMainCode = initialData["typeMainCode"] as? String
                // Only a String typeMainCode is used. Null, "" or any other type skips category
                // and project mapping entirely, leaving workCategory and operationProject as
                // initialData gave them.
                Log.d("ElectricianCertificateInfo", "预填写的typeMainCode: $typeMainCode")
                if (!typeMainCode.isNullOrEmpty()) {
                    // Matched by code. With no match, workCategory is set to "" and the project
                    // options below become empty.
                    val selectedType = electricianTypes.find { it.code == typeMainCode }
                    val workCategoryName = selectedType?.name ?: ""
                    Log.d("ElectricianCertificateInfo", "找到的作业类别名称: $workCategoryName")
                    mutableData["workCategory"] = workCategoryName

                    // 更新selectedWorkCategory以触发操作项目更新
                    selectedWorkCategory = workCategoryName
                    Log.d("ElectricianCertificateInfo", "更新selectedWorkCategory: $selectedWorkCategory")

                    // 同时更新operationProjectOptions，确保操作项目数据正确初始化
                    val projectNames = selectedType?.projects?.map { it.projectName } ?: emptyList()
                    // Unlike the detail path, this replaces the project options with the
                    // category's projects instead of merging selected names into them.
                    operationProjectOptions = projectNames
                    Log.d("ElectricianCertificateInfo", "更新操作项目选项: $operationProjectOptions")

                    // 处理操作项目预填写：根据typeChildCodes找到对应的项目名称（支持多选）
                    val typeChildCodes = when (val codes = initialData["typeChildCode"]) {
                        is List<*> -> codes.filterIsInstance<String>()
                        is String -> listOf(codes) // 兼容单个字符串格式
                        else -> {
                            // typeChildCode may be a List, whose non-String items are dropped, or
                            // a single String. Null or any other type logs a warning and maps to
                            // no codes.
                            Log.w("ElectricianCertificateInfo", "typeChildCode类型不匹配: ${codes?.javaClass?.simpleName}")
                            emptyList()
                        }
                    }
                    Log.d("ElectricianCertificateInfo", "预填写的typeChildCodes: $typeChildCodes")
                    // With no codes, operationProject keeps whatever initialData held.
                    if (typeChildCodes.isNotEmpty()) {
                        // Codes not found in the matched category are dropped. For example,
                        // ["01","09"] where only "01" exists gives one name.
                        val projectNames = typeChildCodes.mapNotNull { code ->
                            val projectName = selectedType?.projects?.find { it.projectCode == code }?.projectName
                            Log.d("ElectricianCertificateInfo", "转换操作项目: $code -> $projectName")
                            projectName
                        }
                        // 如果只有一个项目，使用字符串格式；多个项目使用逗号分隔字符串
                        val operationProjectValue = if (projectNames.size == 1) {
                            projectNames[0] // 单个项目，直接使用字符串
                        } else {
                            projectNames.joinToString(",") // 多个项目，使用逗号分隔
                        }
                        // Either branch yields a String: a single name stays as it is, several are
                        // joined as "A,B", and no matched names give "".
                        mutableData["operationProject"] = operationProjectValue
                        Log.d("ElectricianCertificateInfo", "设置操作项目名称: $projectNames")
                        Log.d("ElectricianCertificateInfo", "最终操作项目值: $operationProjectValue (类型: ${operationProjectValue::class.java.simpleName})")
                    }

                    Log.d("ElectricianCertificateInfo", "作业类别转换: $typeMainCode -> $workCategoryName")
                    Log.d("ElectricianCertificateInfo", "操作项目转换: $typeChildCodes -> ${mutableData["operationProject"]}")
                }

                // 处理证件照片预填写：保存OSS ID用于后续提交
                val frontPhoto = mutableData["certificatePhotoFront"]
                val backPhoto = mutableData["certificatePhotoBack"]

                // 获取本地选择的照片路径，如果有的话用于显示，但不替换OSS ID
                val currentFormData = currentFormData
                // Reads the screen state through a local copy taken now. A missing or non-String
                // local path counts as "".
                val localFrontPath = currentFormData["certificatePhotoFront_local_paths"] as? String ?: ""
                val localBackPath = currentFormData["certificatePhotoBack_local_paths"] as? String ?: ""

                Log.d("ElectricianCertificateInfo", "图片路径检查:")
                Log.d("ElectricianCertificateInfo", "- 正面照片值: $frontPhoto")
                Log.d("ElectricianCertificateInfo", "- 正面本地路径: '$localFrontPath'")
                Log.d("ElectricianCertificateInfo", "- 反面照片值: $backPhoto")
                Log.d("ElectricianCertificateInfo", "- 反面本地路径: '$localBackPath'")

                // 处理正面照片：本地路径用于显示，OSS ID保存到专门字段
                if (frontPhoto != null && frontPhoto.toString().isNotEmpty()) {
                    val frontValue = frontPhoto.toString()
                    if (localFrontPath.isNotEmpty()) {
                        // 有本地路径，使用本地路径显示，OSS ID保存到mutableData
                        Log.d("ElectricianCertificateInfo", "使用正面照片本地路径: $localFrontPath")
                        mutableData["_certificatePhotoFrontSource"] = localFrontPath
                        // With a local path present, the value is still stored as an OSS ID when
                        // it is not a URI, so both the local preview and the stored ID are
                        // available.
                        if (!frontValue.startsWith("content://") && !frontValue.startsWith("http")) {
                            // frontValue是OSS ID，保存到专门字段
                            mutableData["_certificatePhotoFront_oss_id"] = frontValue
                        }
                    } else if (frontValue.startsWith("content://") || frontValue.startsWith("http")) {
                        // 没有本地路径，但字段值是URI，直接使用
                        Log.d("ElectricianCertificateInfo", "使用正面照片路径: $frontValue")
                        mutableData["_certificatePhotoFrontSource"] = frontValue
                    } else {
                        // 字段值是OSS ID，保存到专门字段用于提交
                        Log.d("ElectricianCertificateInfo", "正面照片为OSS ID，保存到专门字段: $frontValue")
                        mutableData["_certificatePhotoFront_oss_id"] = frontValue
                    }
                }

                // 处理反面照片：本地路径用于显示，OSS ID保存到专门字段
                if (backPhoto != null && backPhoto.toString().isNotEmpty()) {
                    val backValue = backPhoto.toString()
                    if (localBackPath.isNotEmpty()) {
                        // 有本地路径，使用本地路径显示，OSS ID保存到mutableData
                        Log.d("ElectricianCertificateInfo", "使用反面照片本地路径: $localBackPath")
                        mutableData["_certificatePhotoBackSource"] = localBackPath
                        if (!backValue.startsWith("content://") && !backValue.startsWith("http")) {
                            // backValue是OSS ID，保存到专门字段
                            mutableData["_certificatePhotoBack_oss_id"] = backValue
                        }
                    } else if (backValue.startsWith("content://") || backValue.startsWith("http")) {
                        // 没有本地路径，但字段值是URI，直接使用
                        Log.d("ElectricianCertificateInfo", "使用反面照片路径: $backValue")
                        mutableData["_certificatePhotoBackSource"] = backValue
                    } else {
                        // 字段值是OSS ID，保存到专门字段用于提交
                        Log.d("ElectricianCertificateInfo", "反面照片为OSS ID，保存到专门字段: $backValue")
                        mutableData["_certificatePhotoBack_oss_id"] = backValue
                    }
                }

                Log.d("ElectricianCertificateInfo", "处理后的图片数据:")
                Log.d("ElectricianCertificateInfo", "- 正面照片: $frontPhoto")
                Log.d("ElectricianCertificateInfo", "- 反面照片: $backPhoto")
                Log.d("ElectricianCertificateInfo", "- 正面照片显示源: ${mutableData["_certificatePhotoFrontSource"]}")
                Log.d("ElectricianCertificateInfo", "- 反面照片显示源: ${mutableData["_certificatePhotoBackSource"]}")

                // Returns a read-only copy holding the original initialData keys plus any
                // rewritten names and underscore-prefixed photo keys.
                mutableData.toMap()
            } ?: emptyMap()

            // 合并预填写数据到当前表单数据中
            val updatedFormData2 = currentFormData + updatedFormData
            val oldFormData = currentFormData
            currentFormData = updatedFormData2

            Log.d("ElectricianCertificateInfo", "表单数据合并:")
            Log.d("ElectricianCertificateInfo", "- 合并前: $oldFormData")
            Log.d("ElectricianCertificateInfo", "- 预填写数据: $updatedFormData")
            Log.d("ElectricianCertificateInfo", "- 合并后: $currentFormData")
        }
    }
    
    // These logs run on every recomposition, so they repeat each time any state read here changes.
    Log.d("ElectricianCertificateInfo", "=== 创建表单配置 ===")
    Log.d("ElectricianCertificateInfo", "workCategoryOptions: $workCategoryOptions")
    Log.d("ElectricianCertificateInfo", "operationProjectOptions: $operationProjectOptions")
    Log.d("ElectricianCertificateInfo", "selectedWorkCategory: '$selectedWorkCategory'")
    Log.d("ElectricianCertificateInfo", "currentFormData: $currentFormData")
    Log.d("ElectricianCertificateInfo", "currentFormData[workCategory]: '${currentFormData["workCategory"]}'")
    Log.d("ElectricianCertificateInfo", "currentFormData[operationProject]: '${currentFormData["operationProject"]}'")
    
    // The config is recreated on every recomposition, and its initialData is the live
    // currentFormData, so state changes reach the form as new initial data. onWorkCategoryChange
    // swaps in the new category's projects and writes workCategory plus an emptied
    // operationProject, so names from the old category are not kept. onFormDataChange replaces the
    // whole map.
    DynamicFormComponent(
        config = createElectricianCertificateFormConfig(
            onSubmit = onSubmit,
            electricianTypes = electricianTypes,
            workCategoryOptions = workCategoryOptions,
            operationProjectOptions = operationProjectOptions,
            selectedWorkCategory = selectedWorkCategory,
            initialData = currentFormData,
            isReadOnly = isReadOnly,
            onWorkCategoryChange = { newCategory ->
                // 作业类别变化时的回调，用于动态更新操作项目
                selectedWorkCategory = newCategory

                // 根据新的作业类别动态更新操作项目选项
                val selectedType = electricianTypes.find { it.name == newCategory }
                val operations = selectedType?.projects?.map { it.projectName } ?: emptyList()
                operationProjectOptions = operations

                // 更新currentFormData中的workCategory，但不重置其他字段
                val updatedFormData = currentFormData.toMutableMap()
                updatedFormData["workCategory"] = newCategory
                // 重置操作项目选择，因为作业类别已更改
                updatedFormData["operationProject"] = ""
                currentFormData = updatedFormData

                Log.d("ElectricianCertificateInfo", "作业类别变更: $newCategory, 操作项目: $operations")
            },
            onFormDataChange = { formData ->
                // 表单数据变化时更新当前数据
                currentFormData = formData
            }
        ),
        onBack = onBack
    )
}

/**
 * Applies the app theme but composes no content inside it.
 */
@Composable
fun ElectricianCertificateInfoScreenPreview() {
    ElectricAppTheme {
    }
}

// 转换电工详情接口返回的数据到表单数据格式
private fun convertElectricianDetailToFormData(
    electricianDetail: ElectricianDetail,
    electricianTypes: List<ElectricianType>
): Map<String, Any?> {
    Log.d("ElectricianCertificateInfo", "开始转换电工详情数据")
    Log.d("ElectricianCertificateInfo", "电工详情: $electricianDetail")

    // 转换作业类别：根据type_main_code找到对应的类别名称
    Log.d("ElectricianCertificateInfo", "查找作业类别:")
    Log.d("ElectricianCertificateInfo", "- 目标代码: ${electricianDetail.typeMainCode}")
    Log.d("ElectricianCertificateInfo", "- 可用类型: ${electricianTypes.map { "${it.code}:${it.name}" }}")

    // The category is looked up by code. With no match, workCategory becomes "" and every project
    // code is skipped, because projects are searched only inside the matched type.
    val selectedType = electricianTypes.find { it.code == electricianDetail.typeMainCode }
    val workCategoryName = selectedType?.name ?: ""

    Log.d("ElectricianCertificateInfo", "作业类别转换结果: ${electricianDetail.typeMainCode} -> '$workCategoryName'")

    // 转换操作项目：根据type_child_code找到对应的项目名称（支持多选）
    // 注意：typeChildCode是List<String>，可能包含多个项目代码
    // 需要将每个代码都转换为对应的项目名称
    val operationProjectNames = mutableListOf<String>()

    Log.d("ElectricianCertificateInfo", "开始转换操作项目:")
    Log.d("ElectricianCertificateInfo", "- typeMainCode (作业类别代码): ${electricianDetail.typeMainCode}")
    Log.d("ElectricianCertificateInfo", "- typeChildCode (操作项目代码): ${electricianDetail.typeChildCode}")
    Log.d("ElectricianCertificateInfo", "- 可用电工类型: ${electricianTypes.map { "${it.code}:${it.name}" }}")

    // For example, typeChildCode ["01","02"] with both present in the type gives two names joined
    // later as "name1,name2". An unknown code is logged and left out, and no hits give "".
    if (selectedType != null) {
        Log.d("ElectricianCertificateInfo", "找到作业类别: ${selectedType.code}:${selectedType.name}")
        Log.d("ElectricianCertificateInfo", "该类别下的项目: ${selectedType.projects?.map { "${it.projectCode}:${it.projectName}" }}")

        // 直接使用typeChildCode，它是List<String>类型，包含多个项目代码
        electricianDetail.typeChildCode.forEach { typeChildCode ->
            Log.d("ElectricianCertificateInfo", "查找操作项目代码: $typeChildCode")
            // 通过projects的projectCode匹配代码，获取对应的projectName
            val electricianProject = selectedType.projects.find { it.projectCode == typeChildCode }
            if (electricianProject != null) {
                operationProjectNames.add(electricianProject.projectName)
                Log.d("ElectricianCertificateInfo", "操作项目转换成功: $typeChildCode -> ${electricianProject.projectName}")
            } else {
                Log.w("ElectricianCertificateInfo", "在作业类别 ${selectedType.name} 中未找到操作项目代码: $typeChildCode")
            }
        }
    } else {
        Log.w("ElectricianCertificateInfo", "未找到作业类别代码: ${electricianDetail.typeMainCode}")
    }

    // The map below always contains gender ("male" and "female" map to the two choice labels,
    // anything else to ""), the category and project names, the four dates, office, and both photo
    // IDs with null turned into "".
    Log.d("ElectricianCertificateInfo", "操作项目转换结果: $operationProjectNames")

    // 构建表单数据，包含所有必要的字段
    val formData = mutableMapOf<String, Any?>(
        // 基础个人信息
        // 从电工详情接口获取性别信息
        "gender" to when (electricianDetail.gender) {
            "male" -> "男"
            "female" -> "女"
            else -> ""
        },

        // 作业相关信息
        "workCategory" to workCategoryName,
        "operationProject" to operationProjectNames.joinToString(","),

        // 证件日期信息
        "initialDate" to electricianDetail.getDate,           // 初领日期
        "reviewDate" to electricianDetail.reDate,             // 复审日期
        "validityPeriodStart" to electricianDetail.validStartDate,   // 生效日期
        "validityPeriodEnd" to electricianDetail.validEndDate,       // 过期日期

        // 签发机关
        "issuingAuthority" to electricianDetail.office,       // 签发机关

        // 图片路径字段 - 从images对象中获取
        "certificatePhotoFront" to (electricianDetail.images.idFrontImage ?: ""),
        "certificatePhotoBack" to (electricianDetail.images.idBackImage ?: "")
    )

    // 添加作业类型数据供选择器使用
    formData["_electricianTypes"] = electricianTypes
    // The raw codes are carried along so they stay in currentFormData next to the names.
    // typeChildCode is the detail's list as it stands.
    formData["typeMainCode"] = electricianDetail.typeMainCode
    formData["typeChildCode"] = electricianDetail.typeChildCode

    // 为MediaUpload组件提供显示用的图片路径：优先使用URL，其次使用图片ID
    val frontImageSource = electricianDetail.imageSource?.idFrontImage?.url
    val frontImageFallback = electricianDetail.images.idFrontImage
    // The display source prefers the URL from imageSource, then falls back to the ID in images. If
    // both are null or empty, no source key is written.
    if (!frontImageSource.isNullOrEmpty()) {
        formData["_certificatePhotoFrontSource"] = frontImageSource
        Log.d("ElectricianCertificateInfo", "设置正面照片显示源(URL): $frontImageSource")
    } else if (!frontImageFallback.isNullOrEmpty()) {
        formData["_certificatePhotoFrontSource"] = frontImageFallback
        Log.d("ElectricianCertificateInfo", "设置正面照片显示源(ID): $frontImageFallback")
    }

    // Same URL-then-ID rule for the back photo.
    val backImageSource = electricianDetail.imageSource?.idBackImage?.url
    val backImageFallback = electricianDetail.images.idBackImage
    if (!backImageSource.isNullOrEmpty()) {
        formData["_certificatePhotoBackSource"] = backImageSource
        Log.d("ElectricianCertificateInfo", "设置反面照片显示源(URL): $backImageSource")
    } else if (!backImageFallback.isNullOrEmpty()) {
        formData["_certificatePhotoBackSource"] = backImageFallback
        Log.d("ElectricianCertificateInfo", "设置反面照片显示源(ID): $backImageFallback")
    }

    Log.d("ElectricianCertificateInfo", "转换完成，表单数据: $formData")
    // toMap returns a read-only copy, so later changes to formData do not show through.
    return formData.toMap()
}

/**
 * Maps screen state to a FormConfig and changes no state itself; only the callbacks it returns do.
 * isReadOnly picks the title and button text, hides the submit button, and turns off isRequired
 * and isEditable on every field except realName and phoneNumber, which are never required or
 * editable.
 */
private fun createElectricianCertificateFormConfig(
    onSubmit: (Map<String, Any?>) -> Unit,
    electricianTypes: List<ElectricianType>,
    workCategoryOptions: List<String>,
    operationProjectOptions: List<String>,
    selectedWorkCategory: String,
    initialData: Map<String, Any?> = emptyMap(),
    isReadOnly: Boolean = false,
    onWorkCategoryChange: (String) -> Unit,
    onFormDataChange: (Map<String, Any?>) -> Unit = {}
): FormConfig {
    // Nulls are filtered out before the unchecked cast to Map<String, Any>, so a key with a null
    // value, such as a null date, never reaches the form. Each photo accepts one file of at most
    // 10L * 1024 * 1024 = 10,485,760 bytes. onSubmit appends _electricianTypes to the submitted
    // map.
    return FormConfig(
        title = if (isReadOnly) "电工证信息详情" else "完善电工信息",
        sections = listOf(
            // 个人信息
            FormSection(
                fields = listOf(
                    FormField(
                        id = "realName",
                        type = FormFieldType.TEXT_INPUT,
                        label = "真实姓名",
                        placeholder = "从用户资料获取",
                        isRequired = false,
                        isEditable = false
                    ),
                    FormField(
                        id = "phoneNumber",
                        type = FormFieldType.TEXT_INPUT,
                        label = "手机号码",
                        placeholder = "从用户资料获取",
                        isRequired = false,
                        isEditable = false
                    ),
                    FormField(
                        id = "gender",
                        type = FormFieldType.SINGLE_CHOICE,
                        label = "性别",
                        placeholder = "请选择",
                        isRequired = !isReadOnly,
                        isEditable = !isReadOnly,
                        options = listOf("男", "女")
                    ),
                    FormField(
                        id = "workCategory",
                        type = FormFieldType.DROPDOWN,
                        label = "作业类别",
                        placeholder = "请选择",
                        isRequired = !isReadOnly,
                        isEditable = !isReadOnly,
                        options = workCategoryOptions
                    ),
                    FormField(
                        id = "operationProject",
                        type = FormFieldType.MULTIPLE_CHOICE,
                        label = "操作项目",
                        placeholder = if (selectedWorkCategory.isEmpty()) "请先选择作业类别" else "请选择",
                        isRequired = !isReadOnly,
                        isEditable = !isReadOnly,
                        options = operationProjectOptions
                    )
                )
            ),
            // 电工证
            FormSection(
                title = "电工证",
                fields = listOf(
                    FormField(
                        id = "initialDate",
                        type = FormFieldType.DATE_PICKER,
                        label = "初领日期",
                        placeholder = "请选择",
                        isRequired = !isReadOnly,
                        isEditable = !isReadOnly
                    ),
                    FormField(
                        id = "reviewDate",
                        type = FormFieldType.DATE_PICKER,
                        label = "应复审日期",
                        placeholder = "请选择",
                        isRequired = !isReadOnly,
                        isEditable = !isReadOnly
                    ),
                    FormField(
                        id = "validityPeriodStart",
                        type = FormFieldType.DATE_PICKER,
                        label = "生效时间",
                        placeholder = "请选择",
                        isRequired = !isReadOnly,
                        isEditable = !isReadOnly
                    ),
                    FormField(
                        id = "validityPeriodEnd",
                        type = FormFieldType.DATE_PICKER,
                        label = "过期时间",
                        placeholder = "请选择",
                        isRequired = !isReadOnly,
                        isEditable = !isReadOnly
                    ),
                    FormField(
                        id = "issuingAuthority",
                        type = FormFieldType.TEXT_INPUT,
                        label = "签发机关",
                        placeholder = "请输入签发机关",
                        isRequired = !isReadOnly,
                        isEditable = !isReadOnly
                    )
                )
            ),
            // 证件照片
            FormSection(
                fields = listOf(
                    FormField(
                        id = "certificatePhotoFront",
                        type = FormFieldType.MEDIA_UPLOAD,
                        label = "正面照片",
                        isRequired = !isReadOnly,
                        isEditable = !isReadOnly,
                        mediaUploadConfig = MediaUploadConfig(
                            title = "正面照片",
                            maxCount = 1,
                            maxFileSize = 10L * 1024 * 1024, // 10MB
                            description = "请上传电工证正面照片，确保证件信息清晰可见，包含姓名、证件号码、作业类别等关键信息"
                        )
                    ),
                    FormField(
                        id = "certificatePhotoBack",
                        type = FormFieldType.MEDIA_UPLOAD,
                        label = "反面照片",
                        isRequired = !isReadOnly,
                        isEditable = !isReadOnly,
                        mediaUploadConfig = MediaUploadConfig(
                            title = "反面照片",
                            maxCount = 1,
                            maxFileSize = 10L * 1024 * 1024, // 10MB
                            description = "请上传电工证反面照片，确保证件信息清晰可见，包含有效期、签发机关等关键信息"
                        )
                    )
                )
            )
        ),
        submitButtonText = if (isReadOnly) "返回" else "完成",
        showSubmitButton = !isReadOnly,
        initialData = @Suppress("UNCHECKED_CAST") (initialData.filterValues { it != null } as Map<String, Any>),
        onSubmit = { formData ->
            // 将电工类型数据添加到表单数据中
            val enrichedFormData = formData + ("_electricianTypes" to electricianTypes)
            onSubmit(enrichedFormData)
        },
        onFieldChange = { fieldId, value ->
            Log.d("ElectricianCertificateInfo", "字段变更: $fieldId = $value")
            if (fieldId == "workCategory") {
                // 作业类别变化，通知外部更新操作项目选项
                val newCategory = value.toString()
                // Re-selecting the current category does nothing, so the chosen projects are not
                // wiped. A category change also never goes through onFormDataChange, because
                // onWorkCategoryChange writes workCategory itself.
                if (newCategory != selectedWorkCategory) {
                    onWorkCategoryChange(newCategory)
                }
            } else {
                // 其他字段变化，更新表单数据
                val updatedFormData = initialData.toMutableMap()
                // The base map is the initialData captured when this config was built. Because the
                // config is rebuilt on each recomposition, that is the latest currentFormData,
                // with the one changed field added.
                updatedFormData[fieldId] = value
                // The whole map goes back to the screen, which replaces currentFormData with it.
                onFormDataChange(updatedFormData)
            }
        }
    )
}
