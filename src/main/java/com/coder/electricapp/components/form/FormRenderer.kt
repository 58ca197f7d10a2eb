/*
 * Splits a form section's fields into groups and draws them: consecutive ordinary input types
 * share one rounded white column, and every other type is drawn alone without a container. Every
 * field reads its current value from the shared formData map, keyed by field id or by id plus a
 * suffix such as "_selected", "_price" or "_file_ids", and reads its error text from
 * validationErrors under the bare id. Edits are reported through onFieldChange(key, value).
 * Picker-style fields report taps through onFieldClick instead, so the caller opens the selection
 * UI and writes the result back into formData. A change to formData then triggers recomposition.
 */
package com.coder.electricapp.components.form

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.coder.electricapp.components.form.media.MediaUploadComponent
import com.coder.electricapp.components.selection.AddressInfo
import com.coder.electricapp.components.selection.FullAddressInfo
import com.coder.electricapp.ui.theme.mapServiceTextColor
import com.coder.electricapp.ui.theme.white
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * 表单渲染器组件
 * 负责渲染表单区域和所有类型的表单字段
 */
object FormRenderer {

    /**
     * 表单区域组件
     */
    @Composable
    fun FormSectionComponent(
        section: FormSection,
        formData: SnapshotStateMap<String, Any>,
        validationErrors: SnapshotStateMap<String, String>,
        onFieldClick: (FormField) -> Unit,
        onFieldChange: (String, Any) -> Unit
    ) {
        // One vertical column holds the optional title, then each group in order, with spacers
        // placed only between groups.
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // 表单区域标题
            section.title?.let { title ->
                Text(
                    text = title,
                    modifier = Modifier.padding(bottom = 16.dp),
                    color = mapServiceTextColor,
                    fontSize = 18.sp
                )
            }

            // 将字段按类型分组
            val groupedFields = groupFieldsByContainerType(section.fields)

            // 渲染分组后的字段
            groupedFields.forEachIndexed { groupIndex, group ->
                when (group.type) {
                    // A run of container-type fields shares one white rounded background. isLast
                    // is true only for the final field in the run, so a run of three gets false,
                    // false, true.
                    FieldGroupType.WHITE_CONTAINER -> {
                        // 合并到白色容器内
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .background(
                                    color = white,
                                    shape = RoundedCornerShape(12.dp)
                                ),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            // RenderFormField chooses the widget by field type. It is the only
                            // path used for fields inside a white container.
                            group.fields.forEachIndexed { fieldIndex, field ->
                                RenderFormField(
                                    field = field,
                                    formData = formData,
                                    validationErrors = validationErrors,
                                    isLast = fieldIndex == group.fields.size - 1,
                                    onFieldClick = onFieldClick,
                                    onFieldChange = onFieldChange
                                )
                            }
                        }
                    }
                    // Each SPECIAL group holds exactly one field, because
                    // groupFieldsByContainerType wraps every non-container field in its own group.
                    // Types with no branch below, such as FILE_UPLOAD and MAP_ADDRESS_PICKER, fall
                    // to the empty else and draw nothing.
                    FieldGroupType.SPECIAL -> {
                        // 独立渲染特殊字段（无容器）
                        group.fields.forEach { field ->
                            when (field.type) {
                                // The fault address is stored as a FullAddressInfo under the field
                                // id.
                                FormFieldType.FAULT_ADDRESS_SELECTOR -> {
                                    // A missing value, or one of any other type, becomes null and
                                    // is shown as no selection.
                                    val selectedAddress = formData[field.id] as? FullAddressInfo
                                    // The error text under the same id lets the selector show a
                                    // validation message.
                                    val errorMessage = validationErrors[field.id]
                                    // Tapping only forwards the field to onFieldClick. The
                                    // selector never writes formData itself, so the caller must
                                    // store the chosen FullAddressInfo under field.id.
                                    FaultAddressSelectorComponent(
                                        info = selectedAddress,
                                        errorMessage = errorMessage,
                                        onAddressClick = { onFieldClick(field) }
                                    )
                                }
                                // Media fields keep several entries in formData: remote URLs under
                                // the bare id, plus the extra keys written by the callbacks in
                                // renderMediaUploadField.
                                FormFieldType.MEDIA_UPLOAD -> {
                                    renderMediaUploadField(
                                        field = field,
                                        formData = formData,
                                        validationErrors = validationErrors,
                                        onFieldChange = onFieldChange
                                    )
                                }
                                // Fault parts keep their state under suffixed keys rather than the
                                // bare field id. See renderFaultPartsField.
                                FormFieldType.FAULT_PARTS_SELECTOR -> {
                                    renderFaultPartsField(
                                        field = field,
                                        formData = formData,
                                        onFieldClick = onFieldClick,
                                        onFieldChange = onFieldChange
                                    )
                                }
                                // Draws the multiline text field with no validation error text
                                // passed in.
                                FormFieldType.MULTILINE_TEXT_INPUT -> {
                                    renderMultilineTextInputField(
                                        field = field,
                                        formData = formData,
                                        onFieldChange = onFieldChange
                                    )
                                }
                                FormFieldType.BOOLEAN_CHOICE -> {
                                    renderBooleanChoiceField(
                                        field = field,
                                        formData = formData,
                                        onFieldChange = onFieldChange
                                    )
                                }
                                else -> {
                                    // 其他特殊类型不处理
                                }
                            }
                        }

                    }
                }

                // 在组之间添加间距
                if (groupIndex < groupedFields.size - 1) {
                    // A spacer goes only after groups that are not last. With three groups,
                    // spacers follow indexes 0 and 1 and none follows index 2.
                    Spacer(modifier = Modifier.height(16.dp))
                }
            }
        }
    }

    /**
     * 字段容器类型分组
     */
    private fun groupFieldsByContainerType(fields: List<FormField>): List<FieldGroup> {
        // Builds groups in field order, so the drawn order always matches section.fields.
        val groups = mutableListOf<FieldGroup>()
        // Types in this set are drawn by RenderFormField inside a shared white container. Any
        // other type ends the current run and becomes its own SPECIAL group, drawn by
        // FormSectionComponent's SPECIAL branch.
        val whiteContainerTypes = setOf(
            FormFieldType.BOOLEAN_CHOICE,
            FormFieldType.DROPDOWN,
            FormFieldType.TEXT_INPUT,
            FormFieldType.DATE_PICKER,
            FormFieldType.ADDRESS_PICKER,
            FormFieldType.SINGLE_CHOICE,
            FormFieldType.MULTIPLE_CHOICE
        )

        // A buffer for the run of container-type fields that is still open. It is emptied whenever
        // a SPECIAL field closes the run.
        var currentWhiteContainerFields = mutableListOf<FormField>()

        // Worked example: TEXT_INPUT, DROPDOWN, MEDIA_UPLOAD, DATE_PICKER gives three groups:
        // WHITE[TEXT_INPUT, DROPDOWN], SPECIAL[MEDIA_UPLOAD], WHITE[DATE_PICKER]. An empty field
        // list gives no groups, and nothing is drawn after the title.
        fields.forEach { field ->
            when (field.type) {
                in whiteContainerTypes -> {
                    // 累积到当前白色容器组
                    currentWhiteContainerFields.add(field)
                }
                else -> {
                    // 特殊类型：结束当前白色容器组，创建特殊字段组
                    if (currentWhiteContainerFields.isNotEmpty()) {
                        // toList() takes a snapshot of the buffer. The buffer is cleared and
                        // reused right after this, so without the copy the group would share the
                        // buffer and lose its fields.
                        groups.add(
                            FieldGroup(
                                type = FieldGroupType.WHITE_CONTAINER,
                                fields = currentWhiteContainerFields.toList()
                            )
                        )
                        // Clearing here keeps fields that follow the special field from merging
                        // into the run that came before it.
                        currentWhiteContainerFields.clear()
                    }

                    // 创建特殊字段组
                    groups.add(
                        FieldGroup(
                            type = FieldGroupType.SPECIAL,
                            fields = listOf(field)
                        )
                    )
                }
            }
        }

        // 处理最后累积的白色容器组
        if (currentWhiteContainerFields.isNotEmpty()) {
            // Closes a run that reaches the end of the list. Without this, trailing container
            // fields would never be drawn.
            groups.add(
                FieldGroup(
                    type = FieldGroupType.WHITE_CONTAINER,
                    fields = currentWhiteContainerFields.toList()
                )
            )
        }

        // The result has no empty groups, so the group-count spacer logic in FormSectionComponent
        // never puts a gap around an empty container.
        return groups
    }

    /**
     * 渲染媒体上传字段
     */
    @Composable
    private fun renderMediaUploadField(
        field: FormField,
        formData: SnapshotStateMap<String, Any>,
        validationErrors: SnapshotStateMap<String, String>,
        onFieldChange: (String, Any) -> Unit
    ) {
        // A media field without mediaUploadConfig draws nothing at all.
        field.mediaUploadConfig?.let { config ->
            // 获取本地路径（从隐藏字段）
            val localPaths = formData["_${field.id}Source"] as? String
            // Uploaded remote URLs are read as one string under the bare id. A missing value, or
            // one that is not a String, becomes "".
            val urlsString = formData[field.id] as? String ?: ""

            // 将本地路径转换为列表
            val localPathsList = if (!localPaths.isNullOrBlank()) {
                // The stored local-path string is wrapped whole into a one-element list and is not
                // split. A blank or missing value gives an empty list.
                listOf(localPaths)
            } else {
                // An empty list means the component starts with no local previews.
                emptyList()
            }

            // Read-only follows !field.isEditable, and remote upload is always enabled for form
            // media. The initial value pair is the local paths and the remote URL string read
            // above.
            MediaUploadComponent(
                title = config.title,
                maxCount = config.maxCount,
                allowImage = config.allowImages,
                allowVideo = config.allowVideos,
                isReadOnly = !field.isEditable,
                enableOssUpload = true,
                description = config.description,
                errorText = validationErrors[field.id],
                initialImageUrls = localPathsList, // 传递本地路径列表
                initialFormValue = urlsString, // 传递OSS URL字符串
                onRemoteUrlsChanged = { updatedUrls ->
                    // 更新OSS URL到formData，确保表单数据同步
                    onFieldChange(field.id, updatedUrls)
                },
                onLocalPathsChanged = { newLocalPaths ->
                    // 更新本地路径到formData的隐藏字段
                    val localPathsString = if (config.maxCount == 1) {
                        // With maxCount 1 only the first local path is stored, or "" when the list
                        // is empty.
                        newLocalPaths.firstOrNull() ?: ""
                    } else {
                        // With more than one allowed, paths are joined by commas: ["a","b"]
                        // becomes "a,b". The result goes under the id plus "_local_paths".
                        newLocalPaths.joinToString(",")
                    }
                    onFieldChange("${field.id}_local_paths", localPathsString)
                },
                onUploadError = { errorMessage ->
                    // OSS上传失败回调
                    println("=== ${config.title} OSS上传失败 ===")
                    println("错误信息: $errorMessage")
                },
                onOssFileIdsChanged = { fileIds ->
                    // 文件ID更新回调
                    val fileIdsString = if (config.maxCount == 1) {
                        // File ids follow the same rule as local paths: the first id or "" when
                        // maxCount is 1.
                        fileIds.firstOrNull() ?: ""
                    } else {
                        // Otherwise ids are comma-joined, for example ["7","9"] becomes "7,9", and
                        // stored under the id plus "_file_ids".
                        fileIds.joinToString(",")
                    }
                    onFieldChange("${field.id}_file_ids", fileIdsString)
                },
                onOssFileSyncError = { errorMessage ->
                    // OSS文件同步失败回调
                    println("=== ${config.title} OSS文件同步失败 ===")
                    println("错误信息: $errorMessage")
                }
            )
        }
    }

    /**
     * 渲染故障备件选择字段
     */
    @Composable
    private fun renderFaultPartsField(
        field: FormField,
        formData: SnapshotStateMap<String, Any>,
        onFieldClick: (FormField) -> Unit,
        onFieldChange: (String, Any) -> Unit
    ) {
        // The selected parts list lives under the id plus "_selected". A missing value, or one
        // that is not a List, becomes an empty list.
        val selected = (formData[field.id + "_selected"] as? List<SelectedParts>)
            ?: emptyList()

        // The "_need_unique_id" flag decides whether device binding is shown. A missing or
        // non-Boolean value gives false.
        val needUniqueId = (formData[field.id + "_need_unique_id"] as? Boolean)
            ?: false

        // Adding parts goes through onFieldClick, so the caller opens the parts picker. Edits made
        // inside the component are written back to "_selected", and the computed price is written
        // to "_price".
        FaultPartsSelectorComponent(
            readOnly = !field.isEditable,
            selectedParts = selected,
            showDeviceBinding = needUniqueId,
            onAddClick = {
                onFieldClick(field)
            },
            onPartsChanged = { newSelectedParts ->
                onFieldChange((field.id + "_selected"), newSelectedParts)
            },
            onPartsPriceChanged = { newPrice ->
                onFieldChange(field.id + "_price", newPrice)
            }
        )
    }


    /**
     * 渲染多行文本输入字段
     */
    @Composable
    private fun renderMultilineTextInputField(
        field: FormField,
        formData: SnapshotStateMap<String, Any>,
        onFieldChange: (String, Any) -> Unit
    ) {
        // 获取字段值
        val fieldValue = formData[field.id] as? String ?: field.value

        // 渲染多行文本输入组件
        MultilineTextInputComponent(
            label = field.label,
            value = fieldValue,
            onValueChange = { newValue ->
                onFieldChange(field.id, newValue)
            },
            placeholder = field.placeholder,
            isRequired = field.isRequired
        )
    }

    /**
     * 渲染布尔选择字段
     */
    @Composable
    private fun renderBooleanChoiceField(
        field: FormField,
        formData: SnapshotStateMap<String, Any>,
        onFieldChange: (String, Any) -> Unit
    ) {
        // 获取布尔值字段值
        val booleanValue = formData[field.id] as? Boolean ?: false

        // 渲染布尔选择组件
        BooleanChoiceComponent(
            label = field.label,
            checked = booleanValue,
            onValueChange = { checked ->
                formData[field.id] = checked
                onFieldChange(field.id, checked)
            },
            required = field.isRequired,
            enabled = field.isEditable
        )
    }

    /**
     * 渲染表单字段（根据类型）
     */
    @Composable
    fun RenderFormField(
        field: FormField,
        formData: SnapshotStateMap<String, Any>,
        validationErrors: SnapshotStateMap<String, String>,
        isLast: Boolean,
        onFieldClick: (FormField) -> Unit,
        onFieldChange: (String, Any) -> Unit
    ) {
        // Each branch reads the value under field.id, reads the error under the same key, and
        // passes isLast on so the widget knows its place in the container.
        when (field.type) {
            // Booleans default to false when the key is missing or holds a non-Boolean.
            FormFieldType.BOOLEAN_CHOICE -> {
                // This is the path actually used for BOOLEAN_CHOICE, because grouping always
                // places it in a white container.
                val currentValue = formData[field.id] as? Boolean ?: false
                val errorMessage = validationErrors[field.id]
                val isReadOnly = !field.isEditable

                FormBooleanChoiceField(
                    field = field,
                    currentValue = currentValue,
                    onValueChange = { newValue ->
                        onFieldChange(field.id, newValue)
                    },
                    isLast = isLast,
                    validationError = errorMessage,
                    isReadOnly = isReadOnly
                )
            }

            // Text falls back to field.value when formData has no String under the id. A stored
            // number, for example, would be replaced by the field's default.
            FormFieldType.TEXT_INPUT -> {
                // 从formData或field.value中获取值
                val currentValue = formData[field.id] as? String ?: field.value
                val errorMessage = validationErrors[field.id]
                // Logs only whether the text is non-empty, not the text itself.
                Log.d("FormRenderer", "TEXT_INPUT字段 ${field.id}: 已填写=${currentValue.isNotEmpty()}")
                FormInputField(
                    field = field,
                    currentValue = currentValue,
                    onValueChange = { newValue ->
                        onFieldChange(field.id, newValue)
                    },
                    isLast = isLast,
                    validationError = errorMessage
                )
            }

            // The value is a String, with the same field.value fallback as text input.
            FormFieldType.DROPDOWN -> {
                // 从formData或field.value中获取值
                val currentValue = formData[field.id] as? String ?: field.value
                val errorMessage = validationErrors[field.id]
                // 直接使用字段的可编辑状态来判断是否只读
                val isReadOnly = !field.isEditable
                Log.d("FormRenderer", "DROPDOWN字段 ${field.id}: isEditable=${field.isEditable}, isReadOnly=$isReadOnly, value='$currentValue'")
                Log.d("FormRenderer", "DROPDOWN字段 ${field.id}: options=${field.options}")
                // The tap is guarded by isEditable, so a read-only dropdown never reaches
                // onFieldClick. DATE_PICKER and ADDRESS_PICKER forward taps regardless and only
                // pass isReadOnly.
                FormSelectorField(
                    field = field,
                    currentValue = currentValue,
                    onClick = { if (field.isEditable) onFieldClick(field) },
                    isLast = isLast,
                    validationError = errorMessage,
                    isReadOnly = isReadOnly
                )
            }

            // Dates are stored as text and turned into a display string. An empty or missing value
            // shows as "".
            FormFieldType.DATE_PICKER -> {
                val currentValue = formData[field.id] as? String ?: ""
                val displayValue = if (currentValue.isNotEmpty()) {
                    try {
                        // 判断是否为时间格式（包含时间信息）
                        val hasTime = currentValue.contains(":")
                        val inputFormat = if (hasTime) {
                            // SimpleDateFormat is created on each recomposition. The stored form
                            // must match these patterns for reformatting to happen.
                            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                        } else {
                            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                        }
                        val outputFormat = if (hasTime) {
                            SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault())
                        } else {
                            SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault())
                        }
                        // parse reads a leading match and throws on text it cannot read at all.
                        // The null check maps a null result to "".
                        val date = inputFormat.parse(currentValue)
                        date?.let { outputFormat.format(it) } ?: ""
                    } catch (e: Exception) {
                        // Text that fails to parse is shown exactly as stored, rather than blank.
                        currentValue
                    }
                } else ""
                val errorMessage = validationErrors[field.id]
                // 直接使用字段的可编辑状态来判断是否只读
                val isReadOnly = !field.isEditable

                Log.d("FormRenderer", "DATE_PICKER字段 ${field.id}: isEditable=${field.isEditable}, isReadOnly=$isReadOnly")

                FormSelectorField(
                    field = field,
                    currentValue = displayValue,
                    onClick = { onFieldClick(field) },
                    isLast = isLast,
                    validationError = errorMessage,
                    isReadOnly = isReadOnly
                )
            }

            // The address value must be an AddressInfo. Any other type, or none, shows as "".
            FormFieldType.ADDRESS_PICKER -> {
                // 尝试获取地址信息
                val addressInfo = formData[field.id] as? AddressInfo
                // An address that reports isEmpty() shows as "". A non-empty one shows
                // fullAddress, or "" when that is null.
                val displayValue = addressInfo?.let { info ->
                    // 确保地址信息不为空，再访问属性
                    if (!info.isEmpty()) {
                        info.fullAddress ?: ""
                    } else ""
                } ?: ""
                val errorMessage = validationErrors[field.id]
                // 直接使用字段的可编辑状态来判断是否只读
                val isReadOnly = !field.isEditable

                Log.d("FormRenderer", "ADDRESS_PICKER字段 ${field.id}: isEditable=${field.isEditable}, isReadOnly=$isReadOnly")

                // A tap forwards the field so the caller can open the address picker and store an
                // AddressInfo under field.id.
                FormSelectorField(
                    field = field,
                    currentValue = displayValue,
                    onClick = { onFieldClick(field) },
                    isLast = isLast,
                    validationError = errorMessage,
                    isReadOnly = isReadOnly
                )
            }

            // The single choice value is kept as a String, with the field.value fallback. The
            // widget reports the new value through onFieldChange.
            FormFieldType.SINGLE_CHOICE -> {
                // 从formData或field.value中获取值
                val currentValue = formData[field.id] as? String ?: field.value
                val errorMessage = validationErrors[field.id]
                // 直接使用字段的可编辑状态来判断是否只读
                val isReadOnly = !field.isEditable
                FormSingleChoiceField(
                    field = field,
                    currentValue = currentValue,
                    onValueChange = { newValue ->
                        onFieldChange(field.id, newValue)
                    },
                    isLast = isLast,
                    validationError = errorMessage,
                    isReadOnly = isReadOnly
                )
            }

            // Multiple choice is also kept as one String with the same fallback. How selections
            // are encoded in it is left to FormMultipleChoiceField.
            FormFieldType.MULTIPLE_CHOICE -> {
                // 从formData或field.value中获取值
                val currentValue = formData[field.id] as? String ?: field.value
                val errorMessage = validationErrors[field.id]
                // 直接使用字段的可编辑状态来判断是否只读
                val isReadOnly = !field.isEditable
                FormMultipleChoiceField(
                    field = field,
                    currentValue = currentValue,
                    onValueChange = { newValue ->
                        onFieldChange(field.id, newValue)
                    },
                    isLast = isLast,
                    validationError = errorMessage,
                    isReadOnly = isReadOnly
                )
            }

            // These types are never grouped into a white container, so this method draws nothing
            // for them.
            FormFieldType.FAULT_ADDRESS_SELECTOR -> {
                // 由FormSectionComponent专门处理，这里不处理
            }

            FormFieldType.MEDIA_UPLOAD -> {
                // 由FormSectionComponent专门处理，这里不处理
            }

            FormFieldType.FAULT_PARTS_SELECTOR -> {
                // 由FormSectionComponent专门处理，这里不处理
            }

            FormFieldType.MULTILINE_TEXT_INPUT -> {
                // 由FormSectionComponent专门处理，这里不处理
            }

            // FILE_UPLOAD and MAP_ADDRESS_PICKER draw nothing on either path: grouping makes them
            // SPECIAL, and the SPECIAL branch has no case for them.
            FormFieldType.FILE_UPLOAD -> {
                // 不渲染
            }

            FormFieldType.MAP_ADDRESS_PICKER -> {
                // 不渲染
            }
        }
    }

    /**
     * 字段分组数据类
     */
    private data class FieldGroup(
        val type: FieldGroupType,
        val fields: List<FormField>
    )

    /**
     * 字段分组类型
     */
    private enum class FieldGroupType {
        WHITE_CONTAINER,  // 统一的白色容器（布尔、下拉、单选、多选、文本输入、日期选择、地址选择）
        SPECIAL          // 特殊字段（独立渲染，无容器）
    }
}
