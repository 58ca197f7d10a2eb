/*
 * Renders an order's detail screen as one scrolling column. At the top is a green header card with
 * the avatar, name, tag and dial icon from userInfo. Below it a white card shows the address, the
 * fault, entry rows for media, and label/value lines, followed by a grid of buttons built from the
 * response's actionButtons. OrderDetailComponent lays out the fixed parts from a nullable
 * OrderDetailResponse, showing placeholder text while fields are missing, and passes the buttons
 * to ActionButtonsRow. ActionButtonsRow maps each button's method string to one of three things:
 * an activity launch, a payment or rating bottom sheet, or a confirmed call through
 * OrderActionUtils.executeOrderAction. It keeps dialog, sheet and in-progress flags as remembered
 * state, and data is reloaded only by the caller through the lambdas passed in.
 */
package com.coder.electricapp.components.order

import android.content.Intent
import android.net.Uri
import android.util.Log
import android.widget.Toast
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
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.amap.api.maps.model.LatLng
import com.coder.electricapp.R
import com.coder.electricapp.activity.NavigationActivity
import com.coder.electricapp.activity.RepairFinishActivity
import com.coder.electricapp.activity.RepairQuoteActivity
import com.coder.electricapp.api.model.OrderDetailActionButton
import com.coder.electricapp.api.model.OrderDetailResponse
import com.coder.electricapp.api.model.OrderDetailSubItem
import com.coder.electricapp.components.label.StatusLabel
import com.coder.electricapp.components.selection.OrderPaymentBottomSheet
import com.coder.electricapp.components.selection.RatingBottomSheet
import com.coder.electricapp.ui.theme.Black
import com.coder.electricapp.ui.theme.CardLabelGray
import com.coder.electricapp.ui.theme.ElectricAppTheme
import com.coder.electricapp.ui.theme.GreenPrimary
import com.coder.electricapp.ui.theme.OrderDetailBackgroundCard
import com.coder.electricapp.ui.theme.OrderDetailTextDark
import com.coder.electricapp.ui.theme.OrderDetailTextDarkBlue
import com.coder.electricapp.ui.theme.OrderDetailTextLightGray
import com.coder.electricapp.ui.theme.White
import com.coder.electricapp.utils.OrderActionUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Holds no state except the scroll position. Everything shown comes from response, and each
 * missing field falls back to a placeholder string, so the same call draws both the loading screen
 * (response null) and the loaded one. onRefresh is also used as the click handler of the fault
 * media row further down.
 */
