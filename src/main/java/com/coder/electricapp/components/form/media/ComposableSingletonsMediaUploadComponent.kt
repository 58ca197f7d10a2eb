/*
 * Holds constant composable lambdas for a media upload screen: text for RowScope slots, a title,
 * an empty slot filler, and a sample that sets up MediaUploadComponent. Because they are vals of
 * an object, each is created once and reused, so passing them to composables never makes a new
 * lambda on recomposition. Only the sample does anything beyond showing fixed text.
 */
package com.coder.electricapp.components.form.media

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.coder.electricapp.ui.theme.textBlack
import com.coder.electricapp.ui.theme.white
import androidx.compose.ui.text.font.FontWeight

/**
 * 媒体上传组件中使用的可组合内容
 */
internal object ComposableSingletonsMediaUploadComponentKt {
  @JvmField
  val singleImageUploadSample: @Composable () -> Unit = @Composable {
    Column(modifier = Modifier.padding(16.dp)) {
      // 示例：处理OSS上传结果
      val onOssUploadSuccessHandler = remember {
        { ossPaths: List<String> ->
          println("OSS上传成功: $ossPaths")
        }
      }

      val onOssUploadErrorHandler = remember {
        { error: String ->
          println("OSS上传失败: $error")
        }
      }

      val onOssSyncSuccessHandler = remember {
        { fileUuids: List<String> ->
          println("OSS文件同步成功: $fileUuids")
        }
      }

      val onOssSyncErrorHandler = remember {
        { error: String ->
          println("OSS文件同步失败: $error")
        }
      }

      // Set up for a single image with video turned off. Upload results and file-sync results go
      // to two separate pairs of success and error callbacks.
      MediaUploadComponent(
        title = "正面照片",
        maxCount = 1,
        allowImage = true,
        allowVideo = false,
        onRemoteUrlsChanged = onOssUploadSuccessHandler,
        onUploadError = onOssUploadErrorHandler,
        onOssFileIdsChanged = onOssSyncSuccessHandler,
        onOssFileSyncError = onOssSyncErrorHandler
      )
    }
  }

  @JvmField
  val takePhotoButtonLabel: @Composable RowScope.() -> Unit = @Composable {
   Text(
      text = "拍照",
      color = white,
      fontSize = 16.sp
    )
  }

  @JvmField
  val recordVideoButtonLabel: @Composable RowScope.() -> Unit = @Composable {
   Text(
      text = "录制视频",
      color = white,
      fontSize = 16.sp
    )
  }

  @JvmField
  val chooseFromGalleryButtonLabel: @Composable RowScope.() -> Unit = @Composable {
   Text(
      text = "从相册选择",
      color = textBlack,
      fontSize = 16.sp
    )
  }

  /**
   * Draws nothing, so it can fill a composable slot that must be given but should show no content.
   */
  @JvmField
  val emptyContent: @Composable () -> Unit = @Composable {
  }

  @JvmField
  val chooseSourceTitle: @Composable () -> Unit = @Composable {
    Text(
      text = "选择来源",
      color = textBlack,
      fontSize = 18.sp,
      fontWeight = FontWeight.Medium
    )
  }

  @JvmField
  val cancelButtonLabel: @Composable RowScope.() -> Unit = @Composable {
   Text(
      text = "取消",
      color = textBlack,
      fontSize = 14.sp
    )
  }
}
