/*
 * Stores four prebuilt composable lambdas as vals on one object, so each is created once and then
 * reused: a white 16sp re-edit label for a RowScope content slot, and three DynamicFormComponent
 * previews. The previews differ only in the FormConfig they pass. Each config is a title plus a
 * single FormSection whose FormField list gives every field an id, a type, a label and any
 * type-specific extras. Together they cover the text, date, address, dropdown, single-choice,
 * multiple-choice, boolean, multiline and media-upload field types.
 */
package com.coder.electricapp.components.form

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.unit.sp
import com.coder.electricapp.ui.theme.white

/**
 * Each member passes a distinct integer key to composableLambdaInstance, which identifies that
 * lambda's group in composition. The returned lambda is cast to a plain function type, which is
 * why every member suppresses the unchecked-cast warning.
 */
internal object ComposableSingletonsDynamicFormComponentKt {
    /**
     * Takes RowScope as its first parameter, so it fits content slots typed as RowScope.() ->
     * Unit, as Material3 Button content is. The scope is ignored and only the white 16sp text is
     * drawn.
     */
    @Suppress("UNCHECKED_CAST")
    internal val reEditButtonLabel: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(
        key = -1746440525,
        tracked = false,
        block = @Composable { _: RowScope ->
            Text(
                "重新编辑",
                fontSize = 16.sp,
                color = white
            )
        }
    ) as (RowScope, Composer, Int) -> Unit

    /**
     * Basic company-details form: one section with six fields with distinct ids. Four are
     * TEXT_INPUT (name, credit code, legal representative and detail address), plus one
     * DATE_PICKER for the founding date and one ADDRESS_PICKER for the registered address. No
     * field passes options or mediaUploadConfig, so those fall back to whatever defaults FormField
     * declares.
     */
    @Suppress("UNCHECKED_CAST")
    internal val basicFormPreview: (Composer, Int) -> Unit = composableLambdaInstance(
        key = 1877123670,
        tracked = false,
        block = @Composable {
            // 基础示例：企业信息表单
            DynamicFormComponent(
                config = FormConfig(
                    title = "基础表单示例",
                    sections = listOf(
                        FormSection(
                            fields = listOf(
                                // 文本输入示例
                                FormField(
                                    id = "companyName",
                                    type = FormFieldType.TEXT_INPUT,
                                    label = "公司名称",
                                    placeholder = "请输入公司名称",
                                ),

                                FormField(
                                    id = "creditCode",
                                    type = FormFieldType.TEXT_INPUT,
                                    label = "统一信用代码",
                                    placeholder = "请输入统一信用代码",
                                ),

                                FormField(
                                    id = "legalPerson",
                                    type = FormFieldType.TEXT_INPUT,
                                    label = "法定代表人",
                                    placeholder = "请输入法定代表人",
                                ),

                                // 日期选择示例
                                FormField(
                                    id = "establishDate",
                                    type = FormFieldType.DATE_PICKER,
                                    label = "成立日期",
                                    placeholder = "请选择"
                                ),

                                // 地址选择示例
                                FormField(
                                    id = "address",
                                    type = FormFieldType.ADDRESS_PICKER,
                                    label = "住所",
                                    placeholder = "请选择"
                                ),

                                FormField(
                                    id = "detailAddress",
                                    type = FormFieldType.TEXT_INPUT,
                                    label = "详细地址",
                                    placeholder = "请填写详细地址"
                                )
                            ),
                        )
                    )
                ),
            )
        }
    ) as (Composer, Int) -> Unit

    /**
     * Choice-type form: a DROPDOWN with eight position options, a SINGLE_CHOICE with three work
     * types and a MULTIPLE_CHOICE with four operation items, each listing its choices in options.
     * The BOOLEAN_CHOICE field passes neither options nor a placeholder and is configured by its
     * label alone. The single-choice and multiple-choice fields also give no placeholder.
     */
    @Suppress("UNCHECKED_CAST")
    internal val choiceFieldsFormPreview: (Composer, Int) -> Unit = composableLambdaInstance(
        key = -2059375977,
        tracked = false,
        block = @Composable {
            // 带选择字段的表单
            DynamicFormComponent(
                config = FormConfig(
                    title = "选择类表单示例",
                    sections = listOf(
                        FormSection(
                            fields = listOf(
                                FormField(
                                    id = "position",
                                    type = FormFieldType.DROPDOWN,
                                    label = "职务",
                                    placeholder = "请选择",
                                    options = listOf("总经理", "副总经理", "财务总监", "技术总监", "运营总监", "项目经理", "部门经理", "其他")
                                ),

                                FormField(
                                    id = "workType",
                                    type = FormFieldType.SINGLE_CHOICE,
                                    label = "工作类型",
                                    options = listOf("全职", "兼职", "实习")
                                ),

                                FormField(
                                    id = "skills",
                                    type = FormFieldType.MULTIPLE_CHOICE,
                                    label = "操作项目",
                                    options = listOf(
                                        "高压电工作",
                                        "低压电工作",
                                        "焊接与热切割作业",
                                        "熔化焊接与热切割作业"
                                    )
                                ),

                                FormField(
                                    id = "hasExperience",
                                    type = FormFieldType.BOOLEAN_CHOICE,
                                    label = "是否有相关经验"
                                )
                            )
                        )
                    )
                )
            )
        }
    ) as (Composer, Int) -> Unit

    /**
     * Media form: a MULTILINE_TEXT_INPUT description followed by a MEDIA_UPLOAD field whose
     * settings sit in MediaUploadConfig rather than options. That config allows up to 9 items with
     * both images and videos enabled. The per-file size limit appears only in the description
     * text; no config parameter shown here sets a size.
     */
    @Suppress("UNCHECKED_CAST")
    internal val mediaUploadFormPreview: (Composer, Int) -> Unit = composableLambdaInstance(
        key = 1026345970,
        tracked = false,
        block = @Composable {
            // 媒体上传表单示例
            DynamicFormComponent(
                config = FormConfig(
                    title = "媒体上传表单示例",
                    sections = listOf(
                        FormSection(
                            fields = listOf(
                                // 基础信息
                                FormField(
                                    id = "description",
                                    type = FormFieldType.MULTILINE_TEXT_INPUT,
                                    label = "问题描述",
                                    placeholder = "请详细描述遇到的问题"
                                ),

                                // 媒体上传字段
                                FormField(
                                    id = "photos",
                                    type = FormFieldType.MEDIA_UPLOAD,
                                    label = "上传图片/视频",
                                    mediaUploadConfig = MediaUploadConfig(
                                        title = "故障拍照片/视频上传",
                                        maxCount = 9,
                                        allowImages = true,
                                        allowVideos = true,
                                        description = "故障图片可以是配电箱、电表开关等，单个文件大小不超过5MB"
                                    )
                                )
                            )
                        )
                    )
                ),
            )
        }
    ) as (Composer, Int) -> Unit
}
