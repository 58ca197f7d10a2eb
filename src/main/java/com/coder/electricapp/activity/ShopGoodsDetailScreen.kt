/*
 * Shows the detail page for one product id. The screen keeps three remembered states (detail,
 * loading flag, error text) and passes them to loadShopGoodsDetail, then picks a spinner, an error
 * message or the content from them. ShopGoodsDetailContent draws the image, price, sales count,
 * name and description, and hands the HTML content to ShopGoodsDescription. That part swaps a
 * placeholder for a locked-down WebView once a 300 ms delay has passed. In preview mode no
 * repository is built, and mock data fills the state instead.
 */
package com.coder.electricapp.activity

import android.webkit.WebView
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import coil.compose.AsyncImage
import com.coder.electricapp.R
import com.coder.electricapp.api.model.GoodsDetail
import com.coder.electricapp.api.repository.ShopRepository
import com.coder.electricapp.components.navigation.TopNavigationBar
import com.coder.electricapp.ui.theme.ElectricAppTheme
import com.coder.electricapp.ui.theme.greenPrimary
import com.coder.electricapp.ui.theme.textBlack
import com.coder.electricapp.ui.theme.textGray
import com.coder.electricapp.ui.theme.white
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * goodsId keys the load effect, so a new id clears the state and fetches again. onBackClick is
 * only forwarded to the top bar.
 */
@Composable
fun ShopGoodsDetailScreen(
    goodsId: Int,
    onBackClick: () -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val isInPreview = LocalInspectionMode.current
    // In preview the repository is null, so loadShopGoodsDetail is handed a nullable value.
    // Outside preview, remember keeps one ShopRepository instance across recompositions.
    val repository = if (!isInPreview) remember { ShopRepository(context) } else null
    // These three holders are shared by the effect, which writes them, and the Scaffold branch,
    // which reads them.
    val goodsDetail = remember { mutableStateOf<GoodsDetail?>(null) }
    // Starts as true, so the first frame shows the spinner instead of an empty box before the
    // effect has run.
    val isLoading = remember { mutableStateOf(true) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    
    // 在预览模式下使用mock数据
    if (isInPreview) {
        // In inspection mode the effect skips the fetch, so this assignment is the only source of
        // data. The arguments are positional and must follow GoodsDetail's constructor order.
        goodsDetail.value = GoodsDetail(
            1,
            1,
            "示例商品",
            9999,
            listOf("https://example.com/image.jpg"),
            100,
            "SKU001",
            "这是一个示例商品的详细描述",
            1,
            "2024-01-01",
            "2024-01-01",
            1,
            100,
            "<p>这是商品的详细内容</p>",
            1
        )
        // Without this the flag keeps its initial true and the preview shows the spinner forever.
        isLoading.value = false
    }
    
    // Runs on first composition and again whenever goodsId changes. Clearing the detail first
    // keeps the old product from showing while the new one loads.
    LaunchedEffect(goodsId) {
        if (!isInPreview) {
            isLoading.value = true
            errorMessage.value = null
            goodsDetail.value = null
            // The fetch runs in the screen's remembered scope, not the effect's own coroutine, so
            // its lifetime follows the screen staying in composition.
            scope.launch {
                try {
                    loadShopGoodsDetail(repository, goodsId, goodsDetail, isLoading, errorMessage)
                } catch (e: Exception) {
                    // Any exception becomes the error text. If the exception has no message,
                    // errorMessage stays null and the error branch below is not chosen.
                    errorMessage.value = e.message
                } finally {
                    // Runs after success and after failure alike, so the spinner always ends once
                    // the fetch coroutine finishes.
                    isLoading.value = false
                }
            }
        }
    }
    
    Scaffold(
        topBar = {
            TopNavigationBar(
                title = "商品详情",
                onBackClick = onBackClick
            )
        }
    ) { paddingValues ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .background(white)
        ) {
            // The order of the checks matters: loading wins over error, and error wins over data.
            // When the detail is null and there is no error, the box stays blank.
            if (isLoading.value) {
                // 加载状态
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    CircularProgressIndicator(
                        color = greenPrimary
                    )
                    Spacer(modifier = Modifier.height(16.dp))
                    Text(
                        text = "加载中...",
                        fontSize = 14.sp,
                        color = textGray
                    )
                }
            } else if (errorMessage.value != null) {
                // 错误状态
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = errorMessage.value ?: "加载失败",
                        fontSize = 16.sp,
                        color = textGray
                    )
                }
            } else {
                // 使用 let 确保空安全性
                goodsDetail.value?.let { detail ->
                    if (!isLoading.value) {
                        ShopGoodsDetailContent(goodsDetail = detail)
                    }
                }
            }
        }
    }
}

