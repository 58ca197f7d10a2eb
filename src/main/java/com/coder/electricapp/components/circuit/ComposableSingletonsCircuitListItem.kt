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
 * Preview only. It builds one fixed LineDetectionItem inline, so CircuitListItem can render in the
 * IDE without live data. It is private, so nothing else calls it.
 */
@Composable
@Preview(showBackground = true)
private fun CircuitListItemPreview() {
    // 创建模拟的电路数据
    val mockCurrentItem = LineDetectionItem(
        id = 11,
        projectId = 1,
        projectUserId = 4,
        lineId = "1234",
        createTime = "2025-07-14 19:34:15",
        updateTime = "2025-07-23 14:49:36",
        lineParamsId = 1,
        name = "车间A",
        deleted = 0,
        lastDetId = null,
        detectionMode = 1,
        detectionTime = 1753253376L,
        detectionState = 0,
        realtimeEnd = 6,
        fee = "0.00",
        params = LineDetectionParams(
            currentParam = LineDetectionParam(
                info = "电流",
                infoEn = "current",
                unit = "A",
                value = 217.0
            )
        ),
        realtime = LineDetectionRealTime(
            time = listOf(1753251906L, 1753251936L, 1753251966L),
            data = listOf(
                listOf(
                    LineDetectionYData(
                        info = LineDetectionYInfo(
                            value = "电流",
                            valueEn = "current",
                            unit = "A",
                            value4mqtt = 0.0,
                            tips = "电流数据分析"
                        ),
                        value = listOf(220.0, 223.0, 215.0, 217.0, 221.0, 219.0, 223.0, 221.0, 218.0, 222.0)
                    )
                )
            )
        )
    )

    // The 20 dp padding is supplied by this caller. To preview other states, such as another
    // detectionState or a non-null lastDetId, edit the mock above.
    CircuitListItem(item = mockCurrentItem, modifier = Modifier.padding(20.dp))
}
