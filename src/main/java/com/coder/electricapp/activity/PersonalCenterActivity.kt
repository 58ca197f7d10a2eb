/*
 * Hosts the personal centre. The Activity launches the Settings, Message and CustomerService
 * screens and passes itself as context to PersonalCenterContent. Settings is started for a result,
 * so a logout reported there also closes this screen. The content first loads the profile to
 * decide whether the user is an approved electrician. It then loads order categories and shows the
 * matching list as a status banner whose items open the order list on that category. The
 * electrician banner checks identity verification before opening the entry screen.
 */
package com.coder.electricapp.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.coder.electricapp.R
import com.coder.electricapp.api.ApiResult
import com.coder.electricapp.api.model.OrderTypeItem
import com.coder.electricapp.api.repository.ServiceOrderRepository
import com.coder.electricapp.api.repository.UserProfileRepository
import com.coder.electricapp.components.navigation.ActionButton
import com.coder.electricapp.components.navigation.TopNavigationBar
import com.coder.electricapp.components.user.AccountCard
import com.coder.electricapp.components.user.Avatar
import com.coder.electricapp.components.user.DynamicOrderStatusBanner
import com.coder.electricapp.components.user.ElectricianBanner
import com.coder.electricapp.components.user.HotServiceList
import com.coder.electricapp.ui.theme.ElectricAppTheme
import kotlinx.coroutines.launch

/**
 * 个人中心页面Activity
 */
class PersonalCenterActivity : ComponentActivity() {
    
    // Activity Result Launcher for settings
    private val settingsLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            // 检查是否需要退出登录
            val data = result.data
            // Only a RESULT_OK reply with the extra "logout" set to true finishes this screen. A
            // missing extra is read as false.
            if (data?.getBooleanExtra("logout", false) == true) {
                // 关闭当前Activity
                finish()
            }
        }
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            ElectricAppTheme {
                // The Activity is passed as context, so the startActivity calls inside the content
                // run from this Activity.
                PersonalCenterContent(
                    onBackClick = { finish() },
                    onSettingsClick = { 
                        // 打开设置页面
                        settingsLauncher.launch(Intent(this, SettingsActivity::class.java))
                    },
                    onMessageClick = { 
                        // 打开消息页面
                        val intent = Intent(this, MessageActivity::class.java)
                        startActivity(intent)
                    },
                    onServiceClick = { 
                        // 打开客服页面
                        val intent = Intent(this, CustomerServiceActivity::class.java)
                        startActivity(intent)
                    },
                    onVersionClick = { },
                    context = this
                )
            }
        }
    }
}

/**
 * 个人中心内容：用户信息、订单状态栏、电工招募、我的账户、热门服务。
 * 已通过审核的电工（ec_apply_status == 1）看到电工订单分类，其他用户看到用户订单分类。
 */
@Composable
fun PersonalCenterContent(
    onBackClick: () -> Unit,
    onSettingsClick: () -> Unit,
    onMessageClick: () -> Unit,
    onServiceClick: () -> Unit,
    onVersionClick: () -> Unit,
    context: Context
) {
    // Used by the electrician banner's tap handler, because fetching the profile there needs a
    // coroutine.
    val coroutineScope = rememberCoroutineScope()
    var isElectrician by remember { mutableStateOf(false) }
    var orderTypes by remember { mutableStateOf<List<OrderTypeItem>>(emptyList()) }

    // 加载用户资料和订单分类（含数量）
    LaunchedEffect(Unit) {
        // Runs once, on first composition. The profile request finishes before the category
        // request starts.
        val profileResult = UserProfileRepository.getInstance(context).getUserProfile()
        // A result that is not Success, or any status other than 1, leaves isElectrician false, so
        // the user categories are shown.
        isElectrician = (profileResult as? ApiResult.Success)?.data?.ecApplyStatus == 1
        // isElectrician is set before this call because onSuccess reads it to choose between
        // response.ec and response.user.
        ServiceOrderRepository(context).getOrderTypes(
            1,
            onSuccess = { response -> orderTypes = if (isElectrician) response.ec else response.user },
            onError = { orderTypes = emptyList() }
        )
    }

    Scaffold { innerPadding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(innerPadding).verticalScroll(rememberScrollState())
        ) {
            TopNavigationBar(
                title = "个人中心",
                onBackClick = onBackClick,
                actions = listOf(
                    ActionButton(iconResId = R.drawable.ic_settings, contentDescription = "设置", onClick = onSettingsClick),
                    ActionButton(iconResId = R.drawable.ic_top_service, contentDescription = "消息", onClick = onMessageClick)
                )
            )
            Box(modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 24.dp)) {
                Avatar()
            }
            // 订单状态栏：点击分类打开对应的订单列表
            if (orderTypes.isNotEmpty()) {
                // The banner stays hidden until the categories arrive, and also after an error,
                // because onError empties the list. Both possible targets receive
                // OrderActivity.EXTRA_SELECTED_KEY, and OrderActivity selects the tab whose key
                // matches it.
                DynamicOrderStatusBanner(
                    list = orderTypes,
                    onItemClick = { item ->
                        val target = if (isElectrician) ElectricianOrderActivity::class.java else OrderActivity::class.java
                        context.startActivity(
                            Intent(context, target).putExtra(OrderActivity.EXTRA_SELECTED_KEY, item.key)
                        )
                    }
                )
                Spacer(Modifier.height(16.dp))
            }
            ElectricianBanner {
                // 与首页“电工入职”相同：实名认证通过后才能进入
                coroutineScope.launch {
                    // The profile is fetched again on every tap, so a verification completed since
                    // the screen opened is picked up. Only kycStatus 1 opens the entry screen. Any
                    // other result, including a failed request, shows the toast.
                    val result = UserProfileRepository.getInstance(context).getUserProfile()
                    if ((result as? ApiResult.Success)?.data?.kycStatus == 1) {
                        context.startActivity(Intent(context, ElectricianEntryActivity::class.java))
                    } else {
                        Toast.makeText(context, "请于个人中心设置页面完成实名认证", Toast.LENGTH_SHORT).show()
                    }
                }
            }
            Spacer(Modifier.height(16.dp))
            AccountCard {}
            Spacer(Modifier.height(16.dp))
            // The address and feedback screens are opened here from the content's context. The
            // message, service and version taps reuse the callbacks passed in by the Activity.
            HotServiceList(
                Modifier,
                onAddressClick = { context.startActivity(Intent(context, MyAddressActivity::class.java)) },
                onMessageClick = onMessageClick,
                onServiceClick = onServiceClick,
                onFeedbackClick = { context.startActivity(Intent(context, FeedbackActivity::class.java)) },
                onVersionClick = onVersionClick
            )
            Spacer(Modifier.height(32.dp))
        }
    }
}

/**
 * 个人中心预览（静态布局）
 */
@Composable
fun PersonalCenterContentPreview() {
    Scaffold(content = `ComposableSingletons$PersonalCenterActivityKt`.personalCenterScaffoldContent)
}