@Composable
private fun ShopGoodsDetailContent(goodsDetail: GoodsDetail) {
    // 延迟加载WebView 确保界面渲染完成后再加载
    val showWebView = remember { mutableStateOf(false) }
    
    // Keyed on the detail object. After 300 ms the flag flips to true once, which makes
    // ShopGoodsDescription fade the placeholder out and the WebView in.
    LaunchedEffect(goodsDetail) {
        // 延迟300ms后显示WebView 让主要界面先渲染
        delay(300)
        showWebView.value = true
    }
    
    // verticalScroll gives its children unbounded height, which is why the description box below
    // uses a fixed 200 dp height. The image takes the first thumb. With an empty list the model is
    // "", which shows the img_meter1 error drawable.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
    ) {
        // 商品图片
        AsyncImage(
            model = goodsDetail.thumbs.firstOrNull() ?: "",
            contentDescription = goodsDetail.name,
            modifier = Modifier
                .fillMaxWidth()
                .height(304.dp),
            placeholder = painterResource(R.drawable.img_meter1),
            error = painterResource(R.drawable.img_meter1),
            contentScale = ContentScale.Fit
        )
        
        // 白色内容区域
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 20.dp),
            shape = RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp),
            colors = CardDefaults.cardColors(containerColor = white),
            elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
        ) {
            // The 20 dp padding applies to all of the card's text. The description block below
            // fills the width left inside it.
            Column(
                modifier = Modifier.padding(20.dp)
            ) {
                // 价格和销量行
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // 价格
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Bottom
                    ) {
                        Text(
                            text = "￥",
                            fontSize = 14.sp,
                            color = greenPrimary,
                            fontWeight = FontWeight.Normal
                        )
                        // The price is printed as a raw integer with no decimal formatting. For
                        // example, 9999 shows as ￥9999.
                        Text(
                            text = goodsDetail.price.toString(),
                            fontSize = 24.sp,
                            color = greenPrimary,
                            fontWeight = FontWeight.Bold
                        )
                    }
                    
                    // 销量
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = "已售",
                            fontSize = 12.sp,
                            color = textGray,
                            fontWeight = FontWeight.Normal
                        )
                        Spacer(modifier = Modifier.width(4.dp))
                        // The sales count is printed as is, next to its label with a 4 dp gap.
                        Text(
                            text = goodsDetail.saleNumber.toString(),
                            fontSize = 12.sp,
                            color = textGray,
                            fontWeight = FontWeight.Normal
                        )
                    }
                }
                
                Spacer(modifier = Modifier.height(20.dp))
                
                // 商品名称
                Text(
                    text = goodsDetail.name,
                    fontSize = 20.sp,
                    color = textBlack,
                    fontWeight = FontWeight.Normal,
                    lineHeight = 25.sp
                )
                
                Spacer(modifier = Modifier.height(12.dp))
                
                // 商品描述
                Text(
                    text = goodsDetail.desc,
                    fontSize = 20.sp,
                    color = textBlack,
                    fontWeight = FontWeight.Normal,
                    lineHeight = 25.sp
                )
                
                Spacer(modifier = Modifier.height(24.dp))
                
                // 商品详情内容
                if (goodsDetail.content.isNotEmpty()) {
                    // The description section is built only when the HTML is not empty. The flag
                    // is passed as a plain Boolean, so this call recomposes when showWebView
                    // flips.
                    ShopGoodsDescription(content = goodsDetail.content, showWebView = showWebView.value)
                }
            }
        }
    }
}

