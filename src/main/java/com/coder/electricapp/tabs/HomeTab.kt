/*
 * Lays out the scrollable home screen: a top bar over a padded column of circuit, repair, meter,
 * protection, light-control and statistics cards. resumeCount is passed to TopBar,
 * CircuitProtection and StatisticsCard as a refresh key. The openWithLogin helper starts
 * LoginActivity instead of the requested screen when TokenManager reports no token.
 */
package com.coder.electricapp.tabs

import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.coder.electricapp.activity.ElectricChargeActivity
import com.coder.electricapp.activity.FaultReportActivity
import com.coder.electricapp.activity.LoginActivity
import com.coder.electricapp.activity.PersonalCenterActivity
import com.coder.electricapp.api.TokenManager
import com.coder.electricapp.components.circuit.CircuitProtection
import com.coder.electricapp.components.circuit.SmartLightControl
import com.coder.electricapp.components.electric.ElectricMeter
import com.coder.electricapp.components.home.CircuitIcons
import com.coder.electricapp.components.home.TopBar
import com.coder.electricapp.components.repair.FaultReportCard
import com.coder.electricapp.components.statistics.StatisticsCard
import com.coder.electricapp.ui.theme.BackgroundGray

/**
 * 首页
 * resumeCount 每次回到主页面时加一，用于刷新头像、线路保护和用电统计
 */
@Composable
fun HomeTab(modifier: Modifier = Modifier, resumeCount: Int = 0) {
    val context = LocalContext.current
    // 需要登录的入口：未登录时先去登录
    val openWithLogin = { target: Class<*> ->
        val loggedIn = TokenManager.getInstance(context).hasToken()
        context.startActivity(Intent(context, if (loggedIn) target else LoginActivity::class.java))
    }
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(BackgroundGray)
            .verticalScroll(rememberScrollState())
    ) {
        // TopBar chooses which callback to call. The logged-in callback opens
        // PersonalCenterActivity and the other opens LoginActivity.
        TopBar(
            refreshKey = resumeCount,
            onLoggedIn = { context.startActivity(Intent(context, PersonalCenterActivity::class.java)) },
            onLoggedOut = { context.startActivity(Intent(context, LoginActivity::class.java)) }
        )
        Column(
            modifier = Modifier.padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            CircuitIcons()
            // Only the fault report and charge entries go through openWithLogin. The login intent
            // carries no target, so after logging in the user must tap the entry again.
            FaultReportCard(onClick = { openWithLogin(FaultReportActivity::class.java) })
            ElectricMeter(onClick = { openWithLogin(ElectricChargeActivity::class.java) })
            CircuitProtection(refreshKey = resumeCount)
            SmartLightControl()
            StatisticsCard(key = resumeCount)
        }
    }
}
