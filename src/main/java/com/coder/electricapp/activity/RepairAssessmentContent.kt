/*
 * Renders a staged repair-assessment screen: a scrolling form with photo uploads, parts selection,
 * device binding and a quotation, under a fixed bottom bar whose buttons move a job through
 * submit, customer confirmation, repair, completion and awaiting payment. Four boolean flags held
 * in RepairAssessmentContent pick the stage. Each flag is set only by its own button after the
 * earlier ones, and every 重新编辑 button clears all four at once. The same flags decide which
 * sections are shown and whether the parts list can be edited. The parts total flows from the
 * parts component into quotePrice and then to QuotationDetailSection, which adds a fixed base fee.
 */
package com.coder.electricapp.activity

import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.coder.electricapp.R
import com.coder.electricapp.components.form.media.MediaUploadComponent
import com.coder.electricapp.components.navigation.TopNavigationBar
import com.coder.electricapp.components.scanner.BarcodeScanner
import com.coder.electricapp.components.scanner.ScanResultDialog
import com.coder.electricapp.components.shop.PartsSelectionComponent
import com.coder.electricapp.ui.theme.FaultReportTextDark
import com.coder.electricapp.ui.theme.CardBorderGray
import com.coder.electricapp.ui.theme.FormBackgroundGray
import com.coder.electricapp.ui.theme.FormLabelGray
import com.coder.electricapp.ui.theme.GreenPrimary
import com.coder.electricapp.ui.theme.OrderDetailShadowGray
import com.coder.electricapp.ui.theme.TextBlack
import com.coder.electricapp.ui.theme.White
import com.coder.electricapp.ui.theme.ElectricAppTheme

/**
 * Owns all stage state for the screen. onBackClick is only passed to TopNavigationBar, and every
 * other action changes local state or launches ShopActivity.
 */
