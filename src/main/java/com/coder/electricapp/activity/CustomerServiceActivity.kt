/*
 * Shows a customer service screen that loads help categories and app settings, lists the
 * categories as expandable sections, and lets the user phone the support number.
 * CustomerServiceContent keeps all screen state in Compose state. It fetches from two repositories
 * and passes that state down to small composables, whose clicks come back up through lambdas. A
 * "contact us" click first stores the number in the activity field companyPhone and then asks for
 * CALL_PHONE permission. The permission callback has no number argument, so makePhoneCall reads
 * that field. In preview mode the repositories are skipped and sample data is shown.
 */
package com.coder.electricapp.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import com.coder.electricapp.R
import com.coder.electricapp.api.ApiResult
import com.coder.electricapp.api.model.AppSettings
import com.coder.electricapp.api.model.HelpArticle
import com.coder.electricapp.api.model.HelpCategory
import com.coder.electricapp.api.repository.HelpRepository
import com.coder.electricapp.api.repository.InitRepository
import com.coder.electricapp.components.dialog.ArticleDetailDialog
import com.coder.electricapp.components.navigation.TopNavigationBar
import com.coder.electricapp.ui.theme.CustomerServiceDividerGray
import com.coder.electricapp.ui.theme.CustomerServiceExpandedOrange
import com.coder.electricapp.ui.theme.CustomerServiceIconBlack
import com.coder.electricapp.ui.theme.CustomerServiceTextDark
import com.coder.electricapp.ui.theme.CustomerServiceTextGray
import com.coder.electricapp.ui.theme.ElectricAppTheme
import com.coder.electricapp.ui.theme.GreenPrimary
import com.coder.electricapp.ui.theme.White
import kotlinx.coroutines.launch

/**
 * 客服中心页面 Activity
 */
class CustomerServiceActivity : ComponentActivity() {

    /**
     * Last number passed by the contact button; 0 means none was available, and makePhoneCall then
     * shows a toast instead of dialing.
     */
    private var companyPhone: Long = 0L

    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the activity reaches STARTED; the callback runs after the user answers the system
     * permission dialog.
     */
    private val callPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (isGranted) {
            // Dials whatever companyPhone holds now, which onCallClick set just before the
            // permission request.
            makePhoneCall()
        } else {
            // 权限被拒绝
            Toast.makeText(this, "需要拨号权限才能联系客服", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // 设置沉浸式状态栏
        enableEdgeToEdge()
        
        // Edge-to-edge is enabled before content is set, so the bottom button adds navigation bar
        // padding itself.
        setContent {
            ElectricAppTheme {
                // onCallClick must assign companyPhone before requesting permission; reversing the
                // two would dial the previous value, or 0, when permission is already granted.
                CustomerServiceContent(
                    onBackClick = { finish() },
                    onCallClick = { phone ->
                        companyPhone = phone
                        requestCallPermissionAndDial()
                    }
                )
            }
        }
    }
    
    private fun requestCallPermissionAndDial() {
        // When permission is already held, dialing starts at once with no dialog; otherwise the
        // launcher asks and dials only on grant.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) 
            == PackageManager.PERMISSION_GRANTED) {
            makePhoneCall()
        } else {
            callPermissionLauncher.launch(Manifest.permission.CALL_PHONE)
        }
    }
    
    private fun makePhoneCall() {
        // Zero or negative numbers skip dialing; for example, settings that never loaded make the
        // button pass 0L and the user gets the toast.
        if (companyPhone > 0) {
            try {
                val callIntent = Intent(Intent.ACTION_CALL).apply {
                    // The Long is written as plain decimal digits, so 12345 becomes "tel:12345".
                    data = Uri.parse("tel:$companyPhone")
                }
                startActivity(callIntent)
            } catch (e: Exception) {
                // Any exception from startActivity is caught and its message is shown, so a failed
                // call leaves the screen open.
                Toast.makeText(this, "拨号失败：${e.message}", Toast.LENGTH_SHORT).show()
            }
        } else {
            Toast.makeText(this, "无法获取客服电话", Toast.LENGTH_SHORT).show()
        }
    }

