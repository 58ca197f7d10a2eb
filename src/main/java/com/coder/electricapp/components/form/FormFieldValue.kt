/*
 * Wraps a form field's entered value in one of six data classes under a sealed parent, so a `when`
 * over FormFieldValue must handle every kind.
 */
package com.coder.electricapp.components.form

import com.coder.electricapp.components.form.media.MediaUtils
import com.coder.electricapp.components.selection.AddressInfo
import java.util.Calendar

// 表单字段值封装
sealed class FormFieldValue {
    data class TextValue(val text: String) : FormFieldValue()
    data class DateValue(val calendar: Calendar) : FormFieldValue()
    data class AddressValue(val address: AddressInfo) : FormFieldValue()
    /**
     * Stores both the chosen position and its displayed text.
     */
    data class SelectionValue(val selectedIndex: Int, val selectedText: String) : FormFieldValue()
    data class FileValue(val filePath: String?) : FormFieldValue()
    data class MediaValue(val mediaList: List<MediaUtils.MediaInfo>) : FormFieldValue()
}
