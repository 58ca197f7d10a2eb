/*
 * Builds a repair-quote screen that loads an order's fault details and already-quoted goods, shows
 * the fault media and description above a parts-selector form, and submits the chosen parts as a
 * "quote" order action. Loaded goods seed the shared currentSelected state. The form's own
 * selection changes and results from the shop picker, taken in through handleShopResult, also
 * write to that state, and each change rebuilds the form config with the new selection as its
 * initial data. The form hands back a validator and a value getter, which the submit button calls
 * before it checks device unique ids and sends the request. On success it sets refresh flags on
 * ScreenEventBus and calls onSubmitted.
 */
package com.coder.electricapp.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import coil.request.videoFrameMillis
import com.coder.electricapp.api.model.FaultBriefInfo
import com.coder.electricapp.api.model.FaultGoodsInfoItem
import com.coder.electricapp.api.model.MediaItem
import com.coder.electricapp.api.model.OrderActionGoods
import com.coder.electricapp.api.model.OrderActionsParams
import com.coder.electricapp.api.repository.ServiceOrderRepository
import com.coder.electricapp.api.repository.ShopRepository
import com.coder.electricapp.components.form.DynamicFormComponent
import com.coder.electricapp.components.form.FormConfig
import com.coder.electricapp.components.form.FormField
import com.coder.electricapp.components.form.FormFieldType
import com.coder.electricapp.components.form.FormSection
import com.coder.electricapp.components.form.SelectedParts
import com.coder.electricapp.components.shop.Product
import com.coder.electricapp.ui.theme.ElectricAppTheme
import com.coder.electricapp.ui.theme.faultReportTextDark
import com.coder.electricapp.ui.theme.formBackgroundGray
import com.coder.electricapp.ui.theme.formLabelGray
import com.coder.electricapp.ui.theme.greenPrimary
import com.coder.electricapp.ui.theme.mediaUploadBackgroundGray
import com.coder.electricapp.ui.theme.orderDetailTextLightGray
import com.coder.electricapp.ui.theme.textBlack
import com.coder.electricapp.ui.theme.white
import com.coder.electricapp.utils.OrderActionUtils
import com.coder.electricapp.utils.ScreenEventBus
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Field-change id whose value is the price text shown in the bottom bar; a non-String value falls
 * back to "￥0.00".
 */
private const val PriceKey = "partsSelection_price"
/**
 * Prefix for the selector's keys: "_selected" holds the parts list and "_click" asks to open the
 * shop picker.
 */
private const val FieldId = "partsSelection"
/**
 * Seeded as true in the form's initial data and read back at submit; a missing or non-Boolean
 * value also counts as true.
 */
private const val NeedUniqueIdKey = "partsSelection_need_unique_id"

