/*
 * Renders CircuitListItem in the IDE preview from one hand-built LineDetectionItem, so the card
 * can be checked without live data. The item holds a single current parameter under params and a
 * realTime block with three x timestamps. Its yGroup nests series inside groups, here one group
 * holding one series of ten readings. Fields such as config, demo and status are set to null or 0
 * so the constructor call is complete.
 */
package com.coder.electricapp.components.circuit

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.coder.electricapp.api.model.LineDetectionItem
import com.coder.electricapp.api.model.LineDetectionParam
import com.coder.electricapp.api.model.LineDetectionParams
import com.coder.electricapp.api.model.LineDetectionRealTime
import com.coder.electricapp.api.model.LineDetectionYData
import com.coder.electricapp.api.model.LineDetectionYInfo

/**
 * Kept private and argument-free so only the preview tooling calls it, and showBackground draws a
 * plain backdrop behind the card. yGroup is a list of lists, so adding another series to the same
 * group means adding a LineDetectionYData to the inner list.
 */
@Composable
@Preview(showBackground = true)
private fun CircuitListItemMockPreview() {
    // 创建模拟的电路数据
    val mockCurrentItem = LineDetectionItem(
        id = 11,
        userId = 4,
        deviceId = 1,
        uniqueId = "1234",
        createdAt = "2025-07-14 19:34:15",
        updatedAt = "2025-07-23 14:49:36",
        demo = 0,
        remark = "车间A",
        esId = 1,
        config = null,
        status = 0,
        lastSync = 1753253376L,
        syncErrorCount = 0,
        addressId = 6,
        totalPower = "0.00",
        params = LineDetectionParams(
            current = LineDetectionParam(
                name = "电流",
                field = "current",
                unit = "A",
                value = 217.0
            )
        ),
        realTime = LineDetectionRealTime(
            x = listOf(1753251906L, 1753251936L, 1753251966L),
            yGroup = listOf(
                listOf(
                    LineDetectionYData(
                        info = LineDetectionYInfo(
                            name = "电流",
                            field = "current",
                            unit = "A",
                            value = 0.0,
                            group = "电流数据分析"
                        ),
                        data = listOf(220.0, 223.0, 215.0, 217.0, 221.0, 219.0, 223.0, 221.0, 218.0, 222.0)
                    )
                )
            )
        )
    )

    // The 20 dp padding is supplied by this caller. To preview other states, such as another
    // status or demo, edit the mock above.
    CircuitListItem(item = mockCurrentItem, modifier = Modifier.padding(20.dp))
}
