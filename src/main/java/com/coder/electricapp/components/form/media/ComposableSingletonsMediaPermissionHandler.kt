/*
 * Holds the fixed pieces of a permission prompt as composable lambdas kept in an object, so each
 * one is created once and every caller gets the same instance on every recomposition. The
 * rationale text and the title take no receiver, so they can fill any plain composable slot. The
 * two RowScope lambdas fit slots such as a Material3 Button's content. None of them read state or
 * parameters; they only show constant text in theme colors.
 */
package com.coder.electricapp.components.form.media

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.coder.electricapp.ui.theme.textBlack
import com.coder.electricapp.ui.theme.white

/**
 * 权限处理组件中使用的可组合内容
 */
internal object ComposableSingletonsMediaPermissionHandlerKt {
  @JvmField
  val rationaleText: @Composable () -> Unit = @Composable {
    Column{
      Text(
        text = "为了正常使用拍照和选择图片/视频功能，需要以下权限：",
        color = textBlack,
        fontSize = 14.sp
      )

      // The spacer puts a 12 dp gap between the intro sentence and the first permission item, and
      // nothing is placed between the two items themselves.
      Spacer(modifier = Modifier.height(12.dp))

      // 相机权限说明
      PermissionItem(
        title = "相机权限",
        description = "用于拍照和录制视频"
      )

      // 存储权限说明
      PermissionItem(
        title = "存储权限",
        description = "用于读取和保存图片/视频文件"
      )
    }
  }

  @JvmField
  val grantPermissionButtonLabel: @Composable RowScope.() -> Unit = @Composable {
   Text(
      text = "授予权限",
      color = white,
      fontSize = 14.sp
    )
  }

  @JvmField
  val rationaleTitle: @Composable () -> Unit = @Composable {
   Text(
      text = "需要权限",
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
