/*
 * Holds a preview composable for the enterprise settlement form, built through
 * createEnterpriseSettlementFormConfig from sample data and rendered in DynamicFormComponent.
 */
package com.coder.electricapp.activity

import androidx.compose.runtime.Composable
import com.coder.electricapp.api.model.ChargeType
import com.coder.electricapp.components.form.DynamicFormComponent

/**
 * Supplies eight ChargeType entries with ids 1 to 8, plus their names as a parallel list in the
 * same order; submitting only prints the collected form data to standard output.
 */
@Suppress("PropertyName")
@JvmField
val enterpriseSettlementFormPreview: @Composable () -> Unit = {
    val chargeTypes = listOf(
        ChargeType(1, "总经理"),
        ChargeType(2, "副总经理"),
        ChargeType(3, "财务总监"),
        ChargeType(4, "技术总监"),
        ChargeType(5, "运营总监"),
        ChargeType(6, "项目经理"),
        ChargeType(7, "部门经理"),
        ChargeType(8, "其他"),
    )
    val formConfig = createEnterpriseSettlementFormConfig(
        { formData ->
            println("Preview - 表单提交: $formData")
        },
        chargeTypes,
        chargeTypes.map { it.name },
        null,
        false,
        false,
        { },
    )
    DynamicFormComponent(formConfig, { })
}