@Composable
internal fun RepairAssessmentContent(
    onBackClick: () -> Unit
) {
    // Read during composition so the parts click handler can start ShopActivity from this screen's
    // context.
    val context = LocalContext.current

    // The flags below form an ordered chain that the bottom bar checks in turn: assessStarted,
    // then quoteStepDone, then repairStepDone, then partsStepDone. The first flag that is false
    // selects the buttons shown. assessStarted is set by 提交 and also makes the parts list
    // read-only.
    var assessStarted by remember { mutableStateOf(false) }
    // Set by 用户确认. It is read only by the bottom bar, where it moves the job from waiting for the
    // customer to the 开始维修 step.
    var quoteStepDone by remember { mutableStateOf(false) }
    // Set by 开始维修. Besides choosing the bottom bar, it adds the repair photo section and the
    // device binding section to the form.
    var repairStepDone by remember { mutableStateOf(false) }
    // Set by 完成维修, which switches the bar to the disabled 等待客户付款 button. Because it can only
    // become true after assessStarted, it never changes the parts readOnly result by itself.
    var partsStepDone by remember { mutableStateOf(false) }
    var currentStep by remember { mutableIntStateOf(1) }
    // Holds the parts total as display text that includes the yen sign. onPartsPriceChanged
    // replaces it wholesale, and QuotationDetailSection parses it back into a number. With the
    // initial ￥500.00, the total reads ￥550.00. The 重新编辑 buttons leave this value unchanged.
    var quotePrice by remember { mutableStateOf("￥500.00") }
    // Scaffold is used without bars, so innerPadding only carries the insets it reports. Applying
    // it to the Box keeps both the form and the bottom bar inside them.
    Scaffold { innerPadding ->
        Box(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
            // The form column is drawn first and the bottom-bar column later in the same Box, so
            // the bar is drawn over the form's lower edge. That is why the scroll content keeps
            // its large bottom padding.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(FormBackgroundGray)
            ) {
                // 使用公共顶部组件
                TopNavigationBar(
                    title = "维修评估中",
                    onBackClick = onBackClick
                )

                // 内容区域 - 可滚动
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(bottom = 160.dp) // 为底部按钮留出空间
                ) {
                    // 上传现场故障图片
                    Spacer(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(8.dp)
                            .background(FormBackgroundGray)
                    )
                    // The fault photo section is present in every stage, as the first block of the
                    // form.
                    FaultPhotoUploadSection(visible = assessStarted || partsStepDone)

                    // 上传现场维修图片
                    if (repairStepDone) {
                        // This block exists only from 开始维修 onward. A 重新编辑 click in stage four
                        // removes it, and Compose discards anything the section remembered.
                        Spacer(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(8.dp)
                                .background(FormBackgroundGray)
                        )
                        // partsStepDone is passed in, but the section stays in the form for as
                        // long as repairStepDone is true.
                        RepairPhotoUploadSection(visible = partsStepDone)
                    }

                    // 选择需要更换的配件
                    Spacer(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(8.dp)
                            .background(FormBackgroundGray)
                    )
                    // readOnly becomes true as soon as 提交 is pressed. The onClick guard tests the
                    // same condition, so a tap never opens the shop while the list is locked,
                    // whatever the component does with clicks.
                    PartsSelectionComponent(
                        title = "选择需要更换的配件",
                        readOnly = assessStarted || partsStepDone,
                        onClick = {
                            if (!assessStarted && !partsStepDone) {
                                // A plain Intent with no extras. Nothing is read back from
                                // ShopActivity here, and price changes arrive only through
                                // onPartsPriceChanged.
                                val intent = Intent(context, ShopActivity::class.java)
                                context.startActivity(intent)
                            }
                        },
                        onPartsPriceChanged = { totalPrice ->
                            // 根据配件总价重算实付款
                            quotePrice = totalPrice
                        }
                    )

                    // 设备绑定信息
                    if (repairStepDone) {
                        // Device binding appears together with the repair photos once
                        // repairStepDone is true.
                        Spacer(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(8.dp)
                                .background(FormBackgroundGray)
                        )
                        // Scanned device values live inside DeviceBindingSection, so clearing
                        // repairStepDone through 重新编辑 removes the section and loses any bound
                        // devices.
                        DeviceBindingSection()
                    }

                    // 报价详情
                    Spacer(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(8.dp)
                            .background(FormBackgroundGray)
                    )
                    // Gets the raw quotePrice string and recomposes each time the parts total
                    // changes.
                    QuotationDetailSection(quotePrice)
                }
            }

            // 底部按钮
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter)
                    .background(White)
                    .padding(horizontal = 20.dp, vertical = 20.dp)
            ) {
                // Stage one: only 提交 is shown. Example: after 提交 and then 用户确认, assessStarted and
                // quoteStepDone are true and repairStepDone is false, so the 开始维修 row is chosen.
                if (!assessStarted) {
                    Button(
                        onClick = { assessStarted = true },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(49.dp),
                        shape = RoundedCornerShape(4.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = GreenPrimary
                        )
                    ) { Text("提交", color = White, fontSize = 16.sp, fontWeight = FontWeight.Medium) }
                } else {
                    // Stage two shows three equal-weight buttons, which is why this row uses
                    // tighter 8dp spacing and 14sp text.
                    if (!quoteStepDone) {
                        // 第二步：评估中
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // Clears all four flags and returns to stage one, where the parts list
                            // becomes editable again. quotePrice and any uploaded media are left
                            // as they are.
                            Button(
                                onClick = {
                                    assessStarted = false; quoteStepDone = false; repairStepDone =
                                    false; partsStepDone = false
                                },
                                modifier = Modifier
                                    .weight(1f)
                                    .height(49.dp),
                                shape = RoundedCornerShape(4.dp),
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = GreenPrimary
                                )
                            ) { Text("重新编辑", color = White, fontSize = 14.sp, fontWeight = FontWeight.Medium) }
                            // Used only as a status label. Its enabled flag is false, so its empty
                            // onClick never runs, and disabledContainerColor keeps it the same
                            // gray as containerColor.
                            Button(
                                onClick = { },
                                modifier = Modifier
                                    .weight(1f)
                                    .height(49.dp),
                                enabled = false,
                                shape = RoundedCornerShape(4.dp),
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = FormLabelGray,
                                    disabledContainerColor = FormLabelGray,
                                )
                            ) { Text("等待客户确认", color = White, fontSize = 14.sp, fontWeight = FontWeight.Medium) }
                            // Stands in for the customer's confirmation: setting quoteStepDone
                            // moves the bar to the 开始维修 stage.
                            Button(
                                onClick = { quoteStepDone = true },
                                modifier = Modifier
                                    .weight(1f)
                                    .height(49.dp),
                                shape = RoundedCornerShape(4.dp),
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = GreenPrimary
                                )
                            ) { Text("用户确认", color = White, fontSize = 14.sp, fontWeight = FontWeight.Medium) }
                        }
                    } else {
                        // Stage three is reached once the quote is confirmed. repairStepDone is
                        // still false here, so the repair sections are not yet shown.
                        if (!repairStepDone) {
                            // 第三步：报价已确认
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.spacedBy(12.dp),
                                verticalAlignment = Alignment.Top
                            ) {
                                Button(
                                    onClick = {
                                        assessStarted = false; quoteStepDone = false; repairStepDone =
                                        false; partsStepDone = false
                                    },
                                    modifier = Modifier
                                        .weight(1f)
                                        .height(49.dp),
                                    shape = RoundedCornerShape(4.dp),
                                    colors = ButtonDefaults.buttonColors(
                                        containerColor = GreenPrimary
                                    )
                                ) { Text("重新编辑", color = White, fontSize = 16.sp, fontWeight = FontWeight.Medium) }
                                // Setting repairStepDone both advances the bar and adds the repair
                                // photo and device binding sections to the form.
                                Button(
                                    onClick = { repairStepDone = true },
                                    modifier = Modifier
                                        .weight(1f)
                                        .height(49.dp),
                                    shape = RoundedCornerShape(4.dp),
                                    colors = ButtonDefaults.buttonColors(
                                        containerColor = GreenPrimary
                                    )
                                ) { Text("开始维修", color = White, fontSize = 16.sp, fontWeight = FontWeight.Medium) }
                            }
                        } else {
                            // Stage four: repair is in progress and the repair sections are
                            // visible.
                            if (!partsStepDone) {
                                // 第四步：维修中
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                                    verticalAlignment = Alignment.Top
                                ) {
                                    // Unlike the earlier reset buttons, this one also removes the
                                    // repair photo and device binding sections, because
                                    // repairStepDone is true at this stage.
                                    Button(
                                        onClick = {
                                            assessStarted = false; quoteStepDone = false; repairStepDone =
                                            false; partsStepDone = false
                                        },
                                        modifier = Modifier
                                            .weight(1f)
                                            .height(49.dp),
                                        shape = RoundedCornerShape(4.dp),
                                        colors = ButtonDefaults.buttonColors(
                                            containerColor = GreenPrimary
                                        )
                                    ) { Text("重新编辑", color = White, fontSize = 16.sp, fontWeight = FontWeight.Medium) }
                                    // Moves to the final stage. repairStepDone stays true, so the
                                    // repair sections stay visible while the bar shows only the
                                    // disabled payment-waiting button.
                                    Button(
                                        onClick = { partsStepDone = true },
                                        modifier = Modifier
                                            .weight(1f)
                                            .height(49.dp),
                                        shape = RoundedCornerShape(4.dp),
                                        colors = ButtonDefaults.buttonColors(
                                            containerColor =  GreenPrimary
                                        )
                                    ) { Text("完成维修", color = White, fontSize = 16.sp, fontWeight = FontWeight.Medium) }
                                }
                            } else {
                                // 第五步：不可用的通栏灰色按钮
                                Button(
                                    onClick = { },
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .height(49.dp),
                                    enabled = false,
                                    shape = RoundedCornerShape(4.dp),
                                    colors = ButtonDefaults.buttonColors(
                                        containerColor = FormLabelGray,
                                        disabledContainerColor = FormLabelGray,
                                    )
                                ) { Text("等待客户付款", color = White, fontSize = 16.sp, fontWeight = FontWeight.Medium) }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * A white card with a heading and a MediaUploadComponent that accepts up to 9 photos or videos.
 * Every callback only prints counts, URLs or file ids to standard output, so no upload result
 * reaches RepairAssessmentContent or the quotation.
 */
@Composable
private fun FaultPhotoUploadSection(visible: Boolean = false) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(White)
            .padding(20.dp)
    ) {
        // Heading style and bottom spacing match RepairPhotoUploadSection, so the two cards look
        // alike.
        Text(
            text = "上传现场故障图片",
            fontSize = 18.sp,
            fontWeight = FontWeight.Medium,
            color = FaultReportTextDark,
            modifier = Modifier.padding(bottom = 16.dp)
        )

        // 使用通用媒体上传组件
        MediaUploadComponent(
            title = "故障拍照片/视频上传",
            maxCount = 9,
            allowVideo = true,
            enableOssUpload = true, // 启用自动同步
            onMediaSelected = { mediaList ->
                // 处理选择的媒体文件
                println("选择的媒体文件: ${mediaList.size} 个")
            },
            onRemoteUrlsChanged = { urls ->
                println("=== 故障图片OSS上传成功 ===")
                urls.forEachIndexed { index, url ->
                    println("故障图片${index + 1}: $url")
                }
                println("总共上传了 ${urls.size} 个故障图片")
            },
            onOssFileIdsChanged = { fileIds ->
                println("=== 故障文件同步成功 ===")
                fileIds.forEachIndexed { index, fileId ->
                    println("故障文件ID${index + 1}: $fileId")
                }
                println("总共同步了 ${fileIds.size} 个故障文件")
            }
        )
    }
}

