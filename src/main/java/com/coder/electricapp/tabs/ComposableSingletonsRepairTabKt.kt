/*
 * Holds fixed composable lambdas for the repair tab, each built once and reused as the same
 * instance. One draws an alert as a card, two draw a blank full-size box for any page index, and
 * one builds the loading layout: a header over a period selector that fills the rest of the column
 * and takes the second blank-page lambda as its page content.
 */
package com.coder.electricapp.tabs

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.coder.electricapp.api.model.AlertItem
import com.coder.electricapp.components.repair.AlertItemCard
import com.coder.electricapp.components.repair.RepairHeader
import com.coder.electricapp.components.tab.PeriodTabSelector
import com.coder.electricapp.components.tab.TabSelectorMode

internal object ComposableSingletonsRepairTabKt {
    /**
     * Passes the given alert straight to AlertItemCard; the click handler is empty, so taps do
     * nothing.
     */
    internal val alertItemCardContent: @Composable (AlertItem) -> Unit = { alertItem ->
        AlertItemCard(
            alertItem = alertItem,
            onClick = { },
        )
    }

    internal val blankPage: @Composable (Int) -> Unit = { _ ->
        Box(modifier = Modifier.fillMaxSize()) { }
    }

    /**
     * Page content for the loading selector: the page index is ignored, so every page is an empty
     * box filling its page.
     */
    internal val loadingBlankPage: @Composable (Int) -> Unit = { _ ->
        Box(modifier = Modifier.fillMaxSize()) { }
    }

    internal val loadingPlaceholderLayout: @Composable () -> Unit = {
        Column(modifier = Modifier.fillMaxSize()) {
            RepairHeader()
            // Placeholder tab shown while the alert list is loading
            PeriodTabSelector(
                modifier = Modifier.fillMaxWidth().weight(1f).padding(top = 16.dp),
                list = listOf("加载中..."),
                0,
                { },
                mode = TabSelectorMode.SWIPEABLE,
                content = loadingBlankPage,
            )
        }
    }
}
