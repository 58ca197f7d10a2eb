/*
 * Renders the message screen for Compose previews, using a fixed list of notification types
 * instead of loaded data. Both preview functions wrap the same MessageContentWithMockData call in
 * the app theme and pass no-op callbacks. That function keeps the selected tab index in remembered
 * state and derives the tab labels from the mock types. The tab selector then builds one
 * MessageList per page, passing that page's type key and name.
 */
package com.coder.electricapp.activity

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.foundation.layout.Spacer
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.coder.electricapp.R
import com.coder.electricapp.api.model.NotificationType
import com.coder.electricapp.components.message.MessageList
import com.coder.electricapp.components.navigation.ActionButton
import com.coder.electricapp.components.navigation.TopNavigationBar
import com.coder.electricapp.components.tab.PeriodTabSelector
import com.coder.electricapp.components.tab.TabSelectorMode
import com.coder.electricapp.ui.theme.ElectricAppTheme

@Preview(showBackground = true)
@Composable
fun MessageActivityPreview() {
    ElectricAppTheme {
        MessageContentWithMockData(
            onBack = {},
            onClearAll = {}
        )
    }
}

@Composable
fun MessageActivityWithDataPreview() {
    ElectricAppTheme {
        MessageContentWithMockData(
            onBack = {},
            onClearAll = {}
        )
    }
}

@Composable
internal fun MessageContentWithMockData(
    onBack: () -> Unit,
    onClearAll: () -> Unit
) {
    // Starts at index 0, the ALL type; onTabSelected writes each new index back, which recomposes
    // the selector with that tab selected.
    val selectedTab = remember { mutableIntStateOf(0) }
    val mockTypes = listOf(
        NotificationType("ALL", "全部"),
        NotificationType("KYC", "实名认证"),
        NotificationType("COMPANY_APPLY", "企业认证"),
        NotificationType("EC_APPLY", "电工认证")
    )
    // Labels keep the order of mockTypes, so a tab or page index also indexes mockTypes; for
    // example, page 2 maps to COMPANY_APPLY.
    val tabNames = mockTypes.map { it.name }

    Scaffold { innerPadding ->
        Column(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
            // The single action sends its click to onClearAll, and back goes to onBack.
            TopNavigationBar(
                title = "消息",
                onBackClick = onBack,
                actions = listOf(
                    ActionButton(
                        iconResId = R.drawable.ic_clear,
                        contentDescription = "全部已读",
                        onClick = onClearAll
                    )
                )
            )
            
            Spacer(modifier = Modifier.height(20.dp))
            
            PeriodTabSelector(
                modifier = Modifier.fillMaxSize(),
                list = tabNames,
                selectedTabIndex = selectedTab.intValue,
                mode = TabSelectorMode.SWIPEABLE,
                onTabSelected = { index ->
                    selectedTab.intValue = index
                }
            ) { page ->
                val currentType = if (page < mockTypes.size) mockTypes[page] else NotificationType("ALL", "全部")
                // An index at or past mockTypes.size (4) falls back to a new ALL type, so such a
                // page still gets a valid key. Each page scrolls vertically with its own
                // remembered scroll state.
                MessageList(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(top = 20.dp)
                        .verticalScroll(rememberScrollState()),
                    type = currentType.key,
                    label = currentType.name
                )
            }
        }
    }
}
