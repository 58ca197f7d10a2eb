/*
 * Draws a white rounded card holding a row of five round, tappable icons and sends each tap to a
 * feature. Each of the first four taps goes through checkLoginAndNavigate, which runs its action
 * only when TokenManager reports a stored token and otherwise shows a login prompt toast. The
 * electrician-entry action also launches a coroutine in the composable's remembered scope and
 * fetches the user profile. It opens ElectricianEntryActivity only when kycStatus equals 1.
 * CircuitIconItem draws each icon-over-label cell, and the preview shows the card inside the app
 * theme.
 */
package com.coder.electricapp.components.home

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.coder.electricapp.R
import com.coder.electricapp.activity.ElectricianEntryActivity
import com.coder.electricapp.activity.EnterpriseSettlementActivity
import com.coder.electricapp.activity.RepairAssessmentActivity
import com.coder.electricapp.api.ApiResult
import com.coder.electricapp.api.TokenManager
import com.coder.electricapp.api.repository.UserProfileRepository
import com.coder.electricapp.ui.theme.ElectricAppTheme
import com.coder.electricapp.ui.theme.circuitIconBackgroundGray
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun CircuitIcons(
  modifier: Modifier = Modifier
) {
  val context = LocalContext.current
  // This scope is tied to the composition, so leaving the screen cancels any profile fetch still
  // running; the catch block below depends on that.
  val coroutineScope = rememberCoroutineScope()
  
  Box(
    modifier = modifier
      .fillMaxWidth()
      .background(Color.White, RoundedCornerShape(15.dp))
      .padding(horizontal = 20.dp, vertical = 0.dp)
  ) {
    // SpaceBetween puts the first and last items against the Box's 20dp side padding and spreads
    // the other three evenly. Top alignment keeps the circles level even if one label wraps to two
    // lines.
    Row(
      modifier = Modifier
        .fillMaxWidth()
        .padding(horizontal = 0.dp, vertical = 16.dp),
      horizontalArrangement = Arrangement.SpaceBetween,
      verticalAlignment = Alignment.Top
    ) {
      // 电费充值
      CircuitIconItem(
        iconRes = R.drawable.ic_lighting,
        text = "电费充值",
        iconSize = 24.dp,
        onClick = {
          checkLoginAndNavigate(context) {
            // TODO: 实现电费充值功能
            android.widget.Toast.makeText(
              context,
              "电费充值功能开发中",
              android.widget.Toast.LENGTH_SHORT
            ).show()
          }
        }
      )
      // 故障维修
      CircuitIconItem(
        iconRes = R.drawable.ic_warning,
        text = "故障维修",
        iconSize = 24.dp,
        onClick = {
          checkLoginAndNavigate(context) {
            // 故障维修：打开维修评估单
            context.startActivity(Intent(context, RepairAssessmentActivity::class.java))
          }
        }
      )
      // 电工入职
      CircuitIconItem(
        iconRes = R.drawable.ic_worker,
        text = "电工入职",
        iconSize = 24.dp,
        onClick = {
          checkLoginAndNavigate(context) {
            // 检查实名认证（KYC）状态
            checkKycStatusAndNavigateToElectricianEntry(context, coroutineScope)
          }
        }
      )
      // 企业入驻
      CircuitIconItem(
        iconRes = R.drawable.ic_business,
        text = "企业入驻",
        iconSize = 24.dp,
        onClick = {
          checkLoginAndNavigate(context) {
            // Enterprise settlement needs only a login check; unlike electrician entry, it fetches
            // no profile first.
            navigateToEnterpriseSettlement(context)
          }
        }
      )
      // 更多
      CircuitIconItem(
        iconRes = R.drawable.ic_more,
        text = "更多",
        iconSize = 24.dp
      )
    }
  }
}

/**
 * 检查登录状态，如果已登录则执行操作，否则提示登录
 * @param context 上下文
 * @param onLoggedIn 已登录时执行的操作
 */
private fun checkLoginAndNavigate(context: Context, onLoggedIn: () -> Unit) {
  val tokenManager = TokenManager.getInstance(context)
  // The token is read when the user taps, not when the card is composed, so a login made elsewhere
  // counts on the next tap without recomposition.
  if (tokenManager.hasToken()) {
    onLoggedIn()
  } else {
    Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show()
  }
}

