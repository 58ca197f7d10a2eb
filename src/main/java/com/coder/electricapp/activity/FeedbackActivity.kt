/*
 * Shows a feedback form screen and sends the typed text and uploaded image IDs through the
 * feedback repository. All screen state lives in remembered values inside FeedbackContent. The
 * submit button launches a coroutine that calls submitFeedback. Success opens a dialog, while an
 * error result or a thrown exception fills the message shown in the content card. Closing the
 * dialog either way calls onBackClick, which finishes the activity.
 */
package com.coder.electricapp.activity

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.coder.electricapp.api.ApiResult
import com.coder.electricapp.api.repository.UserFeedbackRepository
import com.coder.electricapp.components.dialog.ApplicationSuccessDialog
import com.coder.electricapp.components.navigation.TopNavigationBar
import com.coder.electricapp.ui.theme.ElectricAppTheme
import com.coder.electricapp.ui.theme.formBackgroundGray
import kotlinx.coroutines.launch

class FeedbackActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            ElectricAppTheme {
                // onBackClick is finish(), so the back arrow and both dialog actions close this
                // activity.
                FeedbackContent(
                    onBackClick = {
                        finish()
                    }
                )
            }
        }
    }

    @Composable
    internal fun FeedbackContent(
        onBackClick: () -> Unit
    ) {
        val context = LocalContext.current
        val scope = rememberCoroutineScope()
        
        // These values use remember, so they survive recomposition but are reset when the activity
        // is recreated.
        var feedbackContent by remember { mutableStateOf("") }
        var isSubmitting by remember { mutableStateOf(false) }
        // Replaced as a whole by the card's onUploadSuccess callback and empty until an upload
        // reports IDs.
        var uploadedImageIds by remember { mutableStateOf<List<String>>(emptyList()) }
        var showSuccessDialog by remember { mutableStateOf(false) }
        // Null means no error. It is cleared at the start of each submit attempt.
        var submitError by remember { mutableStateOf<String?>(null) }
        
        // Wrapped in remember so getInstance runs once for this composition rather than on every
        // recomposition.
        val feedbackRepository = remember { UserFeedbackRepository.getInstance(context) }

        Scaffold(
            modifier = Modifier.background(formBackgroundGray),
            bottomBar = {
                SubmitButton(
                    canSubmit = feedbackContent.isNotBlank() && !isSubmitting,
                    isSubmitting = isSubmitting,
                    onSubmit = {
                        scope.launch {
                            // Setting this before the request makes canSubmit false, which
                            // disables the button and blocks a second tap while a request is in
                            // flight.
                            isSubmitting = true
                            // Clears the previous attempt's message so an old error does not stay
                            // visible during a retry.
                            submitError = null
                            
                            try {
                                // The lambda reads the state when it runs, so the text and image
                                // IDs current at the tap are the ones sent.
                                val result = feedbackRepository.submitFeedback(
                                    content = feedbackContent,
                                    imageIds = uploadedImageIds
                                )
                                
                                when (result) {
                                    is ApiResult.Success -> {
                                        showSuccessDialog = true
                                    }
                                    is ApiResult.Error -> {
                                        // The repository's message reaches the user through the
                                        // errorMessage of FeedbackContentCard.
                                        submitError = result.message
                                    }
                                }
                            } catch (e: Exception) {
                                // A thrown exception ends up in the same error field as an Error
                                // result, with a fixed prefix.
                                submitError = "提交失败：" + e.message
                            } finally {
                                // Runs after success, error or exception, so the button becomes
                                // usable again in every case.
                                isSubmitting = false
                            }
                        }
                    }
                )
            }
        ) { paddingValues ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(formBackgroundGray)
                    .padding(paddingValues)
                    .verticalScroll(rememberScrollState())
            ) {
                // The top bar sits inside the scrolling column, so it scrolls away with the form
                // instead of staying pinned.
                TopNavigationBar(
                    title = "意见反馈",
                    onBackClick = onBackClick
                )

                Spacer(modifier = Modifier.height(24.dp))

                // Editing the text does not clear submitError; the error stays until the next
                // submit attempt resets it.
                FeedbackContentCard(
                    value = feedbackContent,
                    onValueChange = { feedbackContent = it },
                    onUploadSuccess = { imageIds -> uploadedImageIds = imageIds },
                    errorMessage = submitError
                )

                Spacer(modifier = Modifier.height(32.dp))
            }
        }

        // 成功弹窗
        ApplicationSuccessDialog(
            isVisible = showSuccessDialog,
            onDismiss = {
                showSuccessDialog = false
                onBackClick() // 成功后自动返回
            },
            onViewButtonClick = {
                showSuccessDialog = false
                onBackClick() // 成功后自动返回
            },
            title = "提交成功",
            message = "感谢您的宝贵意见，我们会认真考虑您的建议"
        )
    }
}
