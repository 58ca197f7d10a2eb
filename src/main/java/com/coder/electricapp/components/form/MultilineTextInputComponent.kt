/*
 * A labeled multiline text box for forms that keeps no text of its own: the caller passes value
 * and applies each accepted edit through onValueChange. The label gains an asterisk when
 * isRequired is set, a placeholder shows while value is empty, and a counter reads value length
 * over maxLength. Edits that would exceed maxLength are dropped whole, not cut down.
 */
package com.coder.electricapp.components.form

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.coder.electricapp.ui.theme.ElectricAppTheme
import com.coder.electricapp.ui.theme.faultReportBackgroundGray
import com.coder.electricapp.ui.theme.formLabelGray
import com.coder.electricapp.ui.theme.loginPlaceholderGray
import com.coder.electricapp.ui.theme.textBlack

/**
 * height is taken in dp. Only edits are checked against maxLength, so a longer value passed in is
 * shown as is, with a counter such as 250/200.
 */
@Composable
fun MultilineTextInputComponent(
    modifier: Modifier = Modifier,
    label: String = "备注",
    value: String = "",
    onValueChange: (String) -> Unit = {},
    placeholder: String = "请输入备注信息（选填）",
    maxLength: Int = 200,
    height: Int = 100,
    isRequired: Boolean = false
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(Color.White, RoundedCornerShape(12.dp))
            .padding(20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = androidx.compose.ui.Alignment.Start
    ) {
        // 标签
        Text(
            text = if (isRequired) "$label*" else label,
            modifier = Modifier.padding(bottom = 16.dp),
            color = formLabelGray,
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium
        )
        
        // 多行输入框
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .height(height.dp),
            shape = RoundedCornerShape(8.dp),
            color = faultReportBackgroundGray
        ) {
            // The field and the counter both sit in this padded box, so the counter is drawn over
            // the text area's bottom-right corner.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(12.dp)
            ) {
                BasicTextField(
                    value = value,
                    onValueChange = { newValue ->
                        if (newValue.length <= maxLength) {
                            // With maxLength 200 and 199 characters, pasting 5 gives 204, so the
                            // callback is not called. Because the field shows only the caller's
                            // value, the rejected paste never appears.
                            onValueChange(newValue)
                        }
                    },
                    modifier = Modifier.fillMaxSize(),
                    textStyle = TextStyle(
                        color = textBlack,
                        fontSize = 14.sp,
                        lineHeight = 20.sp
                    ),
                    decorationBox = { innerTextField ->
                        Box(
                            modifier = Modifier.fillMaxSize()
                        ) {
                            // The check uses the caller's value, so the placeholder hides only
                            // once an edit has been accepted.
                            if (value.isEmpty()) {
                                Text(
                                    text = placeholder,
                                    color = loginPlaceholderGray,
                                    fontSize = 14.sp,
                                    lineHeight = 20.sp
                                )
                            }
                            // The editable text appears only through this call. Placing it after
                            // the placeholder draws the cursor and text on top.
                            innerTextField()
                        }
                    }
                )
                
                // 字符计数
                Text(
                    text = "${value.length}/$maxLength",
                    modifier = Modifier.align(androidx.compose.ui.Alignment.BottomEnd),
                    color = loginPlaceholderGray,
                    fontSize = 12.sp
                )
            }
        }
    }
}
/**
 * The preview uses the defaults: an empty value and a no-op callback, so typed text is never kept.
 */
@Preview(showBackground = true)
@Composable
fun MultilineTextInputComponentPreview() {
    ElectricAppTheme {
        MultilineTextInputComponent()
    }
}
