/*
 * Holds one constant RowScope composable, created once in this object and reused, that shows white
 * 14 sp text and fits a slot such as a Material3 Button's content.
 */
package com.coder.electricapp.components.form.media

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import com.coder.electricapp.ui.theme.white

/**
 * 视频播放对话框中使用的可组合内容
 */
internal object ComposableSingletonsVideoPlayerDialogKt {
  @JvmField
  val openInSystemPlayerButtonLabel: @Composable RowScope.() -> Unit = @Composable {
   Text(
      text = "用系统播放器打开",
      color = white,
      fontSize = 14.sp
    )
  }
}
