/*
 * Submits a phone number and numeric code to quick login, toasting the result and calling
 * onNextStep only on success. A code that is not a valid Int, such as empty or non-digit text,
 * only shows a format-error toast.
 */
package com.coder.electricapp.activity

import android.content.Context
import android.widget.Toast
import com.coder.electricapp.api.ApiResult
import com.coder.electricapp.api.repository.UserLoginCodeRepository

suspend fun verifyQuickLogin(
    verificationCode: String,
    context: Context,
    phoneNumber: String,
    onNextStep: () -> Unit
) {
    try {
        // Leading zeros are dropped here, so "012345" is sent as 12345.
        val verifyCodeInt = verificationCode.toInt()
        when (val result =
            UserLoginCodeRepository.getInstance(context)
                .quickLogin(phoneNumber, verifyCodeInt)) {
            is ApiResult.Success -> {
                Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show()
                onNextStep()
            }

            is ApiResult.Error -> {
                Toast.makeText(context, "登录失败: ${result.message}", Toast.LENGTH_SHORT)
                    .show()
            }
        }
    } catch (e: NumberFormatException) {
        Toast.makeText(context, "验证码格式错误", Toast.LENGTH_SHORT).show()
    }
}