    @Composable
    internal fun CustomerServiceContent(
        onBackClick: () -> Unit,
        onCallClick: (Long) -> Unit = {}
    ) {
        val context = LocalContext.current
        val scope = rememberCoroutineScope()
        // True only in the IDE preview; it decides between repository loading and the sample data
        // below.
        val isPreview = LocalInspectionMode.current
        // 状态管理
        var selectedCategory by remember { mutableStateOf<String?>(null) }
        var helpCategories by remember { mutableStateOf<List<HelpCategory>>(emptyList()) }
        // Starts as true outside preview so the spinner shows before the first fetch finishes.
        var isLoading by remember { mutableStateOf(!isPreview) }
        var errorMessage by remember { mutableStateOf<String?>(null) }
        var showArticleDialog by remember { mutableStateOf(false) }
        // 0 stands for "no article"; dismissing the dialog resets it to 0.
        var selectedArticleId by remember { mutableStateOf(0) }
        var appSettings by remember { mutableStateOf<AppSettings?>(null) }
        
        // 仓库实例 - 只在非预览模式下创建
        val helpRepository = if (!isPreview) remember { HelpRepository.getInstance(context) } else null
        // Both repositories are null in preview, and the load and retry code checks both before
        // using them.
        val initRepository = if (!isPreview) remember { InitRepository.getInstance(context) } else null
        
        // 加载数据
        LaunchedEffect(Unit) {
            // LaunchedEffect(Unit) runs this block once when the composable enters composition,
            // not on every recomposition.
            if (!isPreview && helpRepository != null && initRepository != null) {
                scope.launch {
                    try {
                        // 依次加载数据
                        val helpResult = helpRepository.getHelpArticles()
                        // The two calls run one after the other, so init data is requested only
                        // after help articles return.
                        val initResult = initRepository.getInitData()
                        
                        // 处理帮助文章数据
                        when (helpResult) {
                            is ApiResult.Success -> {
                                // A success with null data becomes an empty list, which renders no
                                // categories rather than an error.
                                helpCategories = helpResult.data ?: emptyList()
                                errorMessage = null
                            }
                            is ApiResult.Error -> {
                                // An error hides the list even if categories loaded earlier,
                                // because the error branch is checked before the list branch.
                                errorMessage = helpResult.message
                            }
                        }
                        
                        // 处理初始化数据
                        when (initResult) {
                            is ApiResult.Success -> {
                                // Null settings leave appSettings null, and the contact button
                                // then sends 0L.
                                appSettings = initResult.data?.settings
                            }
                            is ApiResult.Error -> {
                                // 仅记录日志，不显示错误
                                Log.e("CustomerService", "获取初始化数据失败: ${initResult.message}")
                            }
                        }
                    } catch (e: Exception) {
                        // Exceptions thrown by either call end up here; an init failure reported
                        // as ApiResult.Error is only logged.
                        errorMessage = "加载失败：${e.message}"
                    } finally {
                        // The spinner clears in every case, whether the load succeeded, returned
                        // an error or threw.
                        isLoading = false
                    }
                }
            } else if (isPreview) {
                // 预览模式下使用模拟数据
                helpCategories = listOf(
                    HelpCategory(
                        "常见问题",
                        1,
                        listOf(
                            HelpArticle(
                                1,
                                "如何使用电量分析功能？",
                                "详细介绍电量分析功能的使用方法",
                                "",
                                "2024-01-01",
                                "2024-01-01",
                                1
                            )
                        )
                    )
                )
                // Sample settings give the contact button a non-zero number in preview.
                appSettings = AppSettings("https://example.com/logo.png", 15000000000L)
                // Preview skips the coroutine, so loading is turned off here directly.
                isLoading = false
            }
        }
        
        // The bottom bar keeps the contact button fixed while the column scrolls; innerPadding
        // stops the content from sliding under it.
        Scaffold(
            bottomBar = {
                // 联系我们按钮固定在底部 - 传入动态电话号码
                ContactUsButton(
                    appSettings = appSettings,
                    onCallClick = onCallClick
                )
            }
        ) { innerPadding ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // 顶部导航栏
                TopNavigationBar(
                    title = "客服中心",
                    onBackClick = onBackClick
                )
                
                // Vertical gap between the navigation bar and the greeting.
                Spacer(modifier = Modifier.height(30.dp))
                
                // 引导语
                GuideText()
                
                Spacer(modifier = Modifier.height(30.dp))
                
                // 内容区域 - 根据加载状态显示不同内容
                when {
                    // The order gives precedence: loading first, then error, then the list; during
                    // a retry the spinner shows even while an error message might still be set.
                    isLoading -> {
                        // 加载状态
                        LoadingContent()
                    }
                    // The error branch is entered only when errorMessage is non-null, so the !!
                    // below cannot fail at this point.
                    errorMessage != null -> {
                        // 错误状态
                        ErrorContent(
                            message = errorMessage!!,
                            onRetry = {
                                if (!isPreview && helpRepository != null && initRepository != null) {
                                    // The spinner is shown and the error cleared before launching,
                                    // so the retry button disappears at once and cannot start a
                                    // second fetch from this view.
                                    isLoading = true
                                    errorMessage = null
                                    // 重新获取数据
                                    scope.launch {
                                        try {
                                            // Repeats the initial load sequence inside the
                                            // remembered scope, which is cancelled when this
                                            // composable leaves composition.
                                            val helpResult = helpRepository.getHelpArticles()
                                            val initResult = initRepository.getInitData()
                                            
                                            // 处理帮助文章数据
                                            when (helpResult) {
                                                is ApiResult.Success -> {
                                                    // As on first load, null data becomes an empty list
                                                    // and clears any earlier error.
                                                    helpCategories = helpResult.data ?: emptyList()
                                                    errorMessage = null
                                                }
                                                is ApiResult.Error -> {
                                                    // A failed retry shows the new message, which brings
                                                    // the retry button back.
                                                    errorMessage = helpResult.message
                                                }
                                            }
                                            
                                            // 处理初始化数据
                                            when (initResult) {
                                                is ApiResult.Success -> {
                                                    // A successful retry also refreshes the phone number
                                                    // used by the contact button.
                                                    appSettings = initResult.data?.settings
                                                }
                                                is ApiResult.Error -> {
                                                    // Init data failures on retry are only logged and
                                                    // never block the help list.
                                                    Log.e("CustomerService", "重试获取初始化数据失败: ${initResult.message}")
                                                }
                                            }
                                        } catch (e: Exception) {
                                            // Thrown exceptions during retry produce the same
                                            // message format as the first load.
                                            errorMessage = "加载失败：${e.message}"
                                        } finally {
                                            // Clearing loading here lets the when block show
                                            // either the list or the new error.
                                            isLoading = false
                                        }
                                    }
                                }
                            }
                        )
                    }
                    else -> {
                        // 帮助分类列表
                        HelpCategoriesList(
                            categories = helpCategories,
                            expandedCategoryKey = selectedCategory,
                            onCategoryToggle = { categoryName ->
                                selectedCategory = if (selectedCategory == categoryName) null else categoryName
                            },
                            onArticleClick = { articleId ->
                                selectedArticleId = articleId
                                showArticleDialog = true
                            }
                        )
                    }
                }
                
                // 底部留白
                Spacer(modifier = Modifier.height(32.dp))
            }
        }
        
