/*
 * Holds a preview composable that renders a hard-coded fault report form through
 * DynamicFormComponent, building FormConfig directly rather than through a helper.
 */
package com.coder.electricapp.activity

import androidx.compose.runtime.Composable
import com.coder.electricapp.components.form.DynamicFormComponent
import com.coder.electricapp.components.form.FormConfig
import com.coder.electricapp.components.form.FormField
import com.coder.electricapp.components.form.FormFieldType
import com.coder.electricapp.components.form.FormSection

/**
 * The form has a single section with two fields: a required dropdown limited to three fixed
 * options and an optional multiline remark field; onSubmit discards the data and the second
 * DynamicFormComponent argument is a no-op, so nothing leaves the preview.
 */
@Suppress("PropertyName")
@JvmField
val faultReportFormPreview: @Composable () -> Unit = {
    // 创建示例表单配置
    val formConfig = FormConfig(
        title = "故障报修",
        sections = listOf(
            FormSection(
                fields = listOf(
                    FormField(
                        id = "faultDescription",
                        type = FormFieldType.DROPDOWN,
                        label = "故障描述",
                        placeholder = "请选择故障选项",
                        isRequired = true,
                        options = listOf("电表故障", "线路故障", "开关故障"),
                    ),
                    FormField(
                        id = "remark",
                        type = FormFieldType.MULTILINE_TEXT_INPUT,
                        label = "备注",
                        placeholder = "请输入备注信息（选填）",
                    ),
                ),
            ),
        ),
        onSubmit = { _ -> },
    )

    DynamicFormComponent(
        formConfig,
        { },
    )
}
