/*
 * Requests a verification code for a phone number and, on success, tries to auto-fill it: the
 * response is converted to SendVerificationCodeResponse, cleaned to at most six digits and passed
 * to onVerificationCodeReceived. On error, only a failure toast with the message is shown and
 * onNextStep is not called.
 */
package com.coder.electricapp.activity

import android.content.Context
import android.util.Log
import android.widget.Toast
import com.coder.electricapp.api.ApiResult
import com.coder.electricapp.api.model.SendVerificationCodeResponse
import com.coder.electricapp.api.repository.UserLoginCodeRepository
import com.google.gson.Gson

suspend fun sendVerificationCodeAndFill(
    context: Context,
    phoneNumber: String,
    onVerificationCodeReceived: (String) -> Unit,
    onNextStep: () -> Unit
) {
    when (val result =
        UserLoginCodeRepository.getInstance(context).sendVerificationCode(phoneNumber)) {
        is ApiResult.Success -> {
            result.data?.let { data ->
                try {
                    // 解析响应数据，获取自动填充的验证码
                    val gson = Gson()
                    // Serializing and then deserializing turns the untyped data into the typed
                    // response class.
                    val jsonString = gson.toJson(data)
                    val response = gson.fromJson(
                        jsonString,
                        SendVerificationCodeResponse::class.java
                    )
                    // 清理验证码：去掉.0，只保留数字
                    val rawCode = response.code
                    // For example, "123456.0" becomes "123456"; a longer run of digits keeps only
                    // its first six.
                    val cleanedCode = rawCode
                        .replace(".0", "")
                        .filter { it.isDigit() }
                        .take(6) // 最多6位验证码
                    // Only the length is logged, so the code itself stays out of the log.
                    Log.d("AutoFill", "验证码已清理，长度: ${cleanedCode.length}")

                    //填充验证码
                    onVerificationCodeReceived(cleanedCode)
                } catch (e: Exception) {
                    // 自动填充失败时忽略，用户可手动输入
                }
            }
            // This runs even when data was null or auto-fill threw, because the send itself
            // succeeded.
            Toast.makeText(context, "验证码发送成功", Toast.LENGTH_SHORT).show()
            onNextStep()
        }

        is ApiResult.Error -> {
            Toast.makeText(context, "验证码发送失败: ${result.message}", Toast.LENGTH_SHORT)
                .show()
        }

    }
}