/**
 * Built the same way as the fault card but with its own titles and log text. It is a separate
 * MediaUploadComponent call, so its selections are kept apart from the fault photos.
 */
@Composable
private fun RepairPhotoUploadSection(visible: Boolean = false) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(White)
            .padding(20.dp)
    ) {
        Text(
            text = "上传现场维修图片",
            fontSize = 18.sp,
            fontWeight = FontWeight.Medium,
            color = FaultReportTextDark,
            modifier = Modifier.padding(bottom = 16.dp)
        )

        // 使用通用媒体上传组件，与故障图片区域保持一致
        MediaUploadComponent(
            title = "维修过程拍照片/视频上传",
            maxCount = 9,
            allowVideo = true,
            enableOssUpload = true, // 启用自动同步
            onMediaSelected = { mediaList ->
                // 处理选择的媒体文件
                println("选择的维修图片: ${mediaList.size} 个")
            },
            onRemoteUrlsChanged = { urls ->
                println("=== 维修图片OSS上传成功 ===")
                urls.forEachIndexed { index, url ->
                    println("维修图片${index + 1}: $url")
                }
                println("总共上传了 ${urls.size} 个维修图片")
            },
            onOssFileIdsChanged = { fileIds ->
                println("=== 维修文件同步成功 ===")
                fileIds.forEachIndexed { index, fileId ->
                    println("维修文件ID${index + 1}: $fileId")
                }
                println("总共同步了 ${fileIds.size} 个维修文件")
            }
        )
    }
}