@Composable
internal fun RepairQuoteContent(
    orderId: String,
    onBack: () -> Unit,
    onSubmitted: () -> Unit
) {
    val context = LocalContext.current
    // remember keeps one repository instance per composition instead of creating a new one on
    // every recomposition.
    val repository = remember { ServiceOrderRepository(context) }
    val shopRepository = remember { ShopRepository(context) }
    val scope = rememberCoroutineScope()

    var faultInfo by remember { mutableStateOf<FaultBriefInfo?>(null) }
    var faultImageList by remember { mutableStateOf<List<MediaItem>>(emptyList()) }
    var faultVideoList by remember { mutableStateOf<List<MediaItem>>(emptyList()) }
    var existingGoodsList by remember { mutableStateOf<List<FaultGoodsInfoItem>>(emptyList()) }
    // Filled in by the form through onValidationTrigger; while it is null, submit treats the form
    // as valid.
    var validateFn by remember { mutableStateOf<(() -> Boolean)?>(null) }
    // Filled in through onFormDataTrigger; while it is null, submit reads an empty map and so
    // sends no goods.
    var getFormValuesFn by remember { mutableStateOf<(() -> Map<String, Any?>)?>(null) }
    var currentPriceDisplay by remember { mutableStateOf("￥0.00") }

    LaunchedEffect(orderId) {
        // A non-numeric id such as "abc" gives null and skips loading, so the screen stays with
        // empty lists, while "101" loads order 101.
        val id = orderId.toIntOrNull() ?: return@LaunchedEffect
        // A failed load shows a toast and leaves the screen, so no quote is built without the loaded goods.
        repository.getFaultGoodsInfo(
            orderId = id,
            onSuccess = { data ->
                faultInfo = data.faultInfo
                faultImageList = data.images
                faultVideoList = data.videos
                existingGoodsList = data.goods
            },
            onError = {
                Toast.makeText(context, "故障信息加载失败", Toast.LENGTH_SHORT).show()
                onBack()
            }
        )
    }

    // Maps the loaded goods into the selector's SelectedParts shape, keeping device id and unique
    // ids so bound codes survive; it recomputes only when existingGoodsList changes.
    val initialSelectedFromGoods = remember(existingGoodsList) {
        existingGoodsList.map { item ->
            SelectedParts(
                id = item.goodsId,
                name = item.goodsName,
                thumbs = item.goodsImage,
                price = item.goodsPrice,
                quantity = item.goodsNum,
                goodsDeviceId = item.goodsDeviceId,
                goodsUniqueId = item.goodsUniqueId
            )
        }
    }
    // The remembered value is taken once, at first composition, when the goods list is still
    // empty; the effect below replaces it once the goods arrive.
    val currentSelected = remember { mutableStateOf(initialSelectedFromGoods) }
    // Runs again each time the mapped goods change, which overwrites whatever selection the user
    // had made with the loaded list.
    LaunchedEffect(initialSelectedFromGoods) {
        currentSelected.value = initialSelectedFromGoods
    }

    // The shop result comes back here after the "_click" branch launches ShopActivity, and the
    // parsed products are passed on to handleShopResult.
    val shopLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) { result ->
        handleShopResult(scope, shopRepository, currentSelected, result)
    }

    // Keyed on the selection so that a new list instance is built on each change, which in turn
    // makes formConfig rebuild even though the field itself stays the same.
    val formFields = remember(currentSelected.value) {
        listOf(
            FormField(
                id = FieldId,
                type = FormFieldType.FAULT_PARTS_SELECTOR,
                label = "更换配件"
            )
        )
    }

    // Carries the current selection into the form as initial data, so a rebuilt form shows parts
    // added from the shop.
    val staticInitialValues = remember(currentSelected.value) {
        mapOf(
            "${FieldId}_selected" to currentSelected.value,
            NeedUniqueIdKey to true
        )
    }

    val formConfig = remember(formFields, staticInitialValues) {
        FormConfig(
            title = "",
            sections = listOf(FormSection(fields = formFields)),
            initialData = staticInitialValues,
            onFieldChange = { id, value ->
                when (id) {
                    // The form reports the computed total here, and the bottom bar reads this
                    // state, so the price updates without rebuilding the config.
                    PriceKey -> currentPriceDisplay = value as? String ?: "￥0.00"
                    "${FieldId}_click" -> {
                        // Ids already chosen are sent as a JSON array under "already_selected",
                        // together with selection_mode, so the shop can tell which parts are
                        // already picked.
                        val excludeIds = currentSelected.value.map { it.id }
                        val intent = Intent(context, ShopActivity::class.java).apply {
                            putExtra("selection_mode", true)
                            putExtra("already_selected", Gson().toJson(excludeIds))
                        }
                        // The result is handled asynchronously by shopLauncher's callback, not on
                        // this line.
                        shopLauncher.launch(intent)
                    }
                    "${FieldId}_selected" -> currentSelected.value = value as? List<SelectedParts> ?: emptyList()
                }
            },
            onSubmit = { _ -> },
            customBottomContent = {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(white)
                ) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(bottom = 12.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(text = "更换配件报价", color = textBlack, fontSize = 14.sp)
                        Text(
                            text = currentPriceDisplay,
                            color = textBlack,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Medium
                        )
                    }
                    // Submit runs in this order: validate the form, read its values, check unique
                    // ids for device-bound parts, build the goods list, then send the "quote"
                    // action through OrderActionUtils.
                    Button(
                        onClick = {
                            val ok = validateFn?.invoke() ?: true
                            if (!ok) return@Button
                            val formValues = getFormValuesFn?.invoke() ?: emptyMap()
                            @Suppress("UNCHECKED_CAST")
                            val selectedFromForm = formValues["${FieldId}_selected"] as? List<SelectedParts> ?: emptyList()
                            val isNeedUniqueId = formValues[NeedUniqueIdKey] as? Boolean ?: true
                            for (p in selectedFromForm) {
                                // Only parts with goodsDeviceId above 0 need codes, and only while
                                // NeedUniqueIdKey is true; other parts are sent with a null
                                // goodsUniqueId.
                                if (isNeedUniqueId && p.goodsDeviceId > 0) {
                                    // Example: "A, B,,C" trims and drops the blank entry to give
                                    // [A, B, C], which passes for quantity 3; "A,B" gives size 2
                                    // and fails.
                                    val uniqueList = p.goodsUniqueId.split(',')
                                        .map { it.trim() }
                                        .filter { it.isNotEmpty() }
                                    if (uniqueList.size != p.quantity) {
                                        // A single mismatched part aborts the whole submit, so no
                                        // partial quote is sent.
                                        Toast.makeText(context, "请为 ${p.name} 绑定设备码", Toast.LENGTH_SHORT).show()
                                        return@Button
                                    }
                                }
                            }
                            val goodsList = selectedFromForm.map { p ->
                                OrderActionGoods(
                                    goodsId = p.id,
                                    goodsNum = p.quantity,
                                    goodsUniqueId = if (isNeedUniqueId && p.goodsDeviceId > 0) p.goodsUniqueId else null
                                )
                            }
                            val params = OrderActionsParams(
                                order_id = orderId.toIntOrNull() ?: 0,
                                goods = goodsList
                            )
                            OrderActionUtils.executeOrderAction(
                                context = context,
                                method = "quote",
                                params = params,
                                onSuccess = {
                                    ScreenEventBus.orderListShouldRefresh = true
                                    ScreenEventBus.ecOrderListShouldRefresh = true
                                    onSubmitted()
                                }
                            )
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(49.dp),
                        shape = RoundedCornerShape(4.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = greenPrimary)
                    ) {
                        Text("提交", fontSize = 14.sp, color = textBlack, fontWeight = FontWeight.Medium)
                    }
                }
            },
            onValidationTrigger = { fn -> validateFn = fn },
            onFormDataTrigger = { fn -> getFormValuesFn = fn }
        )
    }

    // The title is set here through copy because the remembered config carries an empty title;
    // headerContent places the fault block and a gray divider above the form fields.
    DynamicFormComponent(
        config = formConfig.copy(title = "维修评估中"),
        onBack = onBack,
        actions = emptyList(),
        headerContent = {
            Spacer(modifier = Modifier.height(10.dp))
            FaultInfoBlock(
                faultInfo = faultInfo,
                images = faultImageList,
                videos = faultVideoList
            )
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(8.dp)
                    .background(formBackgroundGray)
            )
        }
    )
}

