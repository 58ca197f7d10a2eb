/*
 * Draws the tappable 我的账户 row: a full-width rounded card with a balance icon, a title and a right
 * arrow. Every tap goes to the caller's onClick.
 */
package com.coder.electricapp.components.user

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.coder.electricapp.R
import com.coder.electricapp.ui.theme.AccountCardBackground
import com.coder.electricapp.ui.theme.AccountCardBorder
import com.coder.electricapp.ui.theme.AccountCardTextDark

/**
 * 我的账户卡片
 *
 * @param onClick 点击事件
 */
@Composable
fun AccountCard(onClick: () -> Unit) {
    val shape = RoundedCornerShape(12.dp)
    // Modifier order matters here. The first padding sets the gap to the screen edge. Clip comes
    // before background and clickable, so both the fill and the press ripple follow the 12 dp
    // corners. The last padding is the inner space inside the border.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp)
            .clip(shape)
            .background(AccountCardBackground)
            .border(BorderStroke(1.dp, AccountCardBorder), shape)
            .clickable(onClick = onClick)
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Both images have a null content description, so accessibility services read only the
        // title text.
        Image(
            painter = painterResource(id = R.drawable.ic_user_balance),
            contentDescription = null,
            modifier = Modifier.size(32.dp)
        )
        Spacer(modifier = Modifier.width(12.dp))
        // weight(1f) lets the title take all the free width, which pushes the arrow to the far
        // right.
        Text(
            text = "我的账户",
            modifier = Modifier.weight(1f),
            color = AccountCardTextDark,
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium
        )
        Icon(
            painter = painterResource(id = R.drawable.ic_arrow_right),
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = AccountCardTextDark
        )
    }
}
