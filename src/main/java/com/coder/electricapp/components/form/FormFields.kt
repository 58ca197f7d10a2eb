/*
 * Renders the form field types, each bound to a FormField and to a value owned by the caller,
 * which gets changes back through callbacks. Text, selector and single-choice fields share
 * FormFieldContainer, a padded row in which the label takes 35% and the control 65%.
 * Multiple-choice and yes/no fields stack their controls in a column instead. Every type ends with
 * FormFieldFooter, which shows any validation error and a divider unless the field is last.
 */
package com.coder.electricapp.components.form

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.coder.electricapp.ui.theme.CardDividerGray
import com.coder.electricapp.ui.theme.FormLabelGray
import com.coder.electricapp.ui.theme.LoginPlaceholderGray
import com.coder.electricapp.ui.theme.TextBlack
import com.coder.electricapp.ui.theme.TextGray

/**
 * 文本输入字段：左侧标签，右侧输入框（不可编辑的字段只显示）
 */
@Composable
fun FormInputField(
    field: FormField,
    currentValue: String,
    onValueChange: (String) -> Unit,
    isLast: Boolean,
    validationError: String?
) {
    FormFieldContainer(isLast = isLast, validationError = validationError) {
        FormFieldLabel(field)
        // Weight 0.65 pairs with the label's 0.35. When field.isEditable is false, the text field
        // is disabled, so the value shows but cannot be changed.
        BasicTextField(
            value = currentValue,
            onValueChange = onValueChange,
            modifier = Modifier.weight(0.65f),
            enabled = field.isEditable,
            singleLine = true,
            textStyle = TextStyle(color = TextBlack, fontSize = 16.sp, textAlign = TextAlign.End),
            cursorBrush = SolidColor(TextBlack),
            decorationBox = { innerTextField ->
                // 占位文本随调用方的值显示，输入框本身叠在其上
                Box(contentAlignment = Alignment.CenterEnd) {
                    // The placeholder depends on the caller's value, so it disappears once the
                    // first character is reported back through onValueChange.
                    if (currentValue.isEmpty()) {
                        Text(
                            text = field.placeholder,
                            modifier = Modifier.fillMaxWidth(),
                            color = LoginPlaceholderGray,
                            fontSize = 16.sp,
                            textAlign = TextAlign.End
                        )
                    }
                    innerTextField()
                }
            }
        )
        // Optional trailing text after the input, separated from it by 8dp.
        field.rightText?.let { text ->
            Spacer(modifier = Modifier.width(8.dp))
            Text(text = text, color = FormLabelGray, fontSize = 16.sp)
        }
    }
}

/**
 * 选择类字段（下拉、日期、地址）：显示当前值或占位文本，点击打开对应的选择器
 */
@Composable
fun FormSelectorField(
    field: FormField,
    currentValue: String,
    onClick: () -> Unit,
    isLast: Boolean,
    validationError: String?,
    isReadOnly: Boolean
) {
    // The click handler wraps the whole row, padding included, and is switched off when the field
    // is read-only.
    FormFieldContainer(
        isLast = isLast,
        validationError = validationError,
        modifier = Modifier.clickable(enabled = !isReadOnly, onClick = onClick)
    ) {
        FormFieldLabel(field)
        // An empty value falls back to the placeholder in the placeholder colour; a long value
        // wraps to two lines and then ends with an ellipsis.
        Text(
            text = currentValue.ifEmpty { field.placeholder },
            modifier = Modifier.weight(0.65f),
            color = if (currentValue.isEmpty()) LoginPlaceholderGray else TextBlack,
            fontSize = 16.sp,
            textAlign = TextAlign.End,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis
        )
        // The arrow is shown only when the row is clickable.
        if (!isReadOnly) {
            Icon(
                Icons.AutoMirrored.Filled.KeyboardArrowRight,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = TextGray
            )
        }
    }
}

/**
 * 单选字段
 */