/**
 * Shows the fault title, a two-column grid of images followed by videos, and the fault description
 * and name, using placeholder text while faultInfo is null or its remark is empty.
 */
@Composable
private fun FaultInfoBlock(
    faultInfo: FaultBriefInfo?,
    images: List<MediaItem>,
    videos: List<MediaItem>
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White)
            .padding(20.dp)
    ) {
        Text(
            text = "故障信息",
            modifier = Modifier.padding(bottom = 12.dp),
            color = faultReportTextDark,
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold
        )
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(14.dp),
            color = Color.White,
            tonalElevation = 0.dp,
            shadowElevation = 0.dp
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color.White, RoundedCornerShape(14.dp))
                    .padding(15.dp)
            ) {
                Text(
                    text = "故障照片/视频",
                    modifier = Modifier.padding(bottom = 12.dp),
                    color = formLabelGray,
                    fontSize = 14.sp
                )
                // 将图片与视频合并为带类型的列表，并按两列栅格排布
                val mediaList = remember(images, videos) {
                    (images.map { it.url to MediaType.IMAGE } +
                        videos.map { it.url to MediaType.VIDEO })
                }
                // Rounds up so that an odd item gets its own row; for example, 5 items give
                // (5+1)/2 = 3 rows, and an empty list gives 0 rows.
                val rows = if (mediaList.isEmpty()) 0 else (mediaList.size + 1) / 2
                for (row in 0 until rows) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        for (col in 0 until 2) {
                            // Row-major index: row 2, col 1 gives 5, which for 5 items is past the
                            // end and falls into the spacer branch.
                            val idx = row * 2 + col
                            if (idx < mediaList.size) {
                                val (url, type) = mediaList[idx]
                                MediaGridThumb(
                                    url = url,
                                    type = type,
                                    modifier = Modifier.weight(1f)
                                )
                            } else {
                                // 占位，使当前列宽度一致
                                Spacer(modifier = Modifier.weight(1f))
                            }
                        }
                    }
                    // Spacing goes only between rows, so there is no trailing gap after the last
                    // row before the fixed 16dp spacer.
                    if (row < rows - 1) Spacer(modifier = Modifier.height(12.dp))
                }
                Spacer(modifier = Modifier.height(16.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            text = "故障描述",
                            color = textBlack,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Medium
                        )
                        Spacer(modifier = Modifier.height(6.dp))
                        // Both a null remark and an empty remark show the same placeholder
                        // sentence.
                        Text(
                            text = faultInfo?.remark?.ifEmpty { "这里是故障描述，不能修改，纯文本" } ?: "这里是故障描述，不能修改，纯文本",
                            color = orderDetailTextLightGray,
                            fontSize = 12.sp
                        )
                    }
                    Spacer(modifier = Modifier.width(16.dp))
                    // A null faultInfo or null name shows the default fault name.
                    Text(
                        text = faultInfo?.name ?: "电力故障",
                        color = textBlack,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }
        }
    }
}

