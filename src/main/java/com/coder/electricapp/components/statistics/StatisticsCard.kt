/*
 * Shows a rounded card of electricity figures that switches between a login prompt, a spinner, an
 * error text and the figures themselves. StatisticsCard checks the token whenever its key changes,
 * then either starts loadMeterFee with its own state holders or clears them. The card body reads
 * the same holders to pick which view to draw. The first MeterFeeParam is drawn large on the left,
 * and any others share the remaining width past a divider. A preview and
 * StatisticsCardWithMockData draw the same layout from a fixed list without touching the token or
 * network.
 */
package com.coder.electricapp.components.statistics

import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.coder.electricapp.activity.LoginActivity
import com.coder.electricapp.api.TokenManager
import com.coder.electricapp.api.model.MeterFeeParam
import com.coder.electricapp.ui.theme.ElectricAppTheme
import com.coder.electricapp.ui.theme.cardBorderGray
import com.coder.electricapp.ui.theme.cardDividerGray
import com.coder.electricapp.ui.theme.cardLabelGray
import com.coder.electricapp.ui.theme.cardValueDark
import com.coder.electricapp.ui.theme.cardValueGray
import com.coder.electricapp.ui.theme.white
import kotlinx.coroutines.launch

/**
 * Passing a new key value restarts the effect below, so a caller can force a fresh login check and
 * reload by changing it, for example from 0 to 1. Keeping the same key keeps the current state
 * across recompositions.
 */