        // 文章详情弹窗
        ArticleDetailDialog(
            articleId = selectedArticleId,
            isVisible = showArticleDialog,
            onDismiss = {
                showArticleDialog = false
                selectedArticleId = 0
            }
        )
    }
}

/**
 * 底部联系我们按钮：拨打初始化数据中的客服电话（未获取到时传 0）
 */
@Composable
private fun ContactUsButton(appSettings: AppSettings?, onCallClick: (Long) -> Unit) {
    // navigationBarsPadding is needed because edge-to-edge drawing would otherwise put the button
    // under the system navigation bar.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(White)
            .navigationBarsPadding()
            .padding(horizontal = 20.dp, vertical = 12.dp)
    ) {
        // Missing settings send 0L, which makePhoneCall treats as "no number".
        Button(
            onClick = { onCallClick(appSettings?.companyPhone ?: 0L) },
            modifier = Modifier.fillMaxWidth().height(48.dp),
            shape = RoundedCornerShape(24.dp),
            colors = ButtonDefaults.buttonColors(containerColor = GreenPrimary)
        ) {
            // The label is fixed; the number itself is never shown on screen.
            Text(text = "联系我们", color = White, fontSize = 16.sp)
        }
    }
}

/**
 * 引导语
 */
@Composable
private fun GuideText() {
    // Same 20dp horizontal inset as the category list, so the text lines up with it.
    Column(modifier = Modifier.padding(horizontal = 20.dp)) {
        Text(
            text = "您好，请问有什么可以帮您？",
            color = CustomerServiceTextDark,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold
        )
        // Small gap between the title and the subtitle.
        Spacer(modifier = Modifier.height(8.dp))
        // Subtitle text shown below the greeting.
        Text(text = "请选择您遇到的问题", color = CustomerServiceTextGray, fontSize = 14.sp)
    }
}

