/*
 * Shows the electrician recruitment entry screen, where one status string drives the certificate
 * button, the yellow warning, the rejection notice and the bottom submit button.
 * ElectricianEntryScreen works out that string from the loading flag, the detail's status, the
 * profile's ecApplyStatus, the re-edit flag and whether a request exists. It then passes the
 * string to ElectricianCertificateButton and ElectricianEntryBottomSection, and each of them maps
 * it to its own text, color and enabled state. The caller supplies every callback and data object,
 * and the screen keeps no state except the scroll position.
 */
package com.coder.electricapp.activity

import android.util.Log
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.*
import com.coder.electricapp.R
import com.coder.electricapp.api.model.ApplyElectricianRequest
import com.coder.electricapp.api.model.ElectricianDetail
import com.coder.electricapp.api.model.UserProfileResponse
import com.coder.electricapp.ui.theme.CardLabelGray
import com.coder.electricapp.ui.theme.ElectricAppTheme
import com.coder.electricapp.ui.theme.ElectricianCardBackground
import com.coder.electricapp.ui.theme.ElectricianCardBorderEnd
import com.coder.electricapp.ui.theme.ElectricianCardBorderStart
import com.coder.electricapp.ui.theme.ElectricianCertificateButtonTextGray
import com.coder.electricapp.ui.theme.ElectricianRejectedBackground
import com.coder.electricapp.ui.theme.ElectricianReviewOrange
import com.coder.electricapp.ui.theme.ElectricianWarningBackgroundYellow
import com.coder.electricapp.ui.theme.ElectricianWarningTextOrange
import com.coder.electricapp.ui.theme.FormBackgroundGray
import com.coder.electricapp.ui.theme.GreenPrimary
import com.coder.electricapp.ui.theme.OfflineTextColor
import com.coder.electricapp.ui.theme.White

/**
 * 是否补充电工证页面
 */
