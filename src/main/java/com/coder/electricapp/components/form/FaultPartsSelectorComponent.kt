/*
 * Renders an editable list of replacement parts, reports their formatted total price, and shows
 * one device-code row per unit for parts that need binding. The component keeps no part list of
 * its own: it reads selectedParts, and each quantity change, removal, typed code or scanned code
 * builds a new list and sends it out through onPartsChanged, so the screen changes only when the
 * caller passes that list back in. Data flows down from FaultPartsSelectorComponent through
 * FaultPartsSelectionArea to one SelectedPartsItem per entry, and each item reports its edits back
 * up by index. Device codes are kept in goodsUniqueId as one comma-separated string, and each item
 * parses that string into a local list keyed on the string and the quantity. readOnly hides the
 * steppers and turns off adding, scanning and text editing.
 */
package com.coder.electricapp.components.form

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.coder.electricapp.R
import com.coder.electricapp.components.scanner.BarcodeScanner
import com.coder.electricapp.ui.theme.ElectricAppTheme
import com.coder.electricapp.ui.theme.faultPartsBackgroundLight
import com.coder.electricapp.ui.theme.faultPartsTextDark
import com.coder.electricapp.ui.theme.formLabelGray
import com.coder.electricapp.ui.theme.greenPrimary
import com.coder.electricapp.ui.theme.black
import com.coder.electricapp.ui.theme.white
import com.coder.electricapp.ui.theme.textBlack
import com.coder.electricapp.ui.theme.partsSelectionBorderGray
import com.coder.electricapp.ui.theme.partsSelectionTextGray
import com.coder.electricapp.ui.theme.partsQuantityTextGray
import kotlin.math.max

/**
 * “更换配件”选择组件。
 *
 * 支持 `showDeviceBinding` 模式：当配件对应的商品设备需要绑定时，
 * 展示 N 行设备码输入框（N=数量），并支持扫码/手动输入。
 */
@Composable
fun FaultPartsSelectorComponent(
    modifier: Modifier = Modifier,
    readOnly: Boolean = false,
    selectedParts: List<SelectedParts> = emptyList(),
    onAddClick: () -> Unit = {},
    onPartsPriceChanged: (String) -> Unit = {},
    onPartsChanged: (List<SelectedParts>) -> Unit = {},
    showDeviceBinding: Boolean = false
) {
    // 以已选择的配件列表推导总价。
    LaunchedEffect(selectedParts) {
        // Runs again whenever a different list is passed in. Each entry adds its price times its
        // quantity, converted to Double, so prices 12 and 3 with quantities 2 and 1 give 27.0.
        val total = selectedParts.sumOf { (it.price * it.quantity).toDouble() }
        // The total gets two decimals and the yuan sign, so 27.0 becomes "￥27.00" and an empty
        // list reports "￥0.00".
        val formatted = String.format("￥%.2f", total)
        // The price only goes out through this callback and is not kept anywhere here.
        onPartsPriceChanged(formatted)
    }

    // White rounded card that holds the title, the subtitle and the selection area.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(Color.White, RoundedCornerShape(12.dp))
            .padding(20.dp)
    ) {
        Text(
            text = "更换配件",
            color = faultPartsTextDark,
            fontSize = 18.sp,
            fontWeight = FontWeight.Medium,
            modifier = Modifier.padding(bottom = 16.dp)
        )

        Text(
            text = "从商城选择配件",
            color = textBlack,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            modifier = Modifier.padding(bottom = 16.dp)
        )

        // readOnly is checked in this lambda and again by the add row's clickable, so add taps
        // never reach the caller in read-only mode.
        FaultPartsSelectionArea(
            selectedParts = selectedParts,
            readOnly = readOnly,
            showDeviceBinding = showDeviceBinding,
            onPartsChanged = onPartsChanged,
            onAddClick = { if (!readOnly) onAddClick() }
        )

        Spacer(modifier = Modifier.height(16.dp))
    }
}