/**
 * 加载中
 */
@Composable
private fun LoadingContent() {
    // The vertical padding reserves space so the layout does not collapse while loading.
    Box(
        modifier = Modifier.fillMaxWidth().padding(vertical = 40.dp),
        contentAlignment = Alignment.Center
    ) {
        // Uses the app's primary green to match the buttons.
        CircularProgressIndicator(color = GreenPrimary)
    }
}

/**
 * 加载失败：显示错误信息和重试按钮
 */
@Composable
private fun ErrorContent(message: String, onRetry: () -> Unit) {
    // Same 40dp vertical padding as the loading view, so switching between them does not shift the
    // layout much.
    Column(
        modifier = Modifier.fillMaxWidth().padding(vertical = 40.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Shows either the repository's message or "加载失败：" followed by the exception text.
        Text(text = message, color = CustomerServiceTextGray, fontSize = 14.sp)
        // Gap between the error text and the retry button.
        Spacer(modifier = Modifier.height(16.dp))
        // onRetry is the caller's lambda; in preview it does nothing, because the repositories are
        // null.
        Button(
            onClick = onRetry,
            colors = ButtonDefaults.buttonColors(containerColor = GreenPrimary),
            content = ComposableSingletonsCustomerServiceActivityKt.retryButtonLabel
        )
    }
}

/**
 * 帮助分类列表：点击分类展开/收起（按分类名），点击文章打开详情
 */
@Composable
private fun HelpCategoriesList(
    categories: List<HelpCategory>,
    expandedCategoryKey: String?,
    onCategoryToggle: (String) -> Unit,
    onArticleClick: (Int) -> Unit
) {
    // The horizontal padding applies to headers, articles and dividers alike.
    Column(modifier = Modifier.padding(horizontal = 20.dp)) {
        // Categories render in list order, each followed by its own divider.
        categories.forEach { category ->
            val isExpanded = category.name == expandedCategoryKey
            // The whole row is clickable; clicking the open category sends its name again, and the
            // caller maps that to null, which collapses it.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onCategoryToggle(category.name) }
                    .padding(vertical = 16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) makes the name take the remaining width, pushing the arrow to the
                // right edge.
                Text(
                    text = category.name,
                    modifier = Modifier.weight(1f),
                    color = if (isExpanded) CustomerServiceExpandedOrange else CustomerServiceTextDark,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium
                )
                // Down arrow when expanded, right arrow when collapsed; the colour of the name
                // changes to match.
                Icon(
                    painter = painterResource(id = if (isExpanded) R.drawable.ic_arrow_down else R.drawable.ic_arrow_right),
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = CustomerServiceIconBlack
                )
            }
            // Articles are composed only for the expanded category.
            if (isExpanded) {
                // Each article passes its id up; the caller stores it and opens
                // ArticleDetailDialog, which stays in composition and is shown or hidden by its
                // visibility flag.
                category.data.forEach { article ->
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { onArticleClick(article.id) }
                            .padding(start = 12.dp, top = 8.dp, bottom = 8.dp)
                    ) {
                        // Title and description are stacked inside one clickable column, so a tap
                        // on either opens the same article.
                        Text(text = article.title, color = CustomerServiceTextDark, fontSize = 14.sp)
                        // Description text shown in smaller grey type under the title.
                        Text(text = article.description, color = CustomerServiceTextGray, fontSize = 12.sp)
                    }
                }
            }
            // A divider follows every category, including the last one, and sits below the
            // articles when the category is expanded.
            HorizontalDivider(color = CustomerServiceDividerGray)
        }
    }
}
