/*
 * Builds the identity-verification form description and hands it to DynamicFormComponent, so this
 * screen draws no widgets of its own. KycScreen forwards its inputs to createKycFormConfig, which
 * makes three choices from them. It decides whether the form is locked, which title and button
 * text match the review status, and which saved values fill the fields. When a KYC record exists
 * and re-edit mode is off, every field becomes read-only, the submit button is hidden and
 * submission does nothing.
 */
package com.coder.electricapp.activity

import android.util.Log
import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.coder.electricapp.api.model.KycDetail
import com.coder.electricapp.api.model.UserProfileResponse
import com.coder.electricapp.components.form.DynamicFormComponent
import com.coder.electricapp.components.form.FormConfig
import com.coder.electricapp.components.form.FormField
import com.coder.electricapp.components.form.FormFieldType
import com.coder.electricapp.components.form.FormSection
import com.coder.electricapp.components.form.MediaUploadConfig
import com.coder.electricapp.ui.theme.ElectricAppTheme

/**
 * Stateless entry point: callers own the KYC record, profile, loading flag and re-edit flag, and
 * each change in them rebuilds the form config.
 */
@Composable
fun KycScreen(
    onBack: () -> Unit = {},
    onSubmit: (Map<String, Any>) -> Unit = {},
    kycDetail: KycDetail? = null, // 已提交的 KYC 信息
    userProfile: UserProfileResponse? = null, // 用户资料（含审核状态）
    isLoading: Boolean = false, // 加载状态
    isReEditMode: Boolean = false, // 重新编辑模式
    onReEditClick: () -> Unit = {} // 重新编辑点击回调
) {
    val config = createKycFormConfig(
        onSubmit,
        kycDetail = kycDetail,
        userProfile = userProfile,
        isLoading = isLoading,
        isReEditMode = isReEditMode,
        onReEditClick = onReEditClick
    )
    // onBack goes straight to the form component; this screen adds no back handling of its own.
    DynamicFormComponent(config, onBack)
}

/**
 * KYC 完全动态表单预览
 */
@Preview(showBackground = true)
@Composable
fun KycActivityPreview() {
    // With all defaults, kycDetail is null, so the preview shows the editable, empty form with the
    // "提交认证" button.
    ElectricAppTheme {
        // 预览使用动态表单配置
        KycScreen()
    }
}

/**
 * KYC 表单配置
 */