/**
 * Lays out the item rows and turns each item's edits into a whole new list for onPartsChanged,
 * replacing or removing the entry at that item's index.
 */
@Composable
private fun FaultPartsSelectionArea(
    selectedParts: List<SelectedParts>,
    readOnly: Boolean,
    showDeviceBinding: Boolean,
    onPartsChanged: (List<SelectedParts>) -> Unit,
    onAddClick: () -> Unit
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(white, RoundedCornerShape(14.dp))
            .border(1.dp, partsSelectionBorderGray, RoundedCornerShape(14.dp))
            .padding(8.dp)
    ) {
        Column(modifier = Modifier.fillMaxWidth()) {
            // Each row's callbacks capture its index and the list from this composition, so every
            // edit starts from the list as it was last passed in.
            selectedParts.forEachIndexed { index, parts ->
                SelectedPartsItem(
                    parts = parts,
                    readOnly = readOnly,
                    showDeviceBinding = showDeviceBinding,
                    onQuantityChanged = { newQuantity ->
                        val updated = selectedParts.toMutableList()
                        if (newQuantity == 0) {
                            // A quantity of 0, which the stepper's clamped decrement gives when
                            // the count is 1, removes the entry instead of leaving a zero-quantity
                            // row.
                            updated.removeAt(index)
                        } else {
                            // Changes quantity and cuts bound device codes to it; copy keeps every other field.
                            val codes = parts.goodsUniqueId.split(',')
                            // Codes are only cut when the quantity drops: "A1,B2,C3" going from 3
                            // to 2 becomes "A1,B2". Raising the quantity leaves the string as it
                            // is, and the item fills the new rows with empty codes when it parses
                            // it.
                            val uniqueId = if (showDeviceBinding && parts.goodsDeviceId > 0 && codes.size > newQuantity) {
                                codes.take(newQuantity).joinToString(",") { it.trim() }
                            } else {
                                // Parts without binding, or with no more codes than the new
                                // quantity, keep their code string unchanged.
                                parts.goodsUniqueId
                            }
                            updated[index] = parts.copy(quantity = newQuantity, goodsUniqueId = uniqueId)
                        }
                        onPartsChanged(updated)
                    },
                    onGoodsUniqueIdChanged = { newUniqueId ->
                        val updated = selectedParts.toMutableList()
                        updated[index] = parts.copy(goodsUniqueId = newUniqueId)
                        onPartsChanged(updated)
                    }
                )
                // This gap follows every item, including the last one, before the add row.
                Spacer(modifier = Modifier.height(8.dp))
            }

            // The hint is shown only when nothing is selected, in place of the item rows.
            if (selectedParts.isEmpty()) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(60.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = "暂无配件",
                        color = formLabelGray,
                        fontSize = 14.sp,
                    )
                }
                Spacer(modifier = Modifier.height(12.dp))
            }

            // The whole row is the tap target, and it is disabled in read-only mode.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(enabled = !readOnly) { onAddClick() }
                    .padding(vertical = 8.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    painter = painterResource(R.drawable.ic_add_circle),
                    contentDescription = "添加配件",
                    modifier = Modifier.size(30.dp),
                    tint = partsSelectionTextGray
                )
                Spacer(modifier = Modifier.size(8.dp))
                Text(
                    text = "配件",
                    color = formLabelGray,
                    fontSize = 12.sp
                )
            }
        }
    }
}

/**
 * Each part gets one card with a thumbnail, its name, quantity and unit price, a stepper when
 * editing is allowed, and device-code rows when binding applies.
 */
