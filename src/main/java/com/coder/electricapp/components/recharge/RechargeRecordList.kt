/*
 * Renders recharge records as a scrolling list in which each row shows a date on the left and an
 * amount on the right, with a thin divider below it. RechargeRecordList either shows the caller's
 * placeholder or builds a LazyColumn, and RechargeRecordItem lays out one record. Two previews at
 * 360dp width show five sample records and the empty case.
 */
package com.coder.electricapp.components.recharge

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.coder.electricapp.ui.theme.ElectricAppTheme
import com.coder.electricapp.ui.theme.recordDividerColor
import com.coder.electricapp.ui.theme.recordTextColor

@Composable
fun RechargeRecordList(
    modifier: Modifier = Modifier,
    records: List<RechargeRecord>,
    content: @Composable () -> Unit = {},
) {
    // An empty list shows the supplied placeholder content instead of the list
    if (records.isEmpty()) {
        content()
    } else {
        // The caller's modifier reaches only the list; the placeholder content gets no modifier.
        LazyColumn(modifier) {
            // Every record, including the last, gets a divider beneath it.
            items(records) {
                RechargeRecordItem(it)
                // The 20dp horizontal inset matches the row padding, so the divider lines up with
                // the text edges.
                HorizontalDivider(modifier = Modifier.padding(horizontal = 20.dp), thickness = 0.5.dp, color = recordDividerColor)
            }
        }
    }
}

@Composable
private fun RechargeRecordItem(
    record: RechargeRecord,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier
            .fillMaxWidth()
            .padding(vertical = 16.dp, horizontal = 20.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the date all the width left after the amount is measured, which pushes
        // the amount to the right edge.
        Text(
            modifier = Modifier.weight(1f),
            color = recordTextColor,
            fontSize = 16.sp,
            text = record.date
        )
        // The amount string is shown as given, with no number formatting.
        Text(
            color = recordTextColor,
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.End,
            text = record.amount
        )
    }
}

@Preview(
    showBackground = true,
    widthDp = 360,
)
@Composable
fun RechargeRecordListPreview() {

    val list = listOf<RechargeRecord>(
        RechargeRecord("2025年4月30日", "+100.00"),
        RechargeRecord("2025年4月30日", "+100.00"),
        RechargeRecord("2025年4月30日", "+100.00"),
        RechargeRecord("2025年4月30日", "+100.00"),
        RechargeRecord("2025年4月30日", "+100.00"),
    )


    ElectricAppTheme {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            RechargeRecordList(records = list)
        }
    }
}

@Preview(
    showBackground = true,
    widthDp = 360,
)
@Composable
fun EmptyRechargeRecordListPreview() {
    ElectricAppTheme {
        // No content is passed here, so the default empty lambda runs and the preview is blank.
        RechargeRecordList(records = listOf())
    }
}