private fun createKycFormConfig(
    onSubmit: (Map<String, Any>) -> Unit,
    kycDetail: KycDetail? = null, // 已提交的 KYC 信息
    userProfile: UserProfileResponse? = null, // 用户资料（含审核状态）
    isLoading: Boolean = false, // 加载状态
    isReEditMode: Boolean = false, // 重新编辑模式
    onReEditClick: () -> Unit = {} // 重新编辑点击回调
): FormConfig {
    // 当不在重新编辑模式且已提交KYC时，表单应该锁定
    val isReadOnly = kycDetail != null && !isReEditMode
    // 根据状态决定表单是否可交互和显示的标题
    val shouldBeInteractive = !isReadOnly
    
    // 根据用户状态设置不同的标题和按钮文本
    val (formTitle, submitButtonText) = when {
        // Branch order matters: re-edit mode is tested before the review status, so a rejected
        // user (kycStatus -1) who taps re-edit gets "重新申请" rather than the rejected texts.
        isReEditMode -> Pair("", "重新申请") // 重新编辑模式
        userProfile?.kycStatus == 1 -> Pair("审核成功", "已通过审核")
        userProfile?.kycStatus == 0 -> Pair("审核中", "审核中...")
        userProfile?.kycStatus == -1 -> Pair("审核拒绝", "审核被拒绝")
        else -> Pair("", "提交认证") // 默认状态（未提交）
    }
    
    // 如果有保存的数据，使用它来初始化表单，否则使用空映射
    val initialData = if (kycDetail != null) {
        // These reads dereference kycDetail.images, so they run only inside the non-null branch.
        Log.d("KycActivity", "创建初始数据:")
        Log.d("KycActivity", "- 正面图片ID: ${kycDetail.images.idFrontImage.id}")
        Log.d("KycActivity", "- 正面图片URL: ${kycDetail.images.idFrontImage.path}")
        Log.d("KycActivity", "- 反面图片ID: ${kycDetail.images.idBackImage.id}")
        Log.d("KycActivity", "- 反面图片URL: ${kycDetail.images.idBackImage.path}")
        
        // Keys match the field ids declared below, so each value lands in its field. Image fields
        // get the uploaded file id, and each image path travels beside it under "_" + field id +
        // "Source".
        mapOf(
            "id_card_name" to kycDetail.idCardName,
            "id_card_number" to kycDetail.idCardNumber,
            "id_front_image" to kycDetail.images.idFrontImage.id,
            "id_back_image" to kycDetail.images.idBackImage.id,
            // 不要清除或覆盖 path，确保路径保留
            "_id_front_imageSource" to kycDetail.images.idFrontImage.path,
            "_id_back_imageSource" to kycDetail.images.idBackImage.path
        )
    } else {
        // 空的初始数据，表示用户还没有填写过KYC信息
        emptyMap()
    }

    // 获取拒绝原因
    val rejectionReason = if (userProfile?.kycStatus == -1 && !isReEditMode) {
        // Same condition as showReEditButton below; keep both in step so the reason shows only with the
        // rejected state.
        kycDetail?.remark
    } else {
        // Also null for a rejected user in re-edit mode, so the reason is hidden once editing
        // starts.
        null
    }
    
    // isReadOnly drives each field's isEditable, the image descriptions, the submit button's
    // visibility and the no-op onSubmit. For example, with kycDetail present, kycStatus 0 and
    // re-edit off, the title is "身份认证 - 审核中" and no field accepts input.
    return FormConfig(
    title = if (isReadOnly) "身份认证 - $formTitle" else "身份认证",
    sections = listOf(
        FormSection(
            fields = listOf(
                FormField(
                    id = "id_card_name",
                    type = FormFieldType.TEXT_INPUT,
                    label = "真实姓名",
                    placeholder = "请输入真实姓名",
                    isEditable = !isReadOnly
                ),
                FormField(
                    id = "id_card_number",
                    type = FormFieldType.TEXT_INPUT,
                    label = "身份证号码",
                    placeholder = "请输入身份证号码",
                    isEditable = !isReadOnly
                )
            )
        ),
        FormSection(
            fields = listOf(
                FormField(
                    id = "id_front_image",
                    type = FormFieldType.MEDIA_UPLOAD,
                    label = "身份证正面",
                    isEditable = !isReadOnly,
                    mediaUploadConfig = MediaUploadConfig(
                        title = "上传身份证正面",
                        maxCount = 1,
                        allowImages = true,
                        allowVideos = false,
                        maxFileSize = 10 * 1024 * 1024, // 10MB
                        description = if (isReadOnly) "身份证正面照片" else "请上传清晰的身份证正面照片，支持JPG、PNG格式，单个文件大小不超过10MB"
                    )
                ),
                FormField(
                    id = "id_back_image",
                    type = FormFieldType.MEDIA_UPLOAD,
                    label = "身份证反面",
                    isEditable = !isReadOnly,
                    mediaUploadConfig = MediaUploadConfig(
                        title = "上传身份证反面",
                        maxCount = 1,
                        allowImages = true,
                        allowVideos = false,
                        maxFileSize = 10 * 1024 * 1024, // 10MB
                        description = if (isReadOnly) "身份证反面照片" else "请上传清晰的身份证反面照片，支持JPG、PNG格式，单个文件大小不超过10MB"
                    )
                )
            )
        )
    ),
    submitButtonText = submitButtonText,
    showSubmitButton = shouldBeInteractive, // 只在不是锁定状态时才可提交
    onSubmit = if (shouldBeInteractive) {
        { formData -> onSubmit(formData) }
    } else {
        { _ -> }
    },
    initialData = initialData,
    onFieldChange = { fieldId, value ->
        // 记录字段变更
        Log.d("KycActivity", "字段变更: $fieldId")
    },
    rejectReason = rejectionReason, // 显示拒绝原因
    showReEditButton = userProfile?.kycStatus == -1 && !isReEditMode, // 是否显示拒绝状态（非重新编辑模式）
    onReEditClick = onReEditClick // 重新编辑点击回调
)
}
