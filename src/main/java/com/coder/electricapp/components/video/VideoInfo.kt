/*
 * Draws the caption overlay for a video: a full-width box shaded from transparent to 70% black,
 * holding the creator's handle and an optional title in a column with 8 dp gaps. Tapping the
 * handle row calls onClick. The preview pins this overlay to the bottom-left of a dark gray,
 * full-size box inside the app theme.
 */
package com.coder.electricapp.components.video

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.coder.electricapp.R
import com.coder.electricapp.ui.theme.ElectricAppTheme

@Composable
fun VideoInfo(
    modifier: Modifier = Modifier,
    authorInfo: AuthorInfo,
    title: String,
    description: String,
    musicInfo: MusicInfo? = null,
    onClick: () -> Unit = {},
    onMusicClick: () -> Unit = {}
) {
    // The gradient runs top to bottom, so text near the lower edge sits on the darkest shade.
    // Padding comes after background, so the shading also fills the 16 dp inset.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .background(
                brush = Brush.verticalGradient(
                    colors = listOf(
                        Color.Transparent,
                        Color.Black.copy(alpha = 0.7f)
                    )
                )
            )
            .padding(16.dp)
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {

            // Only this row takes taps, so tapping the title does not call onClick.
            Row(
                modifier = Modifier.clickable { onClick() },
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The handle is shown with an @ prefix; for example, username "demo_creator"
                // renders as "@demo_creator".
                Text(
                    text = "@${authorInfo.username}",
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
            }

            // isBlank catches empty and whitespace-only titles. Since spacedBy only puts space
            // between children that are present, a skipped title adds no empty line and no 8 dp
            // gap.
            if (!title.isBlank() ) {
                // A long title stops at two lines and ends with an ellipsis.
                Text(
                    text = title,
                    color = Color.White,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Medium,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2
                )
            }
        }
    }
}

@Preview(showBackground = true)
@Composable
fun VideoInfoPreview() {
    ElectricAppTheme {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.DarkGray)
        ) {
            // align(BottomStart) comes from the enclosing Box's scope and places the overlay where
            // it would sit over a playing video.
            VideoInfo(
                modifier = Modifier.align(Alignment.BottomStart),
                authorInfo = AuthorInfo(
                    id = "1",
                    username = "demo_creator",
                    displayName = "demo_creator",
                    avatarUrl = ""
                ),
                title = "Tech discussions",
                description = "Join us for the latest tech discussions and demos!",
                musicInfo = MusicInfo(
                    id = "1",
                    title = "Electric Tech Beats",
                    artist = "",
                    coverUrl = ""
                )
            )
        }
    }
}