// 支持视频的缩略图：图片直接用 data 加载，视频用 videoFrameMillis 取 1 秒处的帧
@Composable
private fun MediaGridThumb(
    url: String,
    type: MediaType,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // The width comes from the weight the grid passes in, while the height is fixed at 100dp; clip
    // rounds the background and the image together.
    Box(
        modifier = modifier
            .height(100.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(mediaUploadBackgroundGray)
            .clickable(onClick = {
                // 点击无操作
            }),
        contentAlignment = Alignment.TopStart
    ) {
        // A fresh request is built on each recomposition from the current context; for videos, the
        // frame time set below makes Coil decode a single frame instead of loading the file as an
        // image.
        val request = ImageRequest.Builder(context)
            .data(url)
            .crossfade(true)
            .apply {
                if (type == MediaType.VIDEO) {
                    videoFrameMillis(1_000L)
                }
            }
            .build()
        // Crop fills the whole cell and cuts the overflow instead of letterboxing, so thumbnails
        // of different sizes line up in the grid.
        AsyncImage(
            model = request,
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
    }
}

/**
 * Turns the shop's result into a parsed product list and hands it to loadSelectedParts in the
 * given scope, together with shopRepository and the shared selection state.
 */
private fun handleShopResult(
    scope: CoroutineScope,
    shopRepository: ShopRepository,
    currentSelected: MutableState<List<SelectedParts>>,
    result: ActivityResult
) {
    // A cancelled pick or any code other than RESULT_OK leaves the selection unchanged.
    if (result.resultCode != Activity.RESULT_OK) return
    val json = result.data?.getStringExtra("selected_products")
    // A missing or blank "selected_products" extra is treated as nothing picked.
    if (json.isNullOrBlank()) return
    try {
        // The shop answers with a List<Product>; the TypeToken keeps that element type, so Gson
        // builds Product objects instead of generic maps.
        val type = ProductListType().type
        val list = Gson().fromJson<List<Product>>(json, type)
        // Parsing happens synchronously, and the follow-up work runs in the screen's composition
        // scope, which is cancelled when the screen leaves composition; a parse exception is
        // caught above, so loadSelectedParts is never launched.
        scope.launch { loadSelectedParts(list, shopRepository, currentSelected) }
    } catch (e: Exception) { }
}

/**
 * Renders the screen inside the app theme with order id "101" and no-op callbacks.
 */
@Composable
private fun RepairQuotePreview() {
    ElectricAppTheme {
        RepairQuoteContent(orderId = "101", onBack = {}, onSubmitted = {})
    }
}
