package com.coder.electricapp.components.form

import androidx.compose.runtime.MutableState

/**
 * 表单对话框状态
 */
data class DialogStates(
    val showAddressPicker: MutableState<Boolean>,
    val showDatePicker: MutableState<Boolean>,
    val showDropdownSelector: MutableState<Boolean>
)
