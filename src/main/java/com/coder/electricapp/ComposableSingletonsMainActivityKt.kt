/*
 * Holds shared composable lambdas for the main screen: one renders MainScreen, one wraps that same
 * lambda in ElectricAppTheme, three render the service, repair and shop tabs, and one renders
 * MainScreen for previews. Each is a val on an object, so all users share one instance.
 */
package com.coder.electricapp

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import com.coder.electricapp.tabs.RepairTab
import com.coder.electricapp.tabs.ServiceTab
import com.coder.electricapp.tabs.ShopTab
import com.coder.electricapp.ui.theme.ElectricAppTheme

internal object ComposableSingletonsMainActivityKt {
    // Composable lambdas shared by the main screen, its tabs and the theme wrapper
    val mainScreenContent: @Composable () -> Unit = {
            MainScreen()
        }
    val themedMainScreenContent: @Composable () -> Unit = {
            ElectricAppTheme {
                // Reuses the unthemed lambda, so both entries render identical content.
                mainScreenContent.invoke()
            }
        }
    /**
     * The AnimatedVisibilityScope receiver lets these serve as animated content, though the scope
     * goes unused inside.
     */
    val serviceTabContent: @Composable AnimatedVisibilityScope.() -> Unit = {
            ServiceTab()
        }
    val repairTabContent: @Composable AnimatedVisibilityScope.() -> Unit = {
            RepairTab()
        }
    val shopTabContent: @Composable AnimatedVisibilityScope.() -> Unit = {
            ShopTab()
        }
    val mainScreenPreview: @Composable () -> Unit = {
            MainScreen()
        }
}