@Composable
private fun SelectedPartsItem(
    parts: SelectedParts,
    readOnly: Boolean,
    showDeviceBinding: Boolean,
    onQuantityChanged: (Int) -> Unit,
    onGoodsUniqueIdChanged: (String) -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(faultPartsBackgroundLight, RoundedCornerShape(15.dp))
            .padding(8.dp)
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            val context = LocalContext.current
            // Coil request for parts.thumbs with a crossfade. The same drawable is used as the
            // placeholder and as the error image.
            val imageModel = context
                .let { ctx ->
                    ImageRequest.Builder(ctx)
                        .data(parts.thumbs)
                        .crossfade(true)
                        .build()
                }

            AsyncImage(
                model = imageModel,
                contentDescription = "配件图片",
                modifier = Modifier
                    .size(width = 87.dp, height = 60.dp)
                    .clip(RoundedCornerShape(8.dp)),
                placeholder = painterResource(R.drawable.img_meter1),
                error = painterResource(R.drawable.img_meter1),
                contentScale = ContentScale.Crop
            )

            // The text column takes the width left between the image and the stepper.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // The name is kept to one line.
                Text(
                    text = parts.name,
                    color = black,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                    maxLines = 1
                )
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = "x ${parts.quantity}",
                        color = partsQuantityTextGray,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                    // Shows the unit price as stored. It is not multiplied by the quantity and
                    // does not get the two-decimal formatting used for the total.
                    Text(
                        text = "￥${parts.price}",
                        color = black,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }

            // The stepper is hidden in read-only mode, so the quantity cannot change there.
            if (!readOnly) {
                // Decrement never goes below 0, and reaching 0 removes the part in the parent.
                // Increment has no upper limit.
                QuantityStepper(
                    quantity = parts.quantity,
                    onDecrement = { onQuantityChanged(max(parts.quantity - 1, 0)) },
                    onIncrement = { onQuantityChanged(parts.quantity + 1) }
                )
            }
        }

        // Binding rows appear only when the caller turns on showDeviceBinding and this part has a
        // positive goodsDeviceId.
        if (showDeviceBinding && parts.goodsDeviceId > 0) {
            Spacer(modifier = Modifier.height(8.dp))

            Text(
                text = "此设备需要绑定，请完成配置",
                color = greenPrimary,
                fontSize = 14.sp
            )
            Spacer(modifier = Modifier.height(6.dp))

            // Holds the index of the row that opened the scanner, or null while the scanner is
            // closed. All rows of this item share this one value, so only one scan can be pending
            // at a time.
            var scanIndex by remember { mutableStateOf<Int?>(null) }

            // 解析已有设备码（多个用英文逗号分隔），按数量补齐/裁剪。
            val codesState = remember(parts.goodsUniqueId, parts.quantity) {
                // Codes are stored as one comma-separated string. Empty segments keep their rows, then
                // the list is padded with "" or cut to exactly `quantity` entries. For example,
                // "A1, B2" with quantity 3 gives ["A1", "B2", ""], and with quantity 1 gives
                // ["A1"]. The state is rebuilt whenever the parent passes a new goodsUniqueId or
                // quantity.
                val parsed = parts.goodsUniqueId
                    .split(',')
                    .map { it.trim() }
                    .toMutableList()

                // Adds empty codes at the end until there is one per unit.
                while (parsed.size < parts.quantity) parsed.add("")
                // Codes beyond the quantity are removed in place, and with a quantity of 0 the
                // list becomes empty.
                if (parsed.size > parts.quantity) parsed.subList(parts.quantity, parsed.size).clear()

                // The state holds a read-only list, so edits go through updateCodes, which
                // replaces the whole value and triggers recomposition.
                mutableStateOf(parsed.toList())
            }

            // Applies an edit to a copy of the current codes and sends the result to two places:
            // the local state, and the parent as one trimmed, comma-joined string. The parent's
            // new goodsUniqueId then rebuilds codesState above.
            fun updateCodes(update: MutableList<String>.() -> Unit) {
                val next = codesState.value.toMutableList()
                // Padding before the edit keeps this[i] in range even if the local list is shorter
                // than the quantity.
                while (next.size < parts.quantity) next.add("")
                next.update()
                codesState.value = next
                // Each code is trimmed on the way out, so [" A1", ""] is sent as "A1,".
                onGoodsUniqueIdChanged(next.joinToString(",") { it.trim() })
            }

            // There is one row per unit, so the number of inputs always matches the quantity.
            for (i in 0 until parts.quantity) {
                // getOrElse gives an empty code if the local list is shorter than the row count
                // during a recomposition.
                val code = codesState.value.getOrElse(i) { "" }

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(text = "设备码", color = formLabelGray, fontSize = 14.sp)
                    Spacer(modifier = Modifier.width(16.dp))

                    // Each keystroke rewrites row i through updateCodes. In read-only mode the
                    // field stays visible but cannot be edited.
                    BasicTextField(
                        value = code,
                        onValueChange = { newValue -> updateCodes { this[i] = newValue } },
                        readOnly = readOnly,
                        modifier = Modifier.weight(1f),
                        textStyle = TextStyle(
                            color = if (code.isBlank()) partsSelectionTextGray else textBlack,
                            fontSize = 14.sp,
                            textAlign = TextAlign.End
                        ),
                        singleLine = true,
                        cursorBrush = SolidColor(textBlack),
                        decorationBox = { inner ->
                            Box(
                                modifier = Modifier
                                    .weight(1f)
                                    .height(36.dp),
                                contentAlignment = Alignment.CenterEnd
                            ) {
                                if (code.isBlank()) {
                                    Text(
                                        text = "",
                                        color = partsSelectionTextGray,
                                        fontSize = 14.sp
                                    )
                                }
                                inner()
                            }
                        }
                    )

                    Spacer(modifier = Modifier.width(8.dp))

                    // Tapping stores this row's index, which makes the scanner below visible. The
                    // button is disabled in read-only mode.
                    Box(
                        modifier = Modifier
                            .size(32.dp)
                            .background(Color(0xFFF7F8FA), RoundedCornerShape(8.dp))
                            .border(1.dp, partsSelectionBorderGray, RoundedCornerShape(8.dp))
                            .clickable(enabled = !readOnly) { scanIndex = i },
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            painter = painterResource(R.drawable.ic_scan),
                            contentDescription = "扫码",
                            tint = partsSelectionTextGray
                        )
                    }
                }

                // Adds a gap between rows but not after the last one.
                if (i < parts.quantity - 1) {
                    Spacer(modifier = Modifier.height(8.dp))
                }
            }

            // One scanner serves all rows of this item, and it is visible while scanIndex is set.
            // Dismissing it clears scanIndex. A result is written into the stored row, or row 0 if
            // none is stored, and then scanIndex is cleared to close the scanner.
            BarcodeScanner(
                visible = scanIndex != null,
                onDismiss = { scanIndex = null },
                onResult = { scanned ->
                    val idx = scanIndex ?: 0
                    updateCodes { this[idx] = scanned }
                    scanIndex = null
                }
            )
        }
    }
}

/**
 * Shows a minus button, the current count and a plus button in a small rounded row. It only
 * reports taps and leaves clamping and limits to the caller.
 */
@Composable
private fun QuantityStepper(
    quantity: Int,
    onDecrement: () -> Unit,
    onIncrement: () -> Unit
) {
    Row(
        modifier = Modifier
            .height(32.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(Color(0xFFF7F8FA))
            .padding(horizontal = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Decrement button, which calls onDecrement on every tap with no check of its own.
        Box(
            modifier = Modifier
                .size(24.dp)
                .clip(RoundedCornerShape(6.dp))
                .background(white)
                .clickable { onDecrement() },
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = "-",
                color = black,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
        }

        // Shows the quantity it is given. The stepper keeps no count of its own, so the number
        // changes only after the parent passes a new list.
        Text(
            text = quantity.toString(),
            color = black,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium
        )

        // Increment button, which calls onIncrement on every tap.
        Box(
            modifier = Modifier
                .size(24.dp)
                .clip(RoundedCornerShape(6.dp))
                .background(white)
                .clickable { onIncrement() },
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = "+",
                color = black,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}

@Preview
@Composable
fun FaultPartsSelectorComponentPreview() {
    ElectricAppTheme {
    }
}
