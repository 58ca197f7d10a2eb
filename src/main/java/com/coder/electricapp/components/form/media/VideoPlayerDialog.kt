/*
 * Plays a Uri inline in a platform VideoView with a MediaController, and offers a button that
 * hands the same Uri to an external player through an ACTION_VIEW intent. The view is rebuilt when
 * the Uri changes and stopped when it leaves composition.
 */
package com.coder.electricapp.components.form.media

import android.content.Intent
import android.net.Uri
import android.widget.MediaController
import android.widget.Toast
import android.widget.VideoView
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.coder.electricapp.ui.theme.GreenPrimary

/**
 * 视频播放：系统 VideoView 播放（带播放控制条），下方可改用系统播放器打开
 */
@Composable
fun VideoPlayerView(
    uri: Uri,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // Keyed on uri, so a new Uri builds a fresh view; the effect keyed on the old view then stops
    // it.
    val videoView = remember(uri) {
        VideoView(context).apply {
            // The controller is anchored to the VideoView, so its bar appears over the video.
            setMediaController(MediaController(context).also { it.setAnchorView(this) })
            setVideoURI(uri)
            // Playback starts on its own once the video is prepared.
            setOnPreparedListener { start() }
        }
    }
    DisposableEffect(videoView) {
        onDispose { videoView.stopPlayback() }
    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        AndroidView(
            factory = { videoView },
            modifier = Modifier
                .fillMaxWidth()
                .height(240.dp)
        )
        Spacer(modifier = Modifier.height(12.dp))
        Button(
            onClick = {
                val intent = Intent(Intent.ACTION_VIEW)
                    .setDataAndType(uri, "video/*")
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                try {
                    // The read-grant flag lets the receiving app open a content Uri; when no
                    // activity handles the intent, the exception is caught and a toast is shown.
                    context.startActivity(intent)
                } catch (e: Exception) {
                    Toast.makeText(context, "没有可用的视频播放器", Toast.LENGTH_SHORT).show()
                }
            },
            shape = RoundedCornerShape(6.dp),
            colors = ButtonDefaults.buttonColors(containerColor = GreenPrimary),
            content = ComposableSingletonsVideoPlayerDialogKt.openInSystemPlayerButtonLabel
        )
    }
}
