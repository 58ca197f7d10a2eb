/*
 * Shows a user avatar row that reflects stored login state. Avatar reads the token flag and user
 * info from TokenManager inside a LaunchedEffect, keeps them in Compose state, and picks the
 * logged-in or logged-out variant. Both variants, and StaticAvatar, hand their text, image and
 * click callback to AvatarContent, which draws a clickable row with a circular image and two text
 * lines.
 */
package com.coder.electricapp.components.user

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.coder.electricapp.R
import com.coder.electricapp.api.TokenManager
import com.coder.electricapp.api.model.UserInfo
import com.coder.electricapp.ui.theme.ElectricAppTheme
import com.coder.electricapp.ui.theme.userNameTextDark
import com.coder.electricapp.ui.theme.welcomeTextGray

@Composable
fun Avatar(
    modifier: Modifier = Modifier,
    refreshKey: Int = 0,
    onClick: () -> Unit = {}
) {
    val context = LocalContext.current
    // Both states start empty, so the first frame always shows the logged-out variant until the
    // effect has run.
    var userInfo by remember { mutableStateOf<UserInfo?>(null) }
    var isLoggedIn by remember { mutableStateOf(false) }

    // 每次 refreshKey 变化时重新读取登录状态
    LaunchedEffect(refreshKey) {
        // The effect runs again only when refreshKey changes, so a caller must pass a new value to
        // make the avatar re-read stored state; passing the same value does nothing.
        val tokenManager = TokenManager.getInstance(context)
        isLoggedIn = tokenManager.hasToken()
        userInfo = tokenManager.getUserInfo()
    }

    // Both checks must pass: a token without stored user info, or user info without a token, still
    // shows the logged-out view. The !! below depends on this check, because a delegated var
    // cannot be smart-cast.
    if (isLoggedIn && userInfo != null) {
        LoggedInAvatar(
            info = userInfo!!,
            modifier = modifier,
            onClick = onClick
        )
    } else {
        LoggedOutAvatar(
            modifier = modifier,
            onClick = onClick
        )
    }
}

/**
 * 已登录用户的头像展示
 */
@Composable
private fun LoggedInAvatar(
    info: UserInfo,
    modifier: Modifier = Modifier,
    onClick: () -> Unit = {}
) {
    // 显示手机号后4位或用户ID
    val userName = remember(info.internationalNumber) {
        // For example, "+8613800001234" becomes "用户1234", while a number of fewer than 4
        // characters such as "12" falls back to the id.
        if (info.internationalNumber.length >= 4) {
            "用户${info.internationalNumber.takeLast(4)}"
        } else {
            "用户${info.id}"
        }
    }
    // The greeting and image are fixed for the logged-in state, and only the name varies.
    AvatarContent(userName, modifier, "欢迎回来",R.drawable.ic_user_avatar, onClick)
}

/**
 * 未登录用户的头像展示
 */
@Composable
private fun LoggedOutAvatar(
    modifier: Modifier = Modifier,
    onClick: () -> Unit = {}
) {
    // The same onClick is passed in both states, so the caller decides what a tap does depending
    // on login state.
    AvatarContent("点击登录", modifier, "未登录",R.drawable.ic_worker, onClick)
}

/**
 * 头像内容展示
 */
@Composable
private fun AvatarContent(
    userName: String,
    modifier: Modifier = Modifier,
    greeting: String = "Welcome come",
    avatarRes: Int = R.drawable.ic_user_avatar,
    onClick: () -> Unit = {}
) {
    // clickable is applied to the caller's modifier, so the image and both texts form a single tap
    // target.
    Row(
        modifier = modifier.clickable { onClick() },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        //用户头像
        Image(
            painter = painterResource(avatarRes),
            contentDescription = "用户头像",
            modifier = Modifier
                .size(50.dp)
                .clip(CircleShape)
        )
        //间隔
        Spacer(modifier = Modifier.width(16.dp))
        //欢迎您+用户名
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The smaller gray greeting sits above the larger, darker name.
            Text(
                text = greeting,
                color = welcomeTextGray,
                fontSize = 12.sp,
            )
            Text(
                text = userName,
                color = userNameTextDark,
                fontSize = 18.sp,
                fontWeight = FontWeight.Medium
            )
        }
    }
}

/**
 * 静态头像
 */
@Composable
fun StaticAvatar(
    userName: String,
    modifier: Modifier = Modifier,
    greeting: String = "Welcome come",
    avatarRes: Int = R.drawable.ic_user_avatar,
    onClick: () -> Unit = {}
) {
    // Skips TokenManager entirely, so the displayed text never follows login state.
    AvatarContent(userName, modifier, greeting, avatarRes, onClick)
}

@Preview(
    name = "头像预览",
    showBackground = true,
    showSystemUi = false
)
@Composable
fun AvatarPreview() {
    ElectricAppTheme() {
        // Uses the default arguments, so the LaunchedEffect still queries TokenManager with the
        // preview's context.
        Avatar()
    }
}
