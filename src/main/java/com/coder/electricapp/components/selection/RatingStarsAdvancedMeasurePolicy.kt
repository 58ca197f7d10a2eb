/*
 * Lays out children in one row by splitting the parent's maximum width into equal slots. Each
 * child is measured at its content width, then centred in its slot and centred vertically against
 * the tallest child.
 */
package com.coder.electricapp.components.selection

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints

// 自定义measurePolicy（核心布局逻辑）
internal object RatingStarsAdvancedMeasurePolicy : MeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints
    ): MeasureResult {
        // 测量所有子项：最小宽度置0（constraints.copy(minWidth = 0)），使子项按内容宽度测量
        val placeables = measurables.map { measurable ->
            measurable.measure(constraints.copy(minWidth = 0))
        }

        // 计算Row最大可用宽度（父容器传入的最大宽度）
        val rowWidth = constraints.maxWidth
        // 计算Row高度：取所有子项最大高度
        val rowHeight = placeables.maxOfOrNull { it.height } ?: 0

        // 核心计算：均分宽度 + 子项居中偏移
        val childCount = placeables.size
        // Integer division drops any remainder, so with a maxWidth of 500 and 3 children each slot
        // is 166 and 2px stay empty at the end.
        val itemWidth = rowWidth / childCount // 每个子项均分宽度

        // 布局子项（手动计算每个子项的位置）
        return layout(rowWidth, rowHeight) {
            // With a slot of 166, index 1 and a child width of 40, x = 166 + 63 = 229; a child
            // wider than its slot gets a negative offset and overlaps its neighbours.
            placeables.forEachIndexed { index, placeable ->
                // 子项位置计算：
                // 起始X：index * itemWidth（均分区间起点）+ (itemWidth - placeable.width)/2（子项在区间内居中）
                val x = index * itemWidth + (itemWidth - placeable.width) / 2
                // 起始Y：(rowHeight - placeable.height)/2（子项在Row内垂直居中）
                val y = (rowHeight - placeable.height) / 2
                // 摆放子项（相对位置，LTR/RTL自适应）
                placeable.placeRelative(x, y)
            }
        }
    }

}
