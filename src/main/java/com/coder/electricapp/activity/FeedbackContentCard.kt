/*
 * Builds the feedback form as stateless Compose pieces: a card with a heading, a multi-line text
 * field, an image uploader and an optional error line, plus a separate bottom submit button. All
 * state lives with the caller, which passes in the text, error message and submit flags, and gets
 * back edits, uploaded file ids and clicks through callbacks. The card and the button never
 * reference each other. The caller has to work out canSubmit and isSubmitting from what the card
 * reports. A preview function is also declared.
 */
package com.coder.electricapp.activity

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.coder.electricapp.components.form.media.MediaUploadComponent
import com.coder.electricapp.ui.theme.ElectricAppTheme
import com.coder.electricapp.ui.theme.feedbackButtonDisabledGray
import com.coder.electricapp.ui.theme.feedbackInputBorderGray
import com.coder.electricapp.ui.theme.formLabelGray
import com.coder.electricapp.ui.theme.greenPrimary
import com.coder.electricapp.ui.theme.textBlack
import com.coder.electricapp.ui.theme.white

/**
 * 反馈内容卡片组件
 */
@Composable
internal fun FeedbackContentCard(
    value: String,
    onValueChange: (String) -> Unit,
    onUploadSuccess: (List<String>) -> Unit,
    errorMessage: String?
) {
    // The caller owns the text and the error message. Image upload failures stay in the upload
    // component and never set errorMessage. Successful uploads hand their file id list straight to
    // onUploadSuccess.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = white),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        // The inner 20dp padding adds to the card's outer 16dp horizontal padding, so content
        // starts 16 + 20 = 36dp from each screen edge.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(20.dp)
        ) {
            // 标题
            Text(
                text = "留下您宝贵的意见或建议",
                fontSize = 18.sp,
                fontWeight = FontWeight.Medium,
                color = textBlack,
                modifier = Modifier.fillMaxWidth()
            )
            
            // 副标题
            Text(
                text = "以便于我们更加优秀",
                fontSize = 14.sp,
                fontWeight = FontWeight.Normal,
                color = formLabelGray,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 4.dp)
            )
            
            // A fixed 24dp gap separates the heading block from the input, and the same gap is
            // repeated below the input.
            Spacer(modifier = Modifier.height(24.dp))
            
            // 文本输入框
            FeedbackTextInput(
                value = value,
                onValueChange = onValueChange,
            )
            
            // The uploader is limited to 3 images, with video off and remote upload on. Only its
            // file id list reaches the caller, through onUploadSuccess.
            Spacer(modifier = Modifier.height(24.dp))
            
            // 图片上传组件
            MediaUploadComponent(
                title = "上传图片（选填）",
                maxCount = 3,
                allowVideo = false,
                enableOssUpload = true,
                description = "最多可上传3张图片，单个文件大小不超过5MB",
                onOssFileIdsChanged = { fileIds -> onUploadSuccess(fileIds) }
            )
            
            // 错误消息
            if (errorMessage != null) {
                // The spacer sits inside the null check, so no gap is left below the uploader when
                // there is no error. Any non-null message, even an empty one, adds the 16dp gap.
                Spacer(modifier = Modifier.height(16.dp))
                Text(
                    text = errorMessage,
                    fontSize = 14.sp,
                    color = Color.Red,
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }
    }
}

/**
 * Passes every edit straight to the caller unchanged. There is no trimming or length limit here,
 * so any validation belongs to the caller.
 */
@Composable
private fun FeedbackTextInput(value: String, onValueChange: (String) -> Unit) {
    // The 120dp height fixes the box size, and maxLines = 5 caps the visible lines, after which
    // the text scrolls inside the field. Five lines at a 20sp line height take 100sp, which fits
    // within 120dp only at default font scale.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier
            .fillMaxWidth()
            .height(120.dp),
        textStyle = TextStyle(
            fontSize = 14.sp,
            lineHeight = 20.sp
        ),
        placeholder = {
            Text(
                text = "请输入您的意见或建议...",
                color = formLabelGray
            )
        },
        shape = RoundedCornerShape(8.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = textBlack,
            unfocusedTextColor = textBlack,
            focusedContainerColor = white,
            unfocusedContainerColor = white,
            focusedBorderColor = greenPrimary,
            unfocusedBorderColor = feedbackInputBorderGray
        ),
        maxLines = 5
    )
}

/**
 * 底部提交按钮组件
 */
@Composable
internal fun SubmitButton(
    canSubmit: Boolean,
    isSubmitting: Boolean = false,
    onSubmit: () -> Unit
) {
    // The white background behind the padding gives the button a white strip of 20dp on every
    // side, separate from whatever sits behind the screen.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(white)
            .padding(horizontal = 20.dp, vertical = 20.dp)
    ) {
        // The button is enabled only when both conditions hold. For example, canSubmit = true with
        // isSubmitting = true gives false, so repeat taps do nothing while a submit is still
        // running.
        val isEnabled = canSubmit && !isSubmitting
        Button(
            onClick = onSubmit,
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp),
            enabled = isEnabled,
            shape = RoundedCornerShape(8.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = greenPrimary,
                disabledContainerColor = feedbackButtonDisabledGray
            )
        ) {
            // The label color is set directly, so it stays white even when the button is disabled
            // over the gray container.
            Text(
                text = if (isSubmitting) "提交中..." else "提交",
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium,
                color = white
            )
        }
    }
}

/**
 * The preview is public and shows only the theme wrapper.
 */
@Preview(showBackground = true)
@Composable
fun FeedbackActivityPreview() {
    // The theme block is empty, so the preview draws neither the card nor the button.
    ElectricAppTheme {
    }
}
