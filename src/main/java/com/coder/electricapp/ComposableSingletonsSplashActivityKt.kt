package com.coder.electricapp

import androidx.compose.runtime.Composable
import com.coder.electricapp.ui.theme.ElectricAppTheme

internal object ComposableSingletonsSplashActivityKt {
    // Composable lambdas shared by the splash screen and its theme wrapper
    val splashScreenContent: @Composable () -> Unit = {
            SplashScreen()
        }
    /**
     * Wraps the SplashScreen lambda above in ElectricAppTheme, relying on it being declared first.
     */
    val themedSplashScreenContent: @Composable () -> Unit = {
            ElectricAppTheme {
                splashScreenContent.invoke()
            }
        }
    val splashScreenPreview: @Composable () -> Unit = {
            SplashScreen()
        }
}