@Composable
fun OrderDetailComponent(
    response: OrderDetailResponse?,
    modifier: Modifier = Modifier,
    onRefresh: () -> Unit = {},
    onArriveDone: () -> Unit = {},
    showArriveOnly: Boolean = false,
    onPaid: () -> Unit = {},
    showBackButton: Boolean = false,
    onBackClick: () -> Unit = {}
) {
    // Used to build the Coil image request, to start the dial and activity intents, and to show
    // toasts from the button handlers.
    val context = LocalContext.current
    // Remembered so the scroll offset survives recomposition; the whole screen, action buttons
    // included, scrolls as one column.
    val scrollState = rememberScrollState()
    
    // The horizontal padding comes after verticalScroll, so it insets the content inside the
    // scrolling area rather than shrinking the scroll container itself.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(scrollState)
            .padding(horizontal = 16.dp), // 左右外边距
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 左上角返回按钮
        if (showBackButton) {
            // The clickable sits between two paddings: the outer 8dp top padding is not tappable,
            // while the inner 8dp padding widens the tap area around the 16dp icon to a 32dp
            // square.
            Icon(
                painter = painterResource(id = R.drawable.ic_back),
                contentDescription = "返回",
                modifier = Modifier.padding(top = 8.dp).clickable { onBackClick() }.padding(8.dp).size(16.dp),
                tint = Color.Black
            )
        }

        // 顶部间距
        Spacer(modifier = Modifier.height(16.dp))
        
        // 绿色背景卡片 - 25dp圆角
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(
                topStart = 25.dp,
                topEnd = 25.dp,
                bottomStart = 0.dp,
                bottomEnd = 0.dp
            ),
            colors = CardDefaults.cardColors(
                containerColor = GreenPrimary
            ),
            elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
        ) {
            // The 20dp inner padding matches the white card's padding below, so the header row and
            // the body content start at the same inset.
            Column(
                modifier = Modifier.padding(20.dp)
            ) {
                // 用户信息
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // 左侧头像、名称和标签
                    Row(
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // 头像逻辑
                        val avatarUrl = response?.userInfo?.avatar?.trim() ?: ""
                        // Only a userInfo type exactly equal to "ec" gets the electrician
                        // placeholder; any other value, including null, gets the ordinary user
                        // placeholder.
                        val defaultAvatar = if (response?.userInfo?.type == "ec") {
                            R.drawable.ic_electrician_default_avatar
                        } else {
                            R.drawable.ic_user_default_avatar
                        }

                        // A null or whitespace-only URL has already been trimmed to empty and
                        // skips the network request. Otherwise Coil loads the image, clipped to a
                        // 42dp circle, and shows the default drawable both while loading and if
                        // loading fails.
                        if (avatarUrl.isNotEmpty()) {
                            AsyncImage(
                                model = ImageRequest.Builder(context)
                                    .data(avatarUrl)
                                    .crossfade(true)
                                    .build(),
                                contentDescription = "头像",
                                modifier = Modifier
                                    .size(42.dp)
                                    .clip(CircleShape),
                                placeholder = painterResource(defaultAvatar),
                                error = painterResource(defaultAvatar)
                            )
                        } else {
                            // An unspecified tint keeps the drawable's own colours instead of
                            // recolouring it with the current content colour.
                            Icon(
                                painter = painterResource(defaultAvatar),
                                contentDescription = "默认头像",
                                modifier = Modifier.size(42.dp),
                                tint = Color.Unspecified
                            )
                        }
                        Spacer(modifier = Modifier.width(15.dp))
                        // Falls back to the loading text while response or userInfo is null.
                        Text(
                            text = response?.userInfo?.name ?: "加载中...",
                            color = White,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                        // 用户类型展示（标签）
                        if (!response?.userInfo?.tag.isNullOrBlank()) {
                            // The spacer and the label are emitted only for a non-blank tag, so an
                            // empty tag leaves no gap after the name.
                            Spacer(modifier = Modifier.width(8.dp))
                            // The non-null assertions rest on the isNullOrBlank check just above
                            // having seen a non-null tag. Each colour is parsed from a fixed hex
                            // string; if parsing throws, the same colour written as a hex literal
                            // is used instead.
                            StatusLabel(
                                response!!.userInfo!!.tag!!,
                                try { Color(android.graphics.Color.parseColor("#FBF7DB")) } catch (_: Exception) { Color(0xFFFBF7DB) },
                                try { Color(android.graphics.Color.parseColor("#D39E0F")) } catch (_: Exception) { Color(0xFFD39E0F) },
                                false
                            )
                        }
                    }
                    
                    // 右侧拨号图标
                    if (!response?.userInfo?.phone.isNullOrEmpty()) {
                        // Copied into a local so the click lambda below dials the number read
                        // during this composition.
                        val phoneNumber = response!!.userInfo!!.phone!!
                        Icon(
                            painter = painterResource(R.drawable.ic_user_phone),
                            contentDescription = "拨打电话",
                            modifier = Modifier
                                .size(42.dp)
                                .clickable {
                                    // ACTION_DIAL opens the dialer with the number filled in but
                                    // does not place the call itself. A phone value of 12345
                                    // becomes the data URI tel:12345.
                                    val intent = Intent(Intent.ACTION_DIAL)
                                    intent.data = Uri.parse("tel:$phoneNumber")
                                    context.startActivity(intent)
                                },
                            tint = Color.Unspecified
                        )
                    }
                }
            }
        }
        
        // 绿色衬底条
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(25.dp)
                .background(GreenPrimary)
                .offset(y = (-1).dp)
        )

        // 白色区块 - 向上偏移，与绿色卡片重叠
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .offset(y = (-25).dp),
            shape = RoundedCornerShape(
                topStart = 25.dp,
                topEnd = 25.dp,
                bottomStart = 0.dp,
                bottomEnd = 0.dp
            ),
            colors = CardDefaults.cardColors(
                containerColor = White
            ),
            elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
        ) {
            // The white card is drawn 25dp higher than its layout slot by its offset, so it covers
            // the 25dp green strip, and the strip's green shows behind its rounded top corners. An
            // offset does not shrink the slot, so 25dp of reserved space stays below the card
            // before the buttons.
            Column(
                modifier = Modifier.padding(20.dp)
            ) {
                Column {
                    // 地址信息区域
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // 左侧图标
                        Column(
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            // 位置图标
                            Box(
                                modifier = Modifier
                                    .size(42.dp)
                                    .clip(CircleShape)
                                    .background(GreenPrimary),
                                contentAlignment = Alignment.Center
                            ) {
                                Icon(
                                    painter = painterResource(R.drawable.ic_topbar_location),
                                    contentDescription = "地址",
                                    modifier = Modifier.size(20.dp),
                                    tint = White
                                )
                            }
                        }
                        Spacer(modifier = Modifier.width(16.dp))
                        // weight(1f) gives the address text all the width left after the icon and
                        // spacer, so long addresses wrap instead of running past the row.
                        Column(
                            modifier = Modifier.weight(1f)
                        ) {
                            // Shows the loading placeholder until addressInfo is present. The
                            // address text has no click handler; navigation starts only from the
                            // navigation action button.
                            Text(
                                text = response?.addressInfo?.address ?: "加载中...",
                                color = OrderDetailTextDarkBlue,
                                fontSize = 18.sp,
                                fontWeight = FontWeight.SemiBold
                            )
                        }
                    }
                }

                Spacer(modifier = Modifier.height(22.dp))
                
                // 问题信息区域
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // 问题图标
                    Box(
                        modifier = Modifier
                            .size(42.dp)
                            .clip(CircleShape)
                            .background(GreenPrimary),
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            painter = painterResource(R.drawable.ic_warning),
                            contentDescription = "问题",
                            modifier = Modifier.size(20.dp),
                            tint = White
                        )
                    }
                    Spacer(modifier = Modifier.width(16.dp))
                    // Weighted like the address column, so the fault name and remark wrap within
                    // the space left beside the icon.
                    Column(
                        modifier = Modifier.weight(1f)
                    ) {
                        // 问题标题
                        Text(
                            text = response?.faultInfo?.name ?: "加载中...",
                            color = OrderDetailTextDarkBlue,
                            fontSize = 18.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                        // The remark falls back to a no-description message rather than the
                        // loading text, so that message appears both while loading and for a
                        // loaded order without a remark.
                        Spacer(modifier = Modifier.height(5.dp))
                        // 问题描述
                        Text(
                            text = response?.faultInfo?.remark ?: "暂无详细描述",
                            color = OrderDetailTextLightGray,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Light,
                            lineHeight = 20.sp
                        )
                    }
                }
                
                Spacer(modifier = Modifier.height(22.dp))

                // 功能入口区域：故障相关图片/视频/配件
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { onRefresh.invoke() },
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Tapping anywhere in the enclosing row calls onRefresh. The row opens no
                    // screen of its own, and it is shown whether or not response is null.
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Box(
                            modifier = Modifier
                                .size(42.dp)
                                .clip(CircleShape)
                                .background(GreenPrimary),
                            contentAlignment = Alignment.Center
                        ) {
                            Icon(
                                painter = painterResource(R.drawable.ic_picture),
                                contentDescription = "图片",
                                modifier = Modifier.size(15.dp),
                                tint = White
                            )
                        }
                        Spacer(modifier = Modifier.width(16.dp))
                        Text(
                            text = "故障相关图片/视频/配件",
                            color = OrderDetailTextDark,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Medium
                        )
                    }
                    // The chevron only hints that the row can be tapped; it has no click handler
                    // of its own.
                    Icon(
                        painter = painterResource(R.drawable.ic_arrow_right),
                        contentDescription = "查看",
                        modifier = Modifier.size(20.dp),
                        tint = OrderDetailTextLightGray
                    )
                }

                // The repair media entry appears only when a response exists and its
                // finishImagesVideos flag is true.
                if (response != null && response.finishImagesVideos) {
                    Spacer(modifier = Modifier.height(14.dp))
                    // 功能入口：查看维修相关图片/视频
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                // The order id is turned into a string and passed to
                                // RepairFinishActivity's view intent. The finish action button
                                // below uses the edit intent of the same activity instead.
                                response?.id?.toString()?.let { orderId ->
                                    context.startActivity(RepairFinishActivity.createViewIntent(context, orderId))
                                }
                            },
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Box(
                                modifier = Modifier
                                    .size(42.dp)
                                    .clip(CircleShape)
                                    .background(GreenPrimary),
                                contentAlignment = Alignment.Center
                            ) {
                                Icon(
                                    painter = painterResource(R.drawable.ic_finish),
                                    contentDescription = "图片/视频",
                                    modifier = Modifier.size(15.dp),
                                    tint = White
                                )
                            }
                            Spacer(modifier = Modifier.width(16.dp))
                            Text(
                                text = "维修相关图片/视频",
                                color = OrderDetailTextDark,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Medium
                            )
                        }
                        Icon(
                            painter = painterResource(R.drawable.ic_arrow_right),
                            contentDescription = "查看",
                            modifier = Modifier.size(20.dp),
                            tint = OrderDetailTextLightGray
                        )
                    }
                }

                Spacer(modifier = Modifier.height(22.dp))

                // 分割线
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(1.dp)
                        .background(OrderDetailBackgroundCard)
                )

                // Together with the divider above, this spacer separates the fixed sections from
                // the label/value list that follows.
                Spacer(modifier = Modifier.height(24.dp))

                // 订单详情信息
                OrderDetailInfo(response)
            }
        }

        // 操作按钮
        response?.actionButtons?.let { actionButtons ->
            if (actionButtons.isNotEmpty()) {
                // The spacer and buttons are composed only for a non-empty list, so a null or
                // empty actionButtons adds nothing. That also leaves out the payment sheet, rating
                // sheet and confirm dialog, which live inside ActionButtonsRow.
                Spacer(modifier = Modifier.height(16.dp))
                // The arguments are positional, so they bind to ActionButtonsRow's parameters in
                // its declared order (list, response, onRefresh, showArriveOnly, onDone, onPaid,
                // modifier), not by the names used at this call.
                ActionButtonsRow(
                    actionButtons,
                    response,
                    onArriveDone,
                    showArriveOnly,
                    onPaid,
                    onRefresh,
                    Modifier
                        .fillMaxWidth()
                        .padding(bottom = 20.dp)
                )
            }
        }
    }
}