@Composable
fun ElectricianEntryScreen(
    onBack: () -> Unit = {},
    onCertificateClick: () -> Unit = {},
    onSubmit: () -> Unit = {},
    detail: com.coder.electricapp.api.model.ElectricianDetail? = null,
    response: com.coder.electricapp.api.model.UserProfileResponse? = null,
    request: ApplyElectricianRequest? = null,
    isLoading: Boolean = false,
    isReEditMode: Boolean = false, // 重新编辑模式
    onRejectClick: () -> Unit = {} // 驳回提示点击事件
) {
    // 如果 electricianDetail 存在，优先使用它的状态
    // 如果 electricianDetail 不存在，使用 userProfile.ecApplyStatus

    // 获取 userProfile 状态
    val userProfileStatus = response?.ecApplyStatus ?: -1

    // 获取详细状态（如果存在）
    val electricianStatus = detail?.status ?: -1
    // Whether a detail object exists decides which status source is used. The -1 defaults above
    // therefore stand for "no value" and are compared only inside the matching branch.
    val hasElectricianDetail = detail != null
    // Only checks that a request object was passed; its fields are never inspected, so an empty
    // request still counts as completed data.
    val hasElectricianData = request != null

    // These logs sit directly in the composable body, so they are written again on every
    // recomposition, not just once per screen visit.
    Log.d("ElectricianEntryScreen", "=== 状态判断开始 ===")
    Log.d("ElectricianEntryScreen", "- isLoading: $isLoading")
    Log.d("ElectricianEntryScreen", "- hasElectricianData: $hasElectricianData")
    Log.d("ElectricianEntryScreen", "- hasDetail: $hasElectricianDetail")
    Log.d("ElectricianEntryScreen", "- userProfile.ecApplyStatus: $userProfileStatus")
    Log.d("ElectricianEntryScreen", "- electricianDetail.status: $electricianStatus")
    Log.d("ElectricianEntryScreen", "- isReEditMode: $isReEditMode")

    // 判断当前状态
    // 优先检查加载状态
    // 注意：不要在这里调用 Compose 函数，只做逻辑判断
    val currentStatus = when {
        // 加载中状态
        isLoading -> {
            // Loading is checked first, so it overrides any detail or profile status. The
            // downstream mappers have no "loading" case and fall back to their else branches.
            Log.d("ElectricianEntryScreen", "状态: loading")
            "loading"
        }

        // 优先使用电工详情中的状态（如果存在）
        hasElectricianDetail -> {
            // Codes from the detail: 0 is reviewing, 1 approved, 2 or -1 rejected. Any other value gives
            // not_applied and does not fall back to the profile status.
            when (electricianStatus) {
                // Reached only when a detail is present; the profile status is ignored from here
                // on, even if it disagrees.
                0 -> {
                    Log.d("ElectricianEntryScreen", "状态: reviewing (电工详情状态为审核中)")
                    "reviewing"
                }

                1 -> {
                    Log.d("ElectricianEntryScreen", "状态: approved (电工详情状态为审核成功)")
                    "approved"
                }

                // Also catches a detail whose status is null, because of the ?: -1 default above.
                // For example, a detail with status 2, isReEditMode false and a null request gives
                // "rejected"; the same detail with a non-null request gives "re_editing".
                2, -1 -> {
                    // 重新编辑模式或已有电工数据时，进入重新编辑状态
                    val status = if (isReEditMode || hasElectricianData) {
                        "re_editing"
                    } else {
                        "rejected"
                    }
                    Log.d(
                        "ElectricianEntryScreen",
                        "状态: $status (电工详情状态为审核拒绝, isReEditMode=$isReEditMode, hasElectricianData=$hasElectricianData)"
                    )
                    status
                }

                else -> {
                    Log.d("ElectricianEntryScreen", "状态: not_applied (电工详情状态未知: $electricianStatus)")
                    "not_applied"
                }
            }
        }

        // 如果电工详情不存在，使用用户资料中的状态
        userProfileStatus == 1 -> {
            // Reached only when the detail is null. A profile status of 1 gives approved even if a
            // request is also present.
            Log.d("ElectricianEntryScreen", "状态: approved (用户资料状态为审核成功)")
            "approved"
        }

        userProfileStatus == 0 -> {
            Log.d("ElectricianEntryScreen", "状态: reviewing (用户资料状态为审核中)")
            "reviewing"
        }

        // Unlike the detail branch, -1 is not matched here. A missing profile or a null
        // ecApplyStatus falls through to the request check below.
        userProfileStatus == 2 -> {
            // 重新编辑模式或已有电工数据时，进入重新编辑状态
            val status = if (isReEditMode || hasElectricianData) {
                "re_editing"
            } else {
                "rejected"
            }
            Log.d(
                "ElectricianEntryScreen",
                "状态: $status (用户资料状态为审核拒绝, isReEditMode=$isReEditMode, hasElectricianData=$hasElectricianData)"
            )
            status
        }

        // 刚完善了电工证信息（尚无审核状态）
        hasElectricianData -> {
            // For example, a null detail, a null response and a non-null request give
            // "data_completed". That is one of only two states that enable the bottom submit
            // button.
            Log.d("ElectricianEntryScreen", "状态: data_completed (用户刚完善了电工证信息)")
            "data_completed"
        }

        else -> {
            // Covers the case with no loading, no detail, no known profile status and no request,
            // which is what the preview renders.
            Log.d("ElectricianEntryScreen", "状态: not_applied (默认状态)")
            "not_applied"
        }
    }

    // The final value is one of loading, reviewing, approved, rejected, re_editing, data_completed
    // or not_applied.
    Log.d("ElectricianEntryScreen", "=== 最终状态: $currentStatus ===")

    // Stacks the full-screen cropped background image under the content column, so the content
    // draws on top of it.
    Box(
        modifier = Modifier
            .fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // 背景图片
        Image(
            painter = painterResource(id = R.drawable.bg_entry),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )

        // statusBarsPadding pushes the top bar below the system status bar. Because of the
        // weighted middle column, the bottom section stays pinned while only the middle part
        // scrolls.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // 顶部栏
            ElectricianEntryTopBar(onBack = onBack)

            // 主要内容 - 可滚动区域
            Column(
                modifier = Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 20.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The fixed spacers around the card set the vertical rhythm, since the scroll
                // column uses Arrangement.Top with no spacing of its own.
                Spacer(modifier = Modifier.height(40.dp))

                // 卡片内容
                ElectricianEntryContentCard()

                // 添加更多间距
                Spacer(modifier = Modifier.height(40.dp))

                // 点击完善电工证信息按钮
                ElectricianCertificateButton(
                    onClick = onCertificateClick,
                    status = currentStatus,
                    detail = detail
                )

                // Sits between the certificate button and whichever notices follow; it is present
                // even when no notice is shown.
                Spacer(modifier = Modifier.height(20.dp))

                // 黄色提示（仅在电工未补充信息时显示）
                ElectricianWarningNotice(visible = currentStatus == "not_applied")

                // 驳回提示
                if (currentStatus == "rejected" && detail != null) {
                    // The notice appears only in the "rejected" state and only when a detail
                    // exists. A rejection that comes from the profile status, or any "re_editing"
                    // state, shows no reason. A remark made only of spaces is non-empty and is
                    // still shown.
                    detail.remark?.let { remark ->
                        if (remark.isNotEmpty()) {
                            ElectricianRejectNotice(
                                remark = remark,
                                onClick = onRejectClick
                            )
                            // Placed inside the remark check so that no extra gap is added when
                            // the notice is not shown.
                            Spacer(modifier = Modifier.height(20.dp))
                        }
                    }
                }

                Spacer(modifier = Modifier.height(20.dp))
            }

            // 底部区域
            ElectricianEntryBottomSection(
                onSubmit = onSubmit,
                status = currentStatus
            )
        }
    }
}