@Composable
fun StatisticsCard(modifier: Modifier = Modifier, key: Int = 0) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val tokenManager = TokenManager.getInstance(context)
    // All four holders survive recomposition through remember, and are lost only when the card
    // leaves composition.
    val meterFeeParams = remember { mutableStateOf<List<MeterFeeParam>>(emptyList()) }
    val isLoading = remember { mutableStateOf(true) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    // Starts false, so until the effect has run, the first frame shows the login prompt even for a
    // user who has a token.
    val isLoggedIn = remember { mutableStateOf(false) }

    LaunchedEffect(key) {
        // 检查登录状态
        val hasToken = tokenManager.hasToken()
        isLoggedIn.value = hasToken

        if (hasToken) {
            // 已登录，获取电费信息
            if (meterFeeParams.value.isEmpty()) {
                isLoading.value = true
            }
            errorMessage.value = null
            // The load runs in the composable's scope rather than in the effect's own coroutine. A
            // later key change therefore does not cancel a load already in flight; it stops only
            // when the card leaves composition.
            scope.launch {
                loadMeterFee(context, meterFeeParams, isLoading, errorMessage)
            }
        } else {
            // 未登录，清空数据
            isLoading.value = false
            // Clearing the list means a later login starts from the spinner again, because the
            // isEmpty check above then holds.
            meterFeeParams.value = emptyList()
            errorMessage.value = null
        }
    }

    // The branches below are tried in order: login prompt, spinner, error, figures. Suppose the
    // user is logged in, loading is done, no error is set and the list is empty. Then no branch
    // matches, and the card draws only its border and white background.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp)
            .clip(RoundedCornerShape(6.dp))
            .background(white)
            .border(
                width = 0.5.dp,
                color = cardBorderGray,
                shape = RoundedCornerShape(6.dp),
            )
    ) {
        // 未登录状态：显示登录提示
        if (!isLoggedIn.value) {
            // The whole padded area is the tap target, and a tap starts LoginActivity from the
            // composition's context.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 30.dp)
                    .clickable {
                        // 跳转到登录页面
                        context.startActivity(Intent(context, LoginActivity::class.java))
                    },
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = "登录后查看用电情况",
                    color = cardLabelGray,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium
                )
            }
        }
        // 加载中
        else if (isLoading.value) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 30.dp),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator()
            }
        }
        // 加载失败
        else if (errorMessage.value != null) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 30.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = errorMessage.value ?: "加载失败",
                    color = cardLabelGray,
                    fontSize = 14.sp
                )
            }
        }
        // 显示电费信息
        else if (meterFeeParams.value.isNotEmpty()) {
            // 第一行：剩余电量
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 15.dp, vertical = 14.5.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // 剩余电量单独显示
                val balanceParam = meterFeeParams.value.first()
                // The first entry is treated as the headline value and drawn darker and larger
                // than the rest. Which figure ends up here depends only on the order of the list.
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = balanceParam.name,
                        color = cardLabelGray,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Medium,
                    )
                    Spacer(Modifier.height(4.dp))
                    Text(
                        text = "${balanceParam.`val`}",
                        color = cardValueDark,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Medium,
                    )
                }

                // 分割线
                if (meterFeeParams.value.size > 1) {
                    // With a single entry, no divider or second row appears, so the headline sits
                    // alone at the start of the row. With four entries, as in the mock data, the
                    // other three share the weighted row, and SpaceAround gives each of them equal
                    // space on both sides.
                    VerticalDivider(
                        modifier = Modifier
                            .padding(horizontal = 15.dp)
                            .height(33.5.dp)
                            .align(Alignment.CenterVertically),
                        color = cardDividerGray
                    )

                    // 其他信息平均分配
                    Row(
                        modifier = Modifier.weight(1f),
                        horizontalArrangement = Arrangement.SpaceAround,
                        verticalAlignment = Alignment.Top
                    ) {
                        // 显示其他参数
                        meterFeeParams.value.drop(1).forEach { param ->
                            Column(
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                Text(
                                    text = param.name,
                                    color = cardLabelGray,
                                    fontSize = 12.sp,
                                    textAlign = TextAlign.Center,
                                )
                                Spacer(Modifier.height(4.dp))
                                // The value goes through a string template with no rounding or
                                // unit. For the Double values in the mock data, 0.5 prints as 0.5
                                // and 100.0 as 100.0.
                                Text(
                                    text = "${param.`val`}",
                                    color = cardValueGray,
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.Medium,
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Renders the mock card inside the app theme so the layout can be checked in the IDE preview
 * without a token or network.
 */
@Preview(showBackground = true)
@Composable
fun StatisticsCardPreview() {
    ElectricAppTheme {
        StatisticsCardWithMockData()
    }
}

/**
 * 带模拟数据的预览/测试用组件
 */
@Composable
internal fun StatisticsCardWithMockData() {
    // Four entries give the full layout: one headline, a divider and three spread values. The mock
    // card always draws the divider, while StatisticsCard draws it only when there is more than
    // one entry.
    val mockData = listOf(
        MeterFeeParam("剩余电量(度)", 30.33),
        MeterFeeParam("电费单价(元)", 0.5),
        MeterFeeParam("上次充电(元)", 100.0),
        MeterFeeParam("近7天用电(度)", 14.0)
    )

    // Repeats the card frame of StatisticsCard. Any style change made there has to be copied here
    // for the preview to match.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp)
            .clip(RoundedCornerShape(6.dp))
            .background(white)
            .border(
                width = 0.5.dp,
                color = cardBorderGray,
                shape = RoundedCornerShape(6.dp),
            )
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 15.dp, vertical = 14.5.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // 剩余电量单独显示
            val balanceParam = mockData.first()
            Column(
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = balanceParam.name,
                    color = cardLabelGray,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium,
                )
                Spacer(Modifier.height(4.dp))
                Text(
                    text = "${balanceParam.`val`}",
                    color = cardValueDark,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Medium,
                )
            }

            // 分割线
            VerticalDivider(
                modifier = Modifier
                    .padding(horizontal = 15.dp)
                    .height(33.5.dp)
                    .align(Alignment.CenterVertically),
                color = cardDividerGray
            )

            // 其他信息平均分配
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.SpaceAround,
                verticalAlignment = Alignment.Top
            ) {
                // 显示其他参数
                mockData.drop(1).forEach { param ->
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            text = param.name,
                            color = cardLabelGray,
                            fontSize = 12.sp,
                            textAlign = TextAlign.Center,
                        )
                        Spacer(Modifier.height(4.dp))
                        Text(
                            text = "${param.`val`}",
                            color = cardValueGray,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Medium,
                        )
                    }
                }
            }
        }
    }
}
