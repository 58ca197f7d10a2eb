/*
 * Shows a read-only screen of the fault information, fault photos and videos, and selected parts
 * for one service order. onCreate reads the order id from the launching intent and passes it to
 * RelatedMediaContent, which keeps all screen data in remembered Compose state. A LaunchedEffect
 * keyed on the id and a reload counter fills that state through ServiceOrderRepository callbacks.
 * Tapping a media item stores it and opens MediaPreviewDialog, and tapping the error text bumps
 * the counter so the load runs again. FaultInfoSection and SelectedPartsSection only render the
 * values they are given.
 */
package com.coder.electricapp.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.coder.electricapp.api.model.FaultBriefInfo
import com.coder.electricapp.api.model.FaultGoodsInfoItem
import com.coder.electricapp.api.model.MediaItem
import com.coder.electricapp.api.repository.ServiceOrderRepository
import com.coder.electricapp.components.form.FaultPartsSelectorComponent
import com.coder.electricapp.components.form.SelectedParts
import com.coder.electricapp.components.form.media.MediaPreviewDialog
import com.coder.electricapp.components.form.media.MediaUtils
import com.coder.electricapp.components.navigation.TopNavigationBar
import com.coder.electricapp.ui.theme.ElectricAppTheme
import com.coder.electricapp.ui.theme.FaultReportTextDark
import com.coder.electricapp.ui.theme.OrderDetailTextLightGray
import com.coder.electricapp.ui.theme.TextBlack
import com.coder.electricapp.ui.theme.formBackgroundGray

/**
 * 相关照片/视频/配件 Activity
 *
 * 显示故障信息、故障照片、视频和已选配件
 */
class RelatedMediaActivity : ComponentActivity() {

    companion object {
        const val EXTRA_ORDER_ID = "order_id"

        /**
         * Builds the launch intent under EXTRA_ORDER_ID, the same key onCreate reads back, so
         * callers do not have to repeat the extra name.
         */
        fun createIntent(context: Context, orderId: String): Intent {
            return Intent(context, RelatedMediaActivity::class.java).apply {
                putExtra(EXTRA_ORDER_ID, orderId)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // A missing extra becomes an empty string, which fails the numeric parse in the load
        // effect, so the screen stays empty and shows no error text.
        val orderId = intent.getStringExtra(EXTRA_ORDER_ID) ?: ""

        setContent {
            ElectricAppTheme {
                RelatedMediaContent(
                    orderId = orderId,
                    onBackClick = { finish() }
                )
            }
        }
    }

    @Composable
    internal fun RelatedMediaContent(
        orderId: String,
        onBackClick: () -> Unit
    ) {
        val context = LocalContext.current
        // remember keeps a single repository instance across recompositions instead of building a
        // new one on every pass.
        val serviceOrderRepository = remember { ServiceOrderRepository(context) }

        // 状态管理
        var faultInfo by remember { mutableStateOf<FaultBriefInfo?>(null) }
        var imageList by remember { mutableStateOf<List<MediaItem>>(emptyList()) }
        var videoList by remember { mutableStateOf<List<MediaItem>>(emptyList()) }
        var goodsList by remember { mutableStateOf<List<FaultGoodsInfoItem>>(emptyList()) }
        var loadError by remember { mutableStateOf<String?>(null) }
        // The load never reads reloadKey's value; changing it, for example from 0 to 1, only
        // restarts the LaunchedEffect that is keyed on it.
        var reloadKey by remember { mutableStateOf(0) }
        var showPreview by remember { mutableStateOf(false) }
        // selectedMedia is not cleared when the preview is dismissed, so the dialog still receives
        // the last item while showPreview is false.
        var selectedMedia by remember { mutableStateOf<MediaUtils.MediaInfo?>(null) }

        // 加载数据
        LaunchedEffect(orderId, reloadKey) {
            // A non-numeric id such as "A12" parses to null, and the effect returns without
            // calling the repository, leaving loadError null and every list empty.
            val orderIdInt = orderId.toIntOrNull() ?: return@LaunchedEffect

            // On success, all four values are replaced and any earlier error is cleared. On
            // failure, the data already shown stays in place and only the fixed retry message is
            // set.
            serviceOrderRepository.getFaultGoodsInfo(
                orderId = orderIdInt,
                onSuccess = { data ->
                    faultInfo = data.faultInfo
                    imageList = data.images
                    videoList = data.videos
                    goodsList = data.goods
                    loadError = null
                },
                onError = { error ->
                    // 显示错误提示，点击后重试
                    loadError = "加载失败，点击重试"
                }
            )
        }

        Scaffold { innerPadding ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.White)
                    .padding(innerPadding)
            ) {
                // 导航栏
                TopNavigationBar(
                    title = "相关照片/视频/配件",
                    onBackClick = onBackClick
                )

                // 内容区域
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                ) {
                    Spacer(modifier = Modifier.height(10.dp))

                    // The retry text appears above the sections only while loadError is non-null,
                    // and the sections below still render whatever data they last received.
                    loadError?.let { message ->
                        Text(
                            text = message,
                            modifier = Modifier
                                .padding(horizontal = 20.dp)
                                .clickable {
                                    // Clearing the message first hides the text at once.
                                    // Incrementing the key then relaunches the load, and a second
                                    // failure sets the message again.
                                    loadError = null
                                    reloadKey++
                                },
                            color = Color.Red,
                            fontSize = 14.sp
                        )
                    }

                    // 故障信息部分
                    FaultInfoSection(
                        faultInfo = faultInfo,
                        images = imageList,
                        videos = videoList,
                        onItemClick = { mediaInfo ->
                            selectedMedia = mediaInfo
                            showPreview = true
                        }
                    )

                    // 分割线
                    Spacer(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(8.dp)
                            .background(formBackgroundGray)
                    )

                    // 已选配件部分
                    SelectedPartsSection(goods = goodsList)

                    // 分割线
                    Spacer(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(8.dp)
                            .background(formBackgroundGray)
                    )

                    Spacer(modifier = Modifier.height(20.dp))
                }

                // 媒体预览弹窗
                MediaPreviewDialog(
                    info = selectedMedia,
                    onDismiss = { showPreview = false },
                    visible = showPreview
                )
            }
        }
    }
}

