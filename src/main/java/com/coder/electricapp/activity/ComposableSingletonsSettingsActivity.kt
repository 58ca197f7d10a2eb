/*
 * Holds one stored composable that draws SettingsContent with empty back, KYC and logout handlers,
 * so nothing happens on tap.
 */
package com.coder.electricapp.activity

import androidx.compose.runtime.Composable

/** SettingsActivity 复用的无捕获 Composable lambda。 */
internal object `ComposableSingletons$SettingsActivityKt` {
    internal val settingsContentPreview: @Composable () -> Unit = {
        SettingsContent(
            onBackClick = { },
            onKycClick = { },
            onLogoutClick = { })
    }
}
