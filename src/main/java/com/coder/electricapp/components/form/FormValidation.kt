/*
 * Checks a form's current values against its FormConfig, writing one message per failing field id
 * into the caller's validationErrors map and returning true only when nothing failed. validateForm
 * walks every field of every section in order. For each field it applies the required-empty test
 * from isFieldEmpty, then the charge_type and media-count checks, then the field's own validation
 * function. Map, fault-address and media fields are judged partly through companion keys such as
 * id + "_location" and id + "_file_ids", with config.initialData as a fallback.
 */
package com.coder.electricapp.components.form

import android.util.Log
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.coder.electricapp.api.model.ChargeType
import com.coder.electricapp.components.selection.FullAddressInfo

/**
 * 表单验证规则处理器
 */
object FormValidation {
    
    /**
     * 验证整个表单
     * @param config 表单配置
     * @param formData 当前表单数据
     * @param validationErrors 验证错误列表（输出参数）
     * @param showAddressPickerButton 是否显示地址选择按钮（地图选点模式）
     * @return 表单是否有效
     */
    fun validateForm(
        config: FormConfig,
        formData: SnapshotStateMap<String, Any>,
        validationErrors: SnapshotStateMap<String, String>,
        showAddressPickerButton: Boolean = false
    ): Boolean {
        // Earlier errors are cleared so the map reflects only this run. isValid is only ever
        // lowered, so every field is still checked and all messages are collected.
        validationErrors.clear()
        var isValid = true
        
        android.util.Log.d("FormValidation", "验证表单时的数据字段: ${formData.keys}")
        
        // 特殊验证：如果有地址选择按钮，检查地图选择
        if (showAddressPickerButton) {
            // 查找所有地图选择字段
            val mapFields = config.sections
                .flatMap { it.fields }
                .filter { it.type == FormFieldType.MAP_ADDRESS_PICKER }
            
            // 检查是否有地图位置信息
            val hasMapLocation = mapFields.any { field ->
                formData[field.id + "_location"] != null || 
                config.initialData[field.id + "_location"] != null
            }
            
            android.util.Log.d("FormValidation", "地址选择按钮模式: hasMapLocation=$hasMapLocation")
            
            // 打印详细信息以便调试
            val formDataMap = formData.toMap()
            val locationData = formDataMap.filterKeys { it.endsWith("_location") }
            android.util.Log.d("FormValidation", "formData中的位置信息: $locationData")
            android.util.Log.d("FormValidation", "initialData中的位置信息: ${config.initialData.filterKeys { it.endsWith("_location") }}")
            
            // any() over an empty list is false, so a config with no MAP_ADDRESS_PICKER field
            // fails here too. For field id "site" the key checked is "site_location". The error
            // goes under the fixed key "mapAddress", apart from any per-field error added below.
            if (!hasMapLocation) {
                validationErrors["mapAddress"] = "位置选择不能为空"
                isValid = false
            }
        }
        
        // return@forEach in this inner lambda ends only the current field's checks, and the loop
        // continues with the next field.
        config.sections.forEach { section ->
            section.fields.forEach { field ->
                val fieldValue = formData[field.id]
                
                android.util.Log.d("FormValidation", "验证字段 ${field.id}: value=$fieldValue, isRequired=${field.isRequired}")
                
                // 检查必填字段
                if (field.isRequired) {
                    // An empty required field gets its label plus a fixed suffix and no further
                    // checks, so its validation function never sees the empty value.
                    if (isFieldEmpty(field, fieldValue, formData, config.initialData)) {
                        validationErrors[field.id] = "${field.label}不能为空"
                        isValid = false
                        // 必填字段为空时，跳过所有后续验证
                        return@forEach
                    }
                    
                    // 特殊处理：对于charge_type字段，检查是否为有效的ChargeType
                    if (field.id == "charge_type") {
                        val chargeTypes = formData["_chargeTypes"] as? List<*>
                        
                        // A String is matched by name, and a SelectionValue by index, against the
                        // list stored under "_chargeTypes". A missing list, unknown name or
                        // out-of-range index yields null, which passes the id check below.
                        val selectedChargeType = when (fieldValue) {
                            is String -> {
                                chargeTypes?.filterIsInstance<ChargeType>()?.find { it.name == fieldValue }
                            }
                            is FormFieldValue.SelectionValue -> {
                                chargeTypes?.getOrNull(fieldValue.selectedIndex) as? ChargeType
                            }
                            else -> null
                        }
                        
                        // null?.id is null, so only a resolved id of 0 fails.
                        if (selectedChargeType?.id == 0) {
                            validationErrors[field.id] = "请选择有效的职务"
                            isValid = false
                            // id=0的字段不应该通过验证，直接返回
                            return@forEach
                        }
                    }
                    
                    // 地图位置字段不需要额外验证，因为已经在isFieldEmpty中检查过了
                    // 如果字段被填充，说明locationData存在，验证通过
                }
                
                // 特殊验证：媒体上传字段
                if (field.type == FormFieldType.MEDIA_UPLOAD) {
                    val mediaUploadConfig = field.mediaUploadConfig
                    val mediaValue = fieldValue as? FormFieldValue.MediaValue
                    
                    // This count limit applies to optional fields too, and only when both a config
                    // and a MediaValue exist. With maxCount 3 and four files the field fails and
                    // skips its validation function.
                    if (mediaUploadConfig != null && mediaValue != null) {
                        val totalCount = mediaValue.mediaList.size
                        // 检查文件总数是否超过maxCount
                        if (totalCount > mediaUploadConfig.maxCount) {
                            validationErrors[field.id] = "文件总数不能超过${mediaUploadConfig.maxCount}个，当前已上传${totalCount}个"
                            isValid = false
                            return@forEach
                        }
                    }
                }
                
                // 检查其他验证规则
                field.validation?.let { validationFn ->
                    val stringValue = when (fieldValue) {
                        is String -> fieldValue
                        is FormFieldValue.TextValue -> fieldValue.text
                        // An absent value becomes an empty string, so optional empty fields still
                        // reach the validation function.
                        null -> ""
                        else -> fieldValue.toString()
                    }
                    validationFn(stringValue)?.let { error ->
                        validationErrors[field.id] = error
                        isValid = false
                    }
                }
            }
        }
        
        return isValid
    }
    