@Composable
fun FormSingleChoiceField(
    field: FormField,
    currentValue: String,
    onValueChange: (String) -> Unit,
    isLast: Boolean,
    validationError: String?,
    isReadOnly: Boolean
) {
    FormFieldContainer(isLast = isLast, validationError = validationError) {
        FormFieldLabel(field)
        // The End arrangement keeps the choice buttons against the end edge of the 65% area.
        Row(modifier = Modifier.weight(0.65f), horizontalArrangement = Arrangement.End) {
            SingleChoiceComponent(
                options = field.options,
                selectedOption = currentValue,
                onSelectionChange = onValueChange,
                disabled = isReadOnly
            )
        }
    }
}

/**
 * 多选字段：值为逗号分隔的选项
 */
@Composable
fun FormMultipleChoiceField(
    field: FormField,
    currentValue: String,
    onValueChange: (String) -> Unit,
    isLast: Boolean,
    validationError: String?,
    isReadOnly: Boolean
) {
    // The options get their own full-width area below the label instead of sharing a row with it.
    Column(modifier = Modifier.fillMaxWidth()) {
        Row(modifier = Modifier.padding(start = 20.dp, end = 20.dp, top = 18.dp)) {
            FormFieldLabel(field)
        }
        // The comma-separated value is split and empty pieces are dropped, so "" gives no
        // selection and "a,,b" gives a and b. Changes are joined back, so a and b become "a,b".
        MultipleChoiceComponent(
            options = field.options,
            selectedOptions = currentValue.split(",").filter { it.isNotEmpty() },
            onOptionsChanged = { selected -> onValueChange(selected.joinToString(",")) },
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
            disabled = isReadOnly
        )
        FormFieldFooter(isLast = isLast, validationError = validationError)
    }
}

/**
 * 是/否字段
 */
@Composable
fun FormBooleanChoiceField(
    field: FormField,
    currentValue: Boolean,
    onValueChange: (Boolean) -> Unit,
    isLast: Boolean,
    validationError: String?,
    isReadOnly: Boolean
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        // BooleanChoiceComponent receives the label and the required flag itself, so
        // FormFieldLabel is not used here.
        BooleanChoiceComponent(
            label = field.label,
            checked = currentValue,
            onValueChange = onValueChange,
            required = field.isRequired,
            enabled = !isReadOnly
        )
        FormFieldFooter(isLast = isLast, validationError = validationError)
    }
}

/**
 * 字段行：标签占35%，内容占65%；下方为校验错误和分隔线
 */
@Composable
private fun FormFieldContainer(
    isLast: Boolean,
    validationError: String?,
    modifier: Modifier = Modifier,
    content: @Composable RowScope.() -> Unit
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        // The caller's modifier is applied before padding, so a clickable from FormSelectorField
        // covers the padded area as well.
        Row(
            modifier = modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 18.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
            content = content
        )
        FormFieldFooter(isLast = isLast, validationError = validationError)
    }
}

@Composable
private fun RowScope.FormFieldLabel(field: FormField) {
    // A required field gets " *" after its label, so "Name" becomes "Name *".
    Text(
        text = if (field.isRequired) "${field.label} *" else field.label,
        modifier = Modifier.weight(0.35f),
        color = FormLabelGray,
        fontSize = 16.sp,
        fontWeight = FontWeight.Medium
    )
}

@Composable
private fun FormFieldFooter(isLast: Boolean, validationError: String?) {
    // The error text sits above the divider and is indented to match the row content.
    validationError?.let { error ->
        Text(
            text = error,
            modifier = Modifier.padding(start = 20.dp, end = 20.dp, bottom = 8.dp),
            color = Color.Red,
            fontSize = 12.sp
        )
    }
    // 最后一个字段下方不画分隔线
    if (!isLast) {
        HorizontalDivider(modifier = Modifier.padding(horizontal = 20.dp), color = CardDividerGray)
    }
}