/**
 * Lists the base fee, the parts price and the amount to pay. Only the last row is computed; the
 * other two show fixed or passed-in text.
 */
@Composable
private fun QuotationDetailSection(totalPayment: String) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(White)
            .padding(20.dp)
    ) {
        // Section caption in the smaller gray label style, above the three value rows.
        Text(
            text = "报价详情",
            fontSize = 14.sp,
            color = FormLabelGray,
            modifier = Modifier.padding(bottom = 24.dp)
        )

        // 报价详情项目
        QuotationDetailItem(label = "基础维修价格", value = "￥50.00")
        // Each DashedDivider adds 28dp of space above and below its line, so the rows are spaced
        // by the divider rather than by padding on the items.
        DashedDivider()
        // Shows totalPayment exactly as received, yen sign included.
        QuotationDetailItem(label = "配件", value = totalPayment)
        DashedDivider()
        // Removes the yen sign, parses the rest as a Double and adds the 50.0 base fee, formatting
        // to two decimals. For example, "￥500.00" becomes 500.0, plus 50.0, giving "￥550.00". Any
        // text that does not parse, such as one with a thousands separator, counts as 0.0 and
        // gives "￥50.00". The 50.0 here and the "￥50.00" base-price label must be changed
        // together.
        QuotationDetailItem(label = "实付款", value = "￥${String.format("%.2f", ((totalPayment.replace("￥", "").toDoubleOrNull() ?: 0.0) + 50.0))}")
    }
}

