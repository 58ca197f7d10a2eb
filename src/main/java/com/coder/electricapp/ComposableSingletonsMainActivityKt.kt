package com.coder.electricapp

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import com.coder.electricapp.tabs.RepairTab
import com.coder.electricapp.tabs.ServiceTab
import com.coder.electricapp.tabs.ShopTab
import com.coder.electricapp.ui.theme.ElectricAppTheme

internal object ComposableSingletonsMainActivityKt {
    // Composable lambdas shared by the main screen, its tabs and the theme wrapper
    val lambda1997659254: @Composable () -> Unit = {
            MainScreen()
        }
    /**
     * Runs the MainScreen lambda above inside ElectricAppTheme; it is declared after that lambda,
     * so that property is already set when this object is initialised.
     */
    val lambda_1680425622: @Composable () -> Unit = {
            ElectricAppTheme {
                lambda1997659254.invoke()
            }
        }
    /**
     * Tab bodies take AnimatedVisibilityScope as receiver so they can be used directly as
     * AnimatedVisibility content.
     */
    val lambda1100571438: @Composable AnimatedVisibilityScope.() -> Unit = {
            ServiceTab()
        }
    val lambda349022285: @Composable AnimatedVisibilityScope.() -> Unit = {
            RepairTab()
        }
    val lambda_402526868: @Composable AnimatedVisibilityScope.() -> Unit = {
            ShopTab()
        }
    val lambda1466310177: @Composable () -> Unit = {
            MainScreen()
        }
}
