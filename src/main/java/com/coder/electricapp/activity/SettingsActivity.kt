/*
 * Shows a settings screen with a real-name verification entry near the top and a logout button
 * pinned to the bottom. SettingsActivity installs the theme and hands SettingsContent three
 * callbacks. Back finishes the activity, the verification row starts KycActivity, and logout
 * delegates to TokenManager.logoutSmoothly. SettingsContent holds no state of its own. It only
 * lays out rows and forwards taps to whichever callbacks it receives, so the same layout can be
 * driven from elsewhere.
 */
package com.coder.electricapp.activity

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.coder.electricapp.R
import com.coder.electricapp.api.TokenManager
import com.coder.electricapp.components.navigation.TopNavigationBar
import com.coder.electricapp.ui.theme.ElectricAppTheme
import com.coder.electricapp.ui.theme.LogoutButtonRed
import com.coder.electricapp.ui.theme.SettingsItemBackground

class SettingsActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Edge-to-edge lets content draw behind the system bars; the Scaffold inner padding
        // applied to the column below is what keeps the top bar and rows out from under them.
        enableEdgeToEdge()
        setContent {
            ElectricAppTheme {
                // Inside these lambdas `this` is the activity itself, which is why it can serve as
                // the Context for the Intent and for TokenManager.
                SettingsContent(
                    onBackClick = { finish() },
                    onKycClick = { startActivity(Intent(this, KycActivity::class.java)) },
                    onLogoutClick = { TokenManager.getInstance(this).logoutSmoothly(this) }
                )
            }
        }
    }
}

/**
 * 设置内容：实名认证入口和退出登录按钮
 */
@Composable
fun SettingsContent(
    onBackClick: () -> Unit,
    onKycClick: () -> Unit,
    onLogoutClick: () -> Unit
) {
    Scaffold { innerPadding ->
        Column(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
            TopNavigationBar(title = "设置", onBackClick = onBackClick)
            // The 16dp gap separates the top bar from the first settings row.
            Spacer(modifier = Modifier.height(16.dp))
            // 实名认证
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(SettingsItemBackground)
                    .clickable { onKycClick() }
                    .padding(16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Modifier order in this row matters. The 20dp horizontal padding before clip and
                // background acts as an outer margin. The clickable placed after clip keeps the
                // press ripple inside the rounded 8dp shape. The final 16dp padding is inner
                // spacing that stays inside the tappable area.
                Image(
                    painter = painterResource(id = R.drawable.ic_kyc),
                    contentDescription = "实名认证",
                    modifier = Modifier.size(24.dp)
                )
                Spacer(modifier = Modifier.width(12.dp))
                // A weight of 1 lets the label take all leftover width, which pushes the arrow
                // icon to the row's right edge.
                Text(text = "实名认证", modifier = Modifier.weight(1f), fontSize = 16.sp, color = Color.Black)
                // The null content description marks the arrow as decorative, since the label
                // already names the action.
                Icon(
                    painter = painterResource(id = R.drawable.ic_arrow_right),
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = Color.Gray
                )
            }
            // This weighted spacer absorbs all remaining column height, so the logout row below
            // always sits at the bottom of the screen.
            Spacer(modifier = Modifier.weight(1f))
            // 退出登录
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(20.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(SettingsItemBackground)
                    .clickable { onLogoutClick() }
                    .padding(16.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Unlike the row above, this row pads 20dp on every side, leaving a gap above the
                // bottom edge. Its centered arrangement groups the icon and label in the middle.
                Image(
                    painter = painterResource(id = R.drawable.ic_logout),
                    contentDescription = "退出登录",
                    modifier = Modifier.size(20.dp)
                )
                Spacer(modifier = Modifier.width(8.dp))
                Text(text = "退出登录", fontSize = 16.sp, color = LogoutButtonRed)
            }
        }
    }
}