/**
 * Emits a spacer, a row of dashes and a second spacer with no container of its own, so they stack
 * vertically only because callers place it inside a Column.
 */
@Composable
private fun DashedDivider() {
    Spacer(modifier = Modifier.height(28.dp))
    // 模拟虚线效果：使用小段线条循环绘制
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(1.dp),
        horizontalArrangement = Arrangement.spacedBy(5.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Each dash is a 4dp-wide, 1dp-tall box. With the row's 5dp spacing, one dash and its gap
        // take 9dp.
        val dashWidth = 4.dp
        // Sixty dashes span 60 × 4 + 59 × 5 = 535dp, so rows up to that width are filled from end
        // to end.
        val dashCount = 60 // 足够填满屏幕宽度即可
        repeat(dashCount) {
            Box(
                modifier = Modifier
                    .width(dashWidth)
                    .height(1.dp)
                    .background(OrderDetailShadowGray)
            )
        }
    }
    // Mirrors the spacer above so the dashed line sits centred between the two rows.
    Spacer(modifier = Modifier.height(28.dp))
}

/**
 * One label/value line of the quotation. SpaceBetween places the label at the start and the value
 * at the end, whatever their lengths.
 */
@Composable
private fun QuotationDetailItem(
    label: String,
    value: String,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = label,
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            color = FormLabelGray
        )

        // The value uses a smaller size but a heavier weight and black colour than the label, so
        // the amount stands out.
        Text(
            text = value,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            color = TextBlack
        )
    }
}

/**
 * Scan flow: the icon opens the scanner, and a result opens a confirm dialog. Confirming stores
 * the result in device3, or in device4 once device3 is filled; dismissing the dialog discards it.
 */
