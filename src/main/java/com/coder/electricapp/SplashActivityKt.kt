/*
 * Draws the splash screen as a full-size white box that centres the bg_splash image, plus a themed
 * preview of it. The JvmName annotation fixes the Java class name holding these top-level
 * functions as SplashActivityKt.
 */
@file:JvmName("SplashActivityKt")

package com.coder.electricapp

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.coder.electricapp.ui.theme.ElectricAppTheme
import com.coder.electricapp.ui.theme.white

@Composable
fun SplashScreen() {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(white),
        contentAlignment = Alignment.Center
    ) {
        Image(
            painter = painterResource(id = com.coder.electricapp.R.drawable.bg_splash),
            contentDescription = "Splash Logo",
            modifier = Modifier
                .size(280.dp)
                .padding(16.dp),
            contentScale = ContentScale.Fit
        )
    }
}

/**
 * showBackground draws a plain background behind the preview.
 */
@Preview(showBackground = true)
@Composable
fun SplashScreenPreview() {
    ElectricAppTheme {
        SplashScreen()
    }
}
