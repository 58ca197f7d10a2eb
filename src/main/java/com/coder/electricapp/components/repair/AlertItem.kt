/*
 * Wraps AlertItemCard for one API alert, passing along the caller's modifier and an empty click
 * handler.
 */
package com.coder.electricapp.components.repair

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.coder.electricapp.api.model.AlertItem

/**
 * 维修页列表中的一条故障报警，以卡片显示，点击不做处理
 */
@Composable
fun AlertItem(alert: AlertItem, modifier: Modifier = Modifier) {
    AlertItemCard(modifier = modifier, alertItem = alert, onClick = { })
}