/**
 * 检查实名认证（KYC）状态，如果已认证则跳转到电工入职页面，否则提示完成实名认证
 * @param context 上下文
 * @param coroutineScope 协程作用域
 */
private fun checkKycStatusAndNavigateToElectricianEntry(
  context: Context,
  coroutineScope: CoroutineScope
) {
  // launch returns at once, so the click handler does not wait; the toast or the navigation
  // happens later, after getUserProfile suspends and resumes.
  coroutineScope.launch {
    try {
      val repository = UserProfileRepository.getInstance(context)
      // Every outcome except a verified profile shows the same "complete real-name verification"
      // message, whether the cause is an Error result, null data or a thrown exception.
      when (val result = repository.getUserProfile()) {
        is ApiResult.Success -> {
          // Only kycStatus == 1 counts as verified; a status of 0 or 2 both fall to the toast. A
          // null data field takes the ?: run branch.
          result.data?.let { profile ->
            if (profile.kycStatus == 1) {
              // KYC已通过，跳转到电工入职页面
              navigateToElectricianEntry(context)
            } else {
              // KYC未通过，提示完成实名认证
              Toast.makeText(
                context,
                "请于个人中心设置页面完成实名认证",
                Toast.LENGTH_SHORT
              ).show()
            }
          } ?: run {
            // 无法获取用户信息，提示完成实名认证
            Toast.makeText(
              context,
              "请于个人中心设置页面完成实名认证",
              Toast.LENGTH_SHORT
            ).show()
          }
        }
        is ApiResult.Error -> {
          // 获取用户信息失败，提示完成实名认证
          Toast.makeText(
            context,
            "请于个人中心设置页面完成实名认证",
            Toast.LENGTH_SHORT
          ).show()
        }
      }
    } catch (e: CancellationException) {
      // The broad Exception catch below would otherwise swallow cancellation and show a toast
      // after the screen is gone; rethrowing lets the coroutine end normally.
      throw e
    } catch (e: Exception) {
      // 发生异常，提示完成实名认证
      Toast.makeText(
        context,
        "请于个人中心设置页面完成实名认证",
        Toast.LENGTH_SHORT
      ).show()
    }
  }
}

/**
 * No extras are added, so ElectricianEntryActivity starts with no data passed from this screen.
 */
private fun navigateToElectricianEntry(context: Context) {
  val intent = Intent(context, ElectricianEntryActivity::class.java)
  context.startActivity(intent)
}

private fun navigateToEnterpriseSettlement(context: Context) {
  val intent = Intent(context, EnterpriseSettlementActivity::class.java)
  context.startActivity(intent)
}

/**
 * Every cell uses a fixed 54dp circle, so iconSize only scales the glyph inside it. The default
 * no-op onClick is why the "更多" item still shows click feedback but does nothing.
 */
@Composable
private fun CircuitIconItem(
  iconRes: Int,
  text: String,
  iconSize: Dp,
  onClick: () -> Unit = {},
  modifier: Modifier = Modifier
) {
  // clickable wraps the whole column, so the circle and the label share one touch target.
  Column(
    modifier = modifier.clickable(onClick = onClick),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.CenterHorizontally
  ) {
    // 灰色圆形背景
    Box(
      modifier = Modifier
        .size(54.dp)
        .clip(CircleShape)
        .background(circuitIconBackgroundGray),
      contentAlignment = Alignment.Center
    ) {
      // The label doubles as the content description, so screen readers announce the same text.
      // The tint forces black whatever colors the drawable has.
      Icon(
        painter = painterResource(id = iconRes),
        contentDescription = text,
        modifier = Modifier.size(iconSize),
        tint = Color.Black
      )
    }
    
    // This 8dp gap sits between the 54dp circle and its label.
    Spacer(modifier = Modifier.height(8.dp))
    
    Text(
      text = text,
      style = TextStyle(
        color = Color.Black,
        fontSize = 12.sp,
        fontWeight = FontWeight.Normal,
        textAlign = TextAlign.Center
      )
    )
  }
}

@Preview(showBackground = true)
@Composable
fun CircuitIconsPreview() {
  // The preview calls CircuitIcons with its default Modifier, so it shows the full-width card as
  // it appears on the home screen.
  ElectricAppTheme {
    CircuitIcons()
  }
}