/**
 * 顶部栏
 */
@Composable
private fun ElectricianEntryTopBar(
    onBack: () -> Unit = {}
) {
    // The 16dp spacer plus the row's 16dp vertical padding give the header its fixed top offset
    // below the status bar inset applied by the parent.
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 状态栏区域
        Spacer(modifier = Modifier.height(16.dp))

        // Header内容
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // 返回按钮
            Box(
                modifier = Modifier
                    .size(42.dp)
                    .clip(RoundedCornerShape(21.dp))
                    .background(FormBackgroundGray)
                    .clickable { onBack() },
                contentAlignment = Alignment.Center
            ) {
                // The icon is 16dp inside a 42dp circular hit area, so the whole circle, not just
                // the glyph, responds to the back tap.
                Icon(
                    painter = painterResource(id = R.drawable.ic_back),
                    contentDescription = "返回",
                    modifier = Modifier.size(16.dp),
                    tint = Color.Black
                )
            }

            Spacer(modifier = Modifier.width(16.dp))

            // 标题
            Text(
                text = "电工招募",
                modifier = Modifier.weight(1f),
                color = Color.Black,
                fontSize = 18.sp,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center
            )

            // 58dp equals the 42dp back button plus the 16dp spacer. This balances the left side
            // so the weighted title is centered on the full row width.
            Spacer(modifier = Modifier.width(58.dp))
        }
    }
}

/**
 * 卡片内容区域
 */
@Composable
private fun ElectricianEntryContentCard() {
    // The card has a fixed 203dp height with content centered inside. The gradient border runs
    // from the top-left origin toward Offset.Infinite, which stretches it to the far bottom-right
    // corner of the drawn area.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(203.dp)
            .clip(RoundedCornerShape(20.dp))
            .background(ElectricianCardBackground)
            .border(
                width = 2.dp,
                brush = Brush.linearGradient(
                    colors = listOf(ElectricianCardBorderStart, ElectricianCardBorderEnd),
                    start = Offset(0f, 0f),
                    end = Offset.Infinite
                ),
                shape = RoundedCornerShape(20.dp)
            ),
        contentAlignment = Alignment.Center
    ) {
        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = "您是否有电工证？",
                color = Color.Black,
                fontSize = 22.sp,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center
            )

            Spacer(modifier = Modifier.height(10.dp))

            Text(
                text = "工作之余是否还想多赚钱？",
                color = Color.Black,
                fontSize = 22.sp,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center
            )

            Spacer(modifier = Modifier.height(20.dp))

            // The explicit newline splits the text into two centered lines; lineHeight 27sp is 1.5
            // times the 18sp font size.
            Text(
                text = "高薪就业/无门槛培训/学历不限\n只要您有电工证就可以申请",
                color = Color.Black,
                fontSize = 18.sp,
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Center,
                lineHeight = 27.sp
            )
        }
    }
}

/**
 * 点击完善电工证信息按钮
 */
@Composable
private fun ElectricianCertificateButton(
    onClick: () -> Unit = {},
    status: String = "not_applied",
    detail: com.coder.electricapp.api.model.ElectricianDetail? = null
) {
    // Any status without a case here, including "loading", gets the gray "点击完善电工证信息" prompt.
    // "re_editing" shares green with "approved" and "data_completed" but has its own label.
    val (buttonText, textColor) = when (status) {
        "data_completed" -> {
            // 刚完善，显示已完善电工信息
            "电工证信息已完善 ✓" to GreenPrimary
        }

        "rejected" -> {
            // 审核拒绝
            "电工证信息 - 审核拒绝" to Color.Red
        }

        "reviewing" -> "电工证信息 - 审核中" to ElectricianReviewOrange
        "approved" -> "电工证信息 - 审核成功 ✓" to GreenPrimary
        "re_editing" -> {
            // 重新编辑模式，显示可以编辑
            "电工证信息 - 重新编辑" to GreenPrimary
        }

        else -> "点击完善电工证信息" to ElectricianCertificateButtonTextGray
    }

    // The clickable modifier has no status check, so onClick fires in every state, including
    // reviewing and approved. Any gating must happen in the caller.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(54.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(ElectricianCardBackground)
            .border(
                width = 2.dp,
                brush = Brush.linearGradient(
                    colors = listOf(ElectricianCardBorderStart, ElectricianCardBorderEnd),
                    start = Offset(0f, 0f),
                    end = Offset.Infinite
                ),
                shape = RoundedCornerShape(10.dp)
            )
            .clickable { onClick() },
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = buttonText,
            color = textColor,
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center
        )
    }
}