    /**
     * 检查字段是否为空
     */
    private fun isFieldEmpty(
        field: FormField, 
        value: Any?,
        formData: SnapshotStateMap<String, Any>,
        initialData: Map<String, Any>
    ): Boolean {
        // 特殊验证：地图位置选择字段
        if (field.type == FormFieldType.MAP_ADDRESS_PICKER) {
            // Emptiness comes from the companion id + "_location" entry, not from the field's own
            // value, and formData takes precedence over initialData.
            val locationData = formData[field.id + "_location"] ?: initialData[field.id + "_location"]
            return locationData == null
        }
        
        // 特殊验证：故障地址选择字段
        if (field.type == FormFieldType.FAULT_ADDRESS_SELECTOR) {
            // 从formData获取地址信息，如果不存在则从initialData获取
            val addrInfo = (value as? FullAddressInfo) ?: (initialData[field.id] as? FullAddressInfo)
            return addrInfo == null
        }
        
        // 特殊验证：媒体上传字段
        if (field.type == FormFieldType.MEDIA_UPLOAD) {
            // 检查字段值和fileIds是否都为空
            val fileIds = formData[field.id + "_file_ids"] as? String ?: ""
            val stringValue = value as? String ?: ""
            // Only the id + "_file_ids" string and a plain String value are considered here; any
            // other value type counts as blank.
            return fileIds.isBlank() && stringValue.isBlank()
        }
        
        // 特殊验证：布尔选择字段
        if (field.type == FormFieldType.BOOLEAN_CHOICE) {
            // 布尔选择字段的默认值false是有效值，不应该被当作空值
            return false
        }
        
        // AddressValue, DateValue and unlisted types are never empty. A SelectionValue is empty
        // when its index is negative, e.g. -1.
        return when (value) {
            null -> true
            is String -> value.isBlank()
            is FormFieldValue.SelectionValue -> value.selectedIndex < 0
            is FormFieldValue.AddressValue -> false
            is FormFieldValue.DateValue -> false
            is FormFieldValue.MediaValue -> value.mediaList.isEmpty()
            // 处理列表类型
            is List<*> -> value.isEmpty()
            else -> false
        }
    }
}
