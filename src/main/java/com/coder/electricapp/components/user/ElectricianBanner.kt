/*
 * Renders a drawable as a full-width banner image with rounded corners that runs the caller's
 * click action, plus a themed preview; the caller can also pass an outer modifier.
 */
package com.coder.electricapp.components.user

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.coder.electricapp.R
import com.coder.electricapp.ui.theme.ElectricAppTheme

@Composable
fun ElectricianBanner(
    modifier: Modifier = Modifier,
    onClick: () -> Unit = {},
) {
    val painter = painterResource(id = R.drawable.img_enter)

    // The caller's modifier comes first, then padding, clip and clickable, so the click ripple
    // stays inside the inset rounded shape; FillWidth scales the image to the padded width,
    // keeping its aspect ratio.
    Image(
        painter = painter,
        contentDescription = "成为电工，立即注册，接单赚钱",
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp)
            .clip(RoundedCornerShape(12.dp))
            .clickable(onClick = onClick),
        contentScale = ContentScale.FillWidth
    )
}

@Composable
@Preview
fun ElectricianBannerPreview() {
    // Uses the default no-op onClick, so the preview banner does nothing when tapped.
    ElectricAppTheme {
        ElectricianBanner()
    }
}