/**
 * 黄色提示
 */
@Composable
private fun ElectricianWarningNotice(visible: Boolean = true) {
    // Returning early emits nothing, so the hidden notice takes up no layout space; visibility is
    // decided by the caller's "not_applied" check.
    if (!visible) return

    // The row has a fixed 36dp height, with 16dp spacers on both sides inset the weighted text
    // from the edges.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(36.dp)
            .background(ElectricianWarningBackgroundYellow),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Spacer(modifier = Modifier.width(16.dp))

        Text(
            text = "电工信息还未完善，请完善后进行提交",
            modifier = Modifier.weight(1f),
            color = ElectricianWarningTextOrange,
            fontSize = 14.sp,
            fontWeight = FontWeight.Normal
        )

        Spacer(modifier = Modifier.width(16.dp))
    }
}

/**
 * 驳回提示
 */
@Composable
private fun ElectricianRejectNotice(
    remark: String,
    onClick: () -> Unit = {}
) {
    // The background is given the rounded shape before clickable and padding, so the ripple and
    // the tap area cover the padded box, including the 16dp padding.
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 驳回提示内容
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(ElectricianRejectedBackground, RoundedCornerShape(8.dp))
                .clickable { onClick() }
                .padding(16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The remark is shown as it comes, after a fixed prefix; weight(1f) lets long reasons
            // wrap inside the row instead of pushing past it.
            Text(
                text = "审核拒绝理由：$remark",
                modifier = Modifier.weight(1f),
                color = OfflineTextColor,
                fontSize = 14.sp,
                fontWeight = FontWeight.Normal
            )
        }
    }
}

/**
 * 底部区域
 */
@Composable
private fun ElectricianEntryBottomSection(
    onSubmit: () -> Unit = {},
    status: String = "not_applied"
) {
    // Only "data_completed" (first submit) and "re_editing" (resubmit) enable the button. Every
    // other status, including "loading" through the else branch, gives a disabled button with its
    // own label and color.
    val (buttonText, isEnabled, buttonColor) = when (status) {
        "data_completed" -> {
            // 刚完善信息，可以提交（首次提交）
            Triple("提交", true, GreenPrimary)
        }

        "rejected" -> {
            // 审核拒绝，不能提交（需要重新编辑）
            Triple("审核被拒绝", false, OfflineTextColor)
        }

        "reviewing" -> {
            // 审核中，不能提交
            Triple("审核中...", false, ElectricianReviewOrange)
        }

        "approved" -> {
            // 审核成功，不能提交
            Triple("已通过审核", false, GreenPrimary)
        }

        "re_editing" -> {
            // 重新编辑模式，可以提交
            Triple("重新提交", true, GreenPrimary)
        }

        "not_applied" -> {
            // 还没完善信息，不能提交
            Triple("请先完善电工证信息", false, CardLabelGray)
        }

        else -> {
            // 默认不能提交
            Triple("提交", false, CardLabelGray)
        }
    }

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 20.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // disabledContainerColor is set to the same color, so a disabled button keeps its status
        // color instead of the default dimmed look. The text is always drawn white, whatever the
        // button's state.
        Button(
            onClick = onSubmit,
            modifier = Modifier
                .fillMaxWidth()
                .height(49.dp),
            enabled = isEnabled,
            shape = RoundedCornerShape(4.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = buttonColor,
                disabledContainerColor = buttonColor
            )
        ) {
            Text(
                text = buttonText,
                color = White,
                fontSize = 16.sp
            )
        }
    }
}

/**
 * With every argument left at its default, the detail, response and request are all null and
 * loading is false, so the preview shows the "not_applied" state with the warning visible.
 */
@Preview(showBackground = true, showSystemUi = true)
@Composable
fun ElectricianEntryScreenPreview() {
    // Wrapped in the app theme so that any theme-derived defaults the Material components use
    // match the running app.
    ElectricAppTheme {
        // 默认显示未申请状态
        ElectricianEntryScreen()
    }
}
