/*
 * Holds the composable lambdas for the personal center screen: one forwards to
 * PersonalCenterContentPreview, the other fills a scaffold body from its inner padding. The body
 * is a vertically scrolling column holding a top bar, an empty padded box, a banner, an account
 * card and a hot service list, separated by spacers. Because padding is applied before
 * verticalScroll, the scaffold insets stay outside the scrolling area.
 */
package com.coder.electricapp.activity

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.coder.electricapp.R
import com.coder.electricapp.components.navigation.ActionButton
import com.coder.electricapp.components.navigation.Badge
import com.coder.electricapp.components.navigation.TopNavigationBar
import com.coder.electricapp.components.user.AccountCard
import com.coder.electricapp.components.user.ElectricianBanner
import com.coder.electricapp.components.user.HotServiceList

/**
 * Each lambda is a val on an object, so it is created once and the same instance is reused.
 */
object `ComposableSingletons$PersonalCenterActivityKt` {
    // Preview entry for the personal center screen
    internal val personalCenterContentPreview: @Composable () -> Unit = {
        PersonalCenterContentPreview()
    }

    // Scaffold content of the personal center screen
    internal val personalCenterScaffoldContent: @Composable (PaddingValues) -> Unit = { innerPadding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(innerPadding).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Only the second action button carries a badge.
            val actions = listOf(
                ActionButton(iconResId = R.drawable.ic_settings, contentDescription = "设置", onClick = {}),
                ActionButton(
                    iconResId = R.drawable.ic_top_service,
                    contentDescription = "消息",
                    badge = Badge(3),
                    onClick = {}
                )
            )
            TopNavigationBar(title = "个人中心", onBackClick = {}, actions = actions)
            // With no content, the box's height is just its vertical padding, 24 + 24 = 48dp.
            Box(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 24.dp),
                contentAlignment = Alignment.TopStart,
                propagateMinConstraints = false
            ) {
            }
            ElectricianBanner {}
            // Spacers of 16dp separate the banner, the account card and the list.
            Spacer(Modifier.height(16.dp))
            AccountCard {}
            Spacer(Modifier.height(16.dp))
            // Arguments are matched by position, so a reordered signature would silently swap the
            // handlers.
            HotServiceList(Modifier, {}, {}, {}, {}, {})
            // Trailing space below the list, reachable by scrolling.
            Spacer(Modifier.height(32.dp))
        }
    }
}