/**
 * Draws response.items as label/value rows in list order; a null response or null items gives an
 * empty column.
 */
@Composable
private fun OrderDetailInfo(response: OrderDetailResponse?) {
    val items = response?.items ?: emptyList()
    
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 循环渲染 items
        items.forEachIndexed { _, item ->
            Row(
                modifier = androidx.compose.ui.Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // 标签
                Text(
                    text = item.label,
                    color = CardLabelGray,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Normal
                )
                
                // 值（金额类前缀￥）
                val displayValue = if (item.label.contains("金额") && !item.value.trim().startsWith("￥")) "￥${item.value}" else item.value
                // Labels containing 金额 get a ￥ prefix unless the trimmed value already starts with
                // one. A value of 120.00 shows ￥120.00, while " ￥120.00" is shown unchanged,
                // leading space included. Labels without that word show their value as is.
                Text(
                    text = displayValue,
                    color = Black,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Normal
                )
            }
            
            // A spacer follows every row, the last one included, so a non-empty list always ends
            // with 20dp of space.
            Spacer(modifier = androidx.compose.ui.Modifier.height(20.dp))
        }
    }
}

/**
 * Lays out the action buttons two per row and owns all their short-lived UI state: the confirm
 * dialog, the in-progress flag, the payment and rating sheets, and the action waiting for
 * confirmation. The state is remembered here, so it resets whenever this composable leaves
 * composition, for example when the caller's button list becomes empty.
 */