/**
 * When a caller leaves out showWebView, the default of true shows the WebView at once with no
 * placeholder phase.
 */
@Composable
private fun ShopGoodsDescription(content: String, showWebView: Boolean = true) {
    Column {
        Text(
            text = "商品详情",
            fontSize = 18.sp,
            color = textBlack,
            fontWeight = FontWeight.Medium
        )
        Spacer(modifier = Modifier.height(16.dp))
        
        // 使用WebView显示HTML内容
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(200.dp)
        ) {
            // 始终显示占位内容层 防止透出背景
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(white, RoundedCornerShape(8.dp))
                    .clip(RoundedCornerShape(8.dp)),
                contentAlignment = Alignment.Center
            ) {
                // 占位内容 在WebView显示时淡出
                androidx.compose.animation.AnimatedVisibility(
                    visible = !showWebView,
                    enter = fadeIn(),
                    exit = fadeOut()
                ) {
                    // The placeholder sits in a layer that is always present under the WebView.
                    // Only this text fades, so the white rounded background stays behind the
                    // transparent page.
                    Text(
                        text = "加载中...",
                        fontSize = 14.sp,
                        color = textGray
                    )
                }
            }
            
            // WebView层 在准备好后显示
            androidx.compose.animation.AnimatedVisibility(
                visible = showWebView,
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                // factory builds the WebView once. update wraps content, inserted as is, into a
                // full HTML page with inline styles and loads it with a null base URL. update runs
                // after creation and on later recompositions, so each run reloads the page.
                // Relative URLs inside content have no base to resolve against.
                AndroidView(
                    factory = { context ->
                        WebView(context).apply {
                            // The client is attached before any page is loaded, so it sees the
                            // first load too.
                            webViewClient = ShopGoodsDescriptionWebViewClient()
                            settings.apply {
                                // Scripts, DOM storage, and file and content URI access are all
                                // off, so the markup renders only as static HTML and CSS.
                                javaScriptEnabled = false
                                domStorageEnabled = false
                                allowFileAccess = false // 禁用文件访问
                                allowContentAccess = false // 禁用内容访问
                            }
                            // 设置WebView背景为透明 避免白色背景透出
                            setBackgroundColor(android.graphics.Color.TRANSPARENT)
                        }
                    },
                    modifier = Modifier.fillMaxSize(),
                    update = { webView ->
                        val htmlContent = """
                            <html>
                            <head>
                                <meta name="viewport" content="width=device-width, initial-scale=1.0">
                                <style>
                                    body {
                                        font-family: -apple-system, BlinkMacSystemFont, 'Segoe UI', Roboto, sans-serif;
                                        font-size: 14px;
                                        line-height: 1.6;
                                        color: #333;
                                        margin: 0;
                                        padding: 0;
                                        background-color: transparent;
                                    }
                                    p { margin: 8px 0; }
                                    img { max-width: 100%; height: auto; }
                                </style>
                            </head>
                            <body>
                                $content
                            </body>
                            </html>
                        """.trimIndent()
                        
                        webView.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null)
                    }
                )
            }
        }
    }
}

/**
 * LocalInspectionMode is true in this preview, so the screen takes the mock-data path and never
 * creates a ShopRepository.
 */
@Preview(showBackground = true)
@Composable
fun ShopGoodsDetailScreenPreview() {
    ElectricAppTheme {
        ShopGoodsDetailScreen(goodsId = 1, onBackClick = {})
    }
}
