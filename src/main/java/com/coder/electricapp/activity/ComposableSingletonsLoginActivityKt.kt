/*
 * Holds reusable composable lambdas for the login flow as properties of one object: a button
 * label, a text-field decoration that hides the editable field, and previews of the login screens.
 * Each preview passes no-op callbacks and empty phone and code strings, so the screens render in
 * their starting state with nothing wired up.
 */
package com.coder.electricapp.activity

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

object ComposableSingletonsLoginActivityKt {
    /**
     * The RowScope receiver lets this lambda be passed directly as the content of a row-based
     * slot, such as a Material button's content.
     */
    internal val useOtherPhoneNumberButtonLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "使用其他手机号",
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium,
            color = Color.Black
        )
    }

    /**
     * The inner field is still composed and keeps its input handling, but alpha 0 makes it
     * invisible; fillMaxSize stretches the transparent box over all the space the caller gives.
     */
    internal val hiddenCodeFieldDecorationBox: @Composable (@Composable () -> Unit) -> Unit = { innerTextField ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Transparent)
        ) {
            // 内部输入框完全透明
            Box(modifier = Modifier.alpha(0f)) {
                innerTextField()
            }
        }
    }

    internal val loginScreenPreview: @Composable () -> Unit = {
        // 使用空的回调函数
        LoginScreen({})
    }

    internal val oneKeyLoginContentPreview: @Composable () -> Unit = {
        // 使用空的回调函数
        OneKeyLoginContentScrollable(
            onLoginClick = {},
            onPhoneLoginClick = {}
        )
    }

    internal val phoneInputContentPreview: @Composable () -> Unit = {
        // 使用空的回调函数
        PhoneInputContentScrollable(
            phoneNumber = "",
            onPhoneNumberChange = {},
            onNextClick = {},
            onBackClick = {}
        )
    }

    internal val verificationCodeContentPreview: @Composable () -> Unit = {
        // 使用空的回调函数
        VerificationCodeContentScrollable(
            phoneNumber = "",
            verificationCode = "",
            onVerificationCodeChange = {},
            onLoginClick = {}
        )
    }
}
