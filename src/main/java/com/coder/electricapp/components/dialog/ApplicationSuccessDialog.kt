/*
 * Shows a full-screen dimmed overlay with a centred card. The card holds a round green check
 * badge, a title, a message and a single confirm text, and the whole overlay fades in and out with
 * isVisible. Tapping the overlay calls onDismiss, tapping the confirm text calls
 * onViewButtonClick, and taps on the card itself are swallowed. onConfirm reaches the screen only
 * as the default of onViewButtonClick, so with no callbacks given, both paths end in onDismiss.
 */
package com.coder.electricapp.components.dialog

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.coder.electricapp.R
import com.coder.electricapp.ui.theme.ApplicationDialogBackground
import com.coder.electricapp.ui.theme.ApplicationDialogDivider
import com.coder.electricapp.ui.theme.ApplicationDialogSubtitle
import com.coder.electricapp.ui.theme.ApplicationDialogTitle
import com.coder.electricapp.ui.theme.GreenPrimary
import com.coder.electricapp.ui.theme.White

/**
 * 申请提交成功对话框
 *
 * @param isVisible 是否显示
 * @param onDismiss 点击背景关闭回调
 * @param onConfirm 确定回调，未提供时同onDismiss
 * @param onViewButtonClick 按钮点击回调，未提供时同onConfirm
 * @param title 标题
 * @param message 说明文字
 */
@Composable
fun ApplicationSuccessDialog(
    isVisible: Boolean,
    onDismiss: () -> Unit = {},
    onConfirm: () -> Unit = onDismiss,
    onViewButtonClick: () -> Unit = onConfirm,
    title: String = "提交成功",
    message: String = ""
) {
    // The overlay is inside AnimatedVisibility, so once isVisible is false and the fade-out ends,
    // nothing is composed and the scrim stops catching taps.
    AnimatedVisibility(visible = isVisible, enter = fadeIn(), exit = fadeOut()) {
        // 遮罩背景，点击时关闭
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(ApplicationDialogBackground)
                .clickable(onClick = onDismiss),
            contentAlignment = Alignment.Center
        ) {
            // 对话框内容容器，拦截点击，不传到背景
            Box(
                modifier = Modifier
                    .width(390.dp)
                    .padding(horizontal = 20.dp)
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null
                    ) { },
                contentAlignment = Alignment.TopCenter
            ) {
                // The outer box asks for 390dp, and its 20dp side padding leaves 350dp for the
                // card. The 30dp offset pushes the card down so that the 60dp badge, aligned to
                // the top centre of the same box, straddles the card's top edge: the badge spans
                // 0-60 and the card starts at 30.
                Column(
                    modifier = Modifier
                        .offset(y = 30.dp)
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(15.dp))
                        .background(White)
                        .padding(horizontal = 20.dp, vertical = 16.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // 为顶部图标留出位置
                    Spacer(modifier = Modifier.height(38.dp))
                    // With 16dp card padding plus the 38dp spacer, the title starts at 30 + 16 +
                    // 38 = 84dp, which is 24dp below the bottom of the badge.
                    Text(
                        text = title,
                        color = ApplicationDialogTitle,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center
                    )
                    Spacer(modifier = Modifier.height(12.dp))
                    Text(
                        text = message,
                        color = ApplicationDialogSubtitle,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium,
                        textAlign = TextAlign.Center,
                        lineHeight = 22.sp
                    )
                    Spacer(modifier = Modifier.height(24.dp))
                    HorizontalDivider(color = ApplicationDialogDivider)
                    // This text is the only tappable part of the card. clickable comes before
                    // padding, so the 16dp top and 8dp bottom padding count as touch area, but the
                    // width is only the text's own.
                    Text(
                        text = "确定",
                        modifier = Modifier
                            .clickable { onViewButtonClick() }
                            .padding(top = 16.dp, bottom = 8.dp),
                        color = GreenPrimary,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Medium,
                        textAlign = TextAlign.Center
                    )
                }

                // 顶部成功图标
                Box(
                    modifier = Modifier
                        .size(60.dp)
                        .background(GreenPrimary, RoundedCornerShape(30.dp)),
                    contentAlignment = Alignment.Center
                ) {
                    // The badge is declared after the card in the same Box, so it is drawn on top
                    // of the card rather than under it.
                    Icon(
                        painter = painterResource(R.drawable.ic_check),
                        contentDescription = "提交成功",
                        modifier = Modifier.size(30.dp),
                        tint = White
                    )
                }
            }
        }
    }
}
