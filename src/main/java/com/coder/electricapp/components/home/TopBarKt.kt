/*
 * Builds a header: a column with a top spacer above a padded row that holds an Avatar. A
 * remembered login flag is set from TokenManager in an effect keyed on refreshKey. An avatar click
 * goes to onLoggedIn or onLoggedOut depending on that flag. The same refreshKey is also passed to
 * Avatar, so one change to it triggers both the login check and the avatar refresh.
 */
package com.coder.electricapp.components.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.coder.electricapp.api.TokenManager
import com.coder.electricapp.components.user.Avatar
import com.coder.electricapp.ui.theme.ElectricAppTheme

@Composable
fun TopBar(
    modifier: Modifier = Modifier,
    title: String = "黄岛",
    refreshKey: Int = 0,
    onBack: () -> Unit = {},
    onSearch: () -> Unit = {},
    onLoggedIn: () -> Unit = {},
    onLoggedOut: () -> Unit = {}
) {
    val context = LocalContext.current
    // Starts false, so until the effect has run, a click goes to onLoggedOut even when a token is
    // stored.
    var isLoggedIn by remember { mutableStateOf(false) }

    // 初始化时检查登录状态
    LaunchedEffect(refreshKey) {
        // The token is re-checked only when refreshKey changes; a login or logout that keeps the
        // same refreshKey leaves isLoggedIn stale.
        isLoggedIn = TokenManager.getInstance(context).hasToken()
    }

    Column(
        modifier = modifier.fillMaxWidth()
    ) {
        Spacer(modifier = Modifier.height(16.dp))

        // 标题栏
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the avatar all the row width that is left, since it is the row's
            // only child.
            Avatar(
                modifier = Modifier.weight(1f),
                refreshKey = refreshKey,
                onClick = {
                    if (isLoggedIn) {
                        onLoggedIn()
                    } else {
                        onLoggedOut()
                    }
                }
            )
        }
    }
}

@Preview(showBackground = true)
@Composable
fun TopBarPreview() {
    // Wrapping the bar in the app theme makes the preview use the same colours and type as the
    // running app.
    ElectricAppTheme {
        TopBar(title = "当前位置", refreshKey = 0)
    }
}