@Composable
private fun ActionButtonsRow(
    list: List<OrderDetailActionButton>,
    response: OrderDetailResponse,
    onRefresh: () -> Unit = {},
    showArriveOnly: Boolean = false,
    onDone: () -> Unit = {},
    onPaid: () -> Unit = {},
    modifier: Modifier = Modifier
) {
    // Captured for the intents, toasts and OrderActionUtils calls made from the click handlers and
    // sheet callbacks.
    val context = LocalContext.current
    
    // 确认弹窗状态
    var showConfirm by remember { mutableStateOf(false) }
    // 操作执行中状态
    var isProcessing by remember { mutableStateOf(false) }

    // 支付弹窗状态
    var showPayment by remember { mutableStateOf(false) }
    // Filled from the pay button's params when it is clicked and handed to the payment sheet; it
    // stays empty until a pay button is pressed.
    var paymentItems by remember { mutableStateOf<List<OrderDetailSubItem>>(emptyList()) }
    
    // 评价弹窗状态
    var showRating by remember { mutableStateOf(false) }
    // Holds the comment button's params so that the later rating submission can include them in
    // its request.
    var ratingItems by remember { mutableStateOf<List<OrderDetailSubItem>>(emptyList()) }
    
    // 确认后待执行的操作
    var pendingAction by remember { mutableStateOf<(() -> Unit)?>(null) }

    // 根据 showArriveOnly 过滤按钮列表：仅显示 arrive 按钮
    val btns = if (showArriveOnly) list.filter { it.method == "arrive" } else list
    // Splits the buttons into rows of two. Five buttons give [[1,2],[3,4],[5]], and the lone fifth
    // button later fills the whole width. With showArriveOnly set and no arrive button, the list
    // is empty and no rows are drawn, though the sheets below are still composed.
    val pairs = btns.chunked(2)
    // spacedBy(10.dp) here and in each row gives the same 10dp gap between rows and between the
    // two buttons of a row.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start
    ) {
        pairs.forEach { rowPair ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                // A new click lambda is built for each button on every recomposition, capturing
                // this btn and the current response.
                rowPair.forEach { btn ->
                    // 定义按钮点击处理函数
                    val onButtonClick: () -> Unit = {
                        when (btn.method) {
                            "navigation" -> {
                                val lat = response.addressInfo?.lat
                                val lng = response.addressInfo?.lng
                                // Both coordinates must be present; otherwise a short toast
                                // reports the missing destination and no screen is started.
                                if (lat != null && lng != null) {
                                    // The destination is the order's address coordinates, and the
                                    // order id travels as a string.
                                    val navigationIntent = NavigationActivity.createIntent(
                                        context,
                                        LatLng(0.0, 0.0),
                                        LatLng(lat, lng),
                                        response.id.toString()
                                    )
                                    context.startActivity(navigationIntent)
                                } else {
                                    Toast.makeText(context, "缺少目的地坐标，无法导航", Toast.LENGTH_SHORT).show()
                                }
                            }
                            "quote" -> {
                                // 跳转到 RepairQuoteActivity
                                val quoteIntent = RepairQuoteActivity.createIntent(
                                    context,
                                    response.id.toString()
                                )
                                // quote only opens the quote screen with the order id; no
                                // confirmation dialog or API call happens for it here.
                                context.startActivity(quoteIntent)
                            }
                            "pay" -> {
                                // 打开支付弹窗
                                paymentItems = btn.params
                                // Both writes happen in the same click, so the sheet opens already
                                // holding this button's params.
                                showPayment = true
                            }
                            "comment" -> {
                                // 显示评价弹窗
                                ratingItems = btn.params
                                // Same order as for pay: the params are stored first, so the
                                // submit callback further down reads them from ratingItems.
                                showRating = true
                            }
                            "finish" -> {
                                // 跳转到RepairFinishActivity编辑页面
                                val intent = RepairFinishActivity.createEditIntent(
                                    context,
                                    response.id.toString(),
                                    ArrayList(btn.params)
                                )
                                // finish opens the edit screen with the button's params, while the
                                // repair media row above opens the view-only screen.
                                context.startActivity(intent)
                            }
                            else -> {
                                // 设置待执行操作并显示确认弹窗
                                pendingAction = {
                                    if (btn.method == "arrive") {
                                        // arrive is started inside a coroutine on the main
                                        // dispatcher, while every other confirmed method calls
                                        // executeOrderAction directly in the else branch.
                                        CoroutineScope(Dispatchers.Main).launch {
                                            // The request params combine the button's method and
                                            // params, the order id, and the address latitude and
                                            // longitude as extra fields.
                                            OrderActionUtils.executeOrderAction(
                                                context,
                                                btn.method,
                                                OrderActionUtils.createOrderActionParams(
                                                    btn.method,
                                                    btn.params,
                                                    response.id,
                                                    OrderActionUtils.OrderActionAdditionalParams(
                                                        lat = response.addressInfo?.lat,
                                                        lng = response.addressInfo?.lng
                                                    )
                                                ),
                                                {
                                                    // Both callbacks clear isProcessing, which the
                                                    // confirm button set to true just before running
                                                    // this action. Otherwise the dialog's buttons would
                                                    // stay disabled the next time it opens.
                                                    isProcessing = false
                                                    // In arrive-only mode a successful arrive is
                                                    // reported through onDone; otherwise onRefresh is
                                                    // called.
                                                    if (showArriveOnly) onDone() else onRefresh()
                                                },
                                                {
                                                    // A failed arrive only clears the flag; there is no
                                                    // toast and no refresh.
                                                    isProcessing = false
                                                }
                                            )
                                        }
                                    } else {
                                        // 其他操作直接执行
                                        OrderActionUtils.executeOrderAction(
                                            context,
                                            btn.method,
                                            OrderActionUtils.createOrderActionParams(
                                                btn.method,
                                                btn.params,
                                                response.id,
                                                OrderActionUtils.OrderActionAdditionalParams(
                                                    lat = response.addressInfo?.lat,
                                                    lng = response.addressInfo?.lng
                                                )
                                            ),
                                            { orderActionResponse ->
                                                Log.d("OrderDetailComponent", "订单操作成功: ${orderActionResponse.message}")
                                                // Successful actions on this path show a toast,
                                                // unlike the arrive path above, which shows none.
                                                Toast.makeText(context, "订单操作成功", Toast.LENGTH_SHORT).show()
                                                isProcessing = false
                                                
                                                // 根据模式决定刷新方式
                                                if (showArriveOnly && btn.method == "arrive") {
                                                    onDone()
                                                } else {
                                                    onRefresh()
                                                }
                                            },
                                            { error ->
                                                Log.e("OrderDetailComponent", "订单操作失败: $error")
                                                // A failure is logged only: the user sees no message
                                                // and neither callback is invoked.
                                                isProcessing = false
                                            }
                                        )
                                    }
                                }
                                // For every method not matched above, opening the dialog is the
                                // only effect of the click; the stored lambda runs only when the
                                // confirm button is pressed.
                                showConfirm = true
                            }
                        }
                    }
                    
                    // 单个按钮占满整行，两个按钮平分宽度
                    Button(
                        onClick = onButtonClick,
                        modifier = (if (rowPair.size == 1) Modifier.fillMaxWidth() else Modifier.weight(1f))
                            .height(49.dp),
                        shape = RoundedCornerShape(4.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Color(android.graphics.Color.parseColor(btn.bgColor))
                        ),
                        border = if (btn.borderColor.isNotEmpty()) androidx.compose.foundation.BorderStroke(
                            1.dp,
                            Color(android.graphics.Color.parseColor(btn.borderColor))
                        ) else null
                    ) {
                        // In arrive-only mode the arrive button's text is replaced by a fixed
                        // label, and every other button shows its name field. Background, border
                        // and text colours are parsed from the button's hex strings, and an empty
                        // borderColor means no border at all.
                        Text(
                            // 当处于"直送到达"模式时，展示文案统一为"我已到达地点"
                            text = if (showArriveOnly && btn.method == "arrive") "我已到达地点" else btn.name,
                            color = Color(android.graphics.Color.parseColor(btn.textColor)),
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Medium
                        )
                    }
                }
            }
        }
    }

    // 支付弹窗
    OrderPaymentBottomSheet(
        showPayment,
        response.id,
        response.totalPrice.toDouble(),
        paymentItems,
        onPaid,
        { onRefresh() },
        { showPayment = false }
    )

    // 评价弹窗
    RatingBottomSheet(
        showRating,
        { showRating = false },
        { rating, issues, description ->
            // 处理评价提交
            val params = OrderActionUtils.createOrderActionParams(
                "comment",
                ratingItems,
                response.id,
                OrderActionUtils.OrderActionAdditionalParams(
                    commentStar = rating,
                    commentItems = issues,
                    commentRemark = description
                )
            )

            // Sends the comment method with the stored ratingItems plus the star rating, chosen
            // issues and remark as extra fields. On success the sheet closes and onRefresh runs.
            // On failure the sheet also closes, and the error is both logged and shown in a toast.
            OrderActionUtils.executeOrderAction(
                context,
                "comment",
                params,
                {
                    showRating = false
                    onRefresh()
                },
                { error ->
                    showRating = false
                    Log.e("OrderDetailComponent", "评价提交失败: $error")
                    Toast.makeText(context, "评价提交失败：$error", Toast.LENGTH_SHORT).show()
                }
            )
        }
    )
    
    // 确认弹窗
    if (showConfirm) {
        // Shown only while showConfirm is set. Dismissing by tapping outside, or pressing 取消,
        // clears pendingAction. 确定 closes the dialog, raises isProcessing, then runs the stored
        // lambda, so the dialog is already gone before the action finishes.
        AlertDialog(
            onDismissRequest = { 
                showConfirm = false
                pendingAction = null
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        showConfirm = false
                        val action = pendingAction
                        if (action != null) {
                            // The flag is raised before the action runs, so the action's
                            // callbacks, which reset it to false, always come after it.
                            isProcessing = true
                            action() // 执行待操作
                        }
                    },
                    enabled = !isProcessing
                ) {
                    Text("确定")
                }
            },
            dismissButton = {
                TextButton(
                    onClick = {
                        showConfirm = false
                        pendingAction = null
                    },
                    enabled = !isProcessing
                ) {
                    Text("取消")
                }
            },
            title = {
                Text("提示")
            },
            text = {
                Text("确认操作吗？")
            }
        )
    }
}

/**
 * The preview passes only a null response. It therefore shows the placeholder texts, the default
 * user avatar and the fault media row, with no tag, phone icon, repair media row, detail lines or
 * action buttons.
 */
@Preview(showBackground = true)
@Composable
fun OrderDetailComponentPreview() {
    ElectricAppTheme {
        OrderDetailComponent(
            response = null
        )
    }
}
