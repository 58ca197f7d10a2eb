/*
 * Renders a white rounded card with a fixed title, then either the chosen repair address or a
 * tappable prompt asking the user to pick one, and finally an optional red error line. The caller
 * holds all state: it passes in the current address and error text, and learns of taps through
 * onAddressClick.
 */
package com.coder.electricapp.components.form

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.coder.electricapp.components.selection.FullAddressInfo
import com.coder.electricapp.components.user.AddressItem
import com.coder.electricapp.ui.theme.ElectricAppTheme
import com.coder.electricapp.ui.theme.formLabelGray

/**
 * 故障地址选择器组件
 * 显示用户选择的报修地址或提示选择
 *
 * @param modifier 组件修饰符
 * @param info 完整地址信息，为空时显示提示文本
 * @param errorMessage 错误信息
 * @param onAddressClick 点击地址的回调
 * @param onClear 清除地址的回调
 */
@Composable
fun FaultAddressSelectorComponent(
    modifier: Modifier = Modifier,
    info: FullAddressInfo? = null,
    errorMessage: String? = null,
    onAddressClick: () -> Unit = {},
    onClear: () -> Unit = {}
) {
    val context = LocalContext.current
    
    // The background comes before the padding, so the white rounded fill spans the full width
    // including the 20dp inset, and the content sits inside that inset.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(Color.White, RoundedCornerShape(12.dp))
            .padding(20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 标题行
        Text(
            text = "报修地址",
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium,
            color = formLabelGray,
            modifier = Modifier.padding(bottom = 16.dp)
        )
        
        // A null info shows the prompt instead. There, clickable comes before padding, so the tap
        // area also covers the 16dp vertical padding. For AddressItem, onAddressClick is passed
        // both as the fourth positional argument and as onClick.
        if (info != null) {
            // 使用 AddressItem 组件显示地址信息
            AddressItem(
                info.name,
                info.maskedPhone,
                info.fullAddressWithDetail,
                onAddressClick,
                Modifier.padding(bottom = 16.dp),
                onClick = onAddressClick,
                isDefault = info.isDefault
            )
        } else {
            // 提示文本
            Text(
                text = "请选择报修地址",
                fontSize = 16.sp,
                color = formLabelGray,
                modifier = Modifier
                    .clickable { onAddressClick() }
                    .padding(vertical = 16.dp)
            )
        }
        
        // 错误提示
        if (errorMessage != null) {
            // Whether this line shows depends only on errorMessage being non-null, not on whether
            // an address is chosen. An empty string still adds a row with its 8dp top padding.
            Text(
                text = errorMessage,
                fontSize = 12.sp,
                color = Color.Red,
                modifier = Modifier.padding(top = 8.dp)
            )
        }
    }
}

/**
 * This preview shows only the unselected state, because it passes no info and no error, so the
 * prompt text appears.
 */
@Preview
@Composable
fun FaultAddressSelectorComponentPreview() {
    // The theme wrapper lets the preview render with the app's theme, as it would in the app.
    ElectricAppTheme {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp)
        ) {
            // 未选择地址时显示提示文本
            FaultAddressSelectorComponent(
                modifier = Modifier.padding(bottom = 16.dp)
            )
        }
    }
}
