package com.coder.electricapp.components.form

// 表单字段类型枚举
enum class FormFieldType {
    /**
     * Reordering these entries changes each ordinal, so any stored or compared ordinals would
     * shift.
     */
    TEXT_INPUT,          // 文本输入
    DATE_PICKER,         // 日期选择器
    ADDRESS_PICKER,      // 地址选择器
    DROPDOWN,           // 下拉菜单
    SINGLE_CHOICE,      // 单选
    MULTIPLE_CHOICE,    // 多选
    FILE_UPLOAD,        // 文件上传
    MEDIA_UPLOAD,       // 媒体上传
    BOOLEAN_CHOICE,     // 布尔选择（是/否）
    MAP_ADDRESS_PICKER, // 地图地址选择
    FAULT_ADDRESS_SELECTOR,  // 故障地址选择器
    FAULT_PARTS_SELECTOR,    // 故障部位选择器
    MULTILINE_TEXT_INPUT     // 多行文本输入
}