/**
 * 故障信息：故障照片/视频（点击后预览）、故障描述和故障名称
 */
@Composable
private fun FaultInfoSection(
    faultInfo: FaultBriefInfo?,
    images: List<MediaItem>,
    videos: List<MediaItem>,
    onItemClick: (MediaUtils.MediaInfo) -> Unit
) {
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 20.dp)) {
        Text(
            text = "故障信息",
            modifier = Modifier.padding(start = 20.dp, bottom = 12.dp),
            color = FaultReportTextDark,
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold
        )
        // Media clicks go straight to onItemClick, which in RelatedMediaContent sets selectedMedia
        // and shows the preview.
        MediaGridReadonly(images = images, videos = videos, onMediaClick = onItemClick)
        Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp)) {
            // weight(1f) gives the description column the width left after the 16dp spacer and the
            // name text, so a long remark wraps instead of pushing the name out of the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(text = "故障描述", color = TextBlack, fontSize = 14.sp, fontWeight = FontWeight.Medium)
                Spacer(modifier = Modifier.height(6.dp))
                // orEmpty renders blank text both before the first load, when faultInfo is null,
                // and when the remark itself is null.
                Text(text = faultInfo?.remark.orEmpty(), color = OrderDetailTextLightGray, fontSize = 12.sp)
            }
            Spacer(modifier = Modifier.width(16.dp))
            Text(text = faultInfo?.name.orEmpty(), color = TextBlack, fontSize = 14.sp, fontWeight = FontWeight.Medium)
        }
    }
}

/**
 * 已选配件（只读）
 */
@Composable
private fun SelectedPartsSection(goods: List<FaultGoodsInfoItem>) {
    // readOnly is set so the shared selector component only displays the parts; this screen has no
    // callback to receive changes.
    FaultPartsSelectorComponent(
        readOnly = true,
        selectedParts = goods.map {
            // Each goods item becomes exactly one SelectedParts, and an empty list gives an empty
            // selection. The arguments are positional, so their order must match the SelectedParts
            // constructor's parameter order.
            SelectedParts(it.goodsId, it.goodsName, it.goodsImage, it.goodsPrice, it.goodsNum, it.goodsDeviceId, it.goodsUniqueId)
        }
    )
}