@Composable
private fun DeviceBindingSection() {
    // Set only by the scan icon and cleared only by the scanner's onDismiss.
    var scanVisible by remember { mutableStateOf(false) }
    // Shows the confirm dialog. It is set when a scan result arrives and cleared by either dialog
    // button.
    var scanResultVisible by remember { mutableStateOf(false) }
    // The result waiting in the dialog for confirmation. It is empty whenever no dialog is open.
    var scanResult by remember { mutableStateOf("") }

    // 存储扫码结果填充到对应设备项的数据
    var device3: String? by remember { mutableStateOf(null) }
    // Starts as null like device3 and is filled only after device3 holds a value.
    var device4: String? by remember { mutableStateOf(null) }

    // 固定设备编号
    val device1 = "3849567343456"

    // The banner and device rows sit in this white card. BarcodeScanner and ScanResultDialog are
    // emitted after it, in the caller's layout rather than inside the card.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(White)
            .padding(20.dp)
    ) {
        // 顶部提示横幅：绿色文字 + 扫码图标
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(54.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(White)
                .border(
                    width = 1.dp,
                    color = CardBorderGray,
                    shape = RoundedCornerShape(8.dp)
                )
                .padding(horizontal = 16.dp),
            contentAlignment = Alignment.CenterStart
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "如果有设备需要绑定，请完成配置",
                    fontSize = 14.sp,
                    color = GreenPrimary
                )
                // The only way to open the scanner. The banner text beside it does not respond to
                // taps.
                Icon(
                    painter = painterResource(R.drawable.ic_scan),
                    contentDescription = "扫码",
                    modifier = Modifier
                        .size(24.dp)
                        .clickable { scanVisible = true },
                    tint = FormLabelGray
                )
            }
        }

        Spacer(modifier = Modifier.height(16.dp))

        // 设备编号三行
        Column(modifier = Modifier.fillMaxWidth()) {
            // device1 is a fixed string, so the 智能电表 row always shows the same number and never
            // changes from a scan.
            DeviceRowItem(label = "智能电表", value = device1)
            Spacer(modifier = Modifier.height(0.dp))
            // The else branch passes an empty string, so DeviceRowItem shows only the 设备2 label
            // until the first confirmed scan fills device3.
            if (device3 != null) {
                DeviceRowItem(label = "设备2", value = device3!!)
            } else {
                DeviceRowItem(label = "设备2", value = "")
            }
            Spacer(modifier = Modifier.height(0.dp))
            // device4 fills the 设备3 row. Once both values are set, each further confirmed scan
            // replaces device4 while device3 keeps the first result.
            if (device4 != null) {
                DeviceRowItem(label = "设备3", value = device4!!)
            } else {
                DeviceRowItem(label = "设备3", value = "")
            }
        }
    }

    // 扫码覆盖层
    BarcodeScanner(
        visible = scanVisible,
        onDismiss = { scanVisible = false },
        onResult = { result ->
            scanResult = result
            scanResultVisible = true
        }
    )

    // Both buttons clear scanResult, so the next scan starts from an empty string.
    ScanResultDialog(
        visible = scanResultVisible,
        result = scanResult,
        onConfirm = {
            if (device3 == null) device3 = scanResult else device4 = scanResult
            scanResultVisible = false
            scanResult = ""
        },
        onDismiss = {
            scanResultVisible = false
            scanResult = ""
        }
    )
}

/**
 * A fixed 54dp row with a thin bottom rule. The value text appears only when value is non-empty.
 */
@Composable
private fun DeviceRowItem(
    label: String,
    value: String
) {
    // The rule is drawn first and the text row on top, both inside the same Box.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(54.dp)
            .background(White)
    ) {
        // 底部分隔线
        Box(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(start = 16.dp)
                .fillMaxWidth()
                .height(0.5.dp)
                .background(OrderDetailShadowGray)
        )

        // The label sits at the start and the value at the end, with 16dp side padding matching
        // the inset of the rule above.
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = label,
                fontSize = 16.sp,
                fontWeight = FontWeight.Normal,
                color = TextBlack
            )
            // An empty value leaves the label alone in the row, which is how DeviceBindingSection
            // shows an unbound device.
            if (value.isNotEmpty()) {
                Text(
                    text = value,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Normal,
                    color = TextBlack
                )
            }
        }
    }
}

/**
 * Preview of the first stage, with the 提交 button and an editable parts list.
 */
@Preview(showBackground = true)
@Composable
fun RepairAssessmentContentPreview() {
    // With quotePrice still at its initial value, the preview's 实付款 row reads ￥550.00.
    ElectricAppTheme {
        // The back action is a no-op, so only the local stage buttons change what the preview
        // shows.
        RepairAssessmentContent(onBackClick = { })
    }
}
