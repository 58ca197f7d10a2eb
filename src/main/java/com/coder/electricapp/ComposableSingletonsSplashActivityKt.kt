package com.coder.electricapp

import androidx.compose.runtime.Composable
import com.coder.electricapp.ui.theme.ElectricAppTheme

internal object ComposableSingletonsSplashActivityKt {
    // Composable lambdas shared by the splash screen and its theme wrapper
    val lambda1955685530: @Composable () -> Unit = {
            SplashScreen()
        }
    /**
     * Wraps the SplashScreen lambda above in ElectricAppTheme, relying on it being declared first.
     */
    val lambda_111891570: @Composable () -> Unit = {
            ElectricAppTheme {
                lambda1955685530.invoke()
            }
        }
    val lambda643715937: @Composable () -> Unit = {
            SplashScreen()
        }
}
