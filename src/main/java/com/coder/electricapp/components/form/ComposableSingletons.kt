/*
 * Holds composable lambdas for the map address picker: button labels, a loading placeholder row
 * for a candidate address, and two preview layouts. Each one is built once through
 * composableLambdaInstance with a fixed key and a false second argument. It is then cast to the
 * lambda type its caller expects, so the same instance is handed out every time the property is
 * read. The RowScope labels fit slots that take a RowScope receiver, the ColumnScope skeleton runs
 * inside a Column, and the two no-argument previews feed sample data to CandidateAddressItem and
 * LocationStatusCard. No property depends on another, so they can be read in any order.
 */
package com.coder.electricapp.components.form

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Place
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.amap.api.maps.model.LatLng
import com.coder.electricapp.ui.theme.GreenPrimary
import com.coder.electricapp.ui.theme.TextGray

/**
 * The suppressions cover the underscore-free property names and the unchecked casts from
 * composableLambdaInstance's result to the concrete function types below.
 */
@Suppress("ObjectPropertyName", "UNCHECKED_CAST")
internal object ComposableSingletonsMapAddressPickerComponentKt {
    /**
     * The first argument is the lambda's key. Keys must stay distinct within this object.
     */
    internal val openSettingsButtonLabel: @Composable RowScope.() -> Unit = composableLambdaInstance(
        -498795792,
        false,
        @Composable { _: RowScope ->
            Text("去设置")
        }
    ) as @Composable RowScope.() -> Unit

    /**
     * Renders the same text as openSettingsButtonLabel but is a separate instance with its own
     * key, so each call site keeps a distinct lambda.
     */
    internal val secondOpenSettingsButtonLabel: @Composable RowScope.() -> Unit = composableLambdaInstance(
        2049169443,
        false,
        @Composable { _: RowScope ->
            Text("去设置")
        }
    ) as @Composable RowScope.() -> Unit

    /**
     * The retry label alone uses bodySmall, so it draws smaller than the settings labels, which
     * fall back to the default Text style.
     */
    internal val locationRetryButtonLabel: @Composable RowScope.() -> Unit = composableLambdaInstance(
        -842685001,
        false,
        @Composable { _: RowScope ->
            Text(
                "重试",
                style = MaterialTheme.typography.bodySmall
            )
        }
    ) as @Composable RowScope.() -> Unit

    /**
     * A third label with identical settings text, again under its own distinct key.
     */
    internal val locationOpenSettingsButtonLabel: @Composable RowScope.() -> Unit = composableLambdaInstance(
        -784702728,
        false,
        @Composable { _: RowScope ->
            Text("去设置")
        }
    ) as @Composable RowScope.() -> Unit

    // ========== 骨架屏：候选地址卡片 ==========
    internal val candidateAddressItemSkeleton: @Composable ColumnScope.() -> Unit = composableLambdaInstance(
        -263856576,
        false,
        @Composable { _: ColumnScope ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(12.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // 地图标记骨架
                Box(
                    modifier = Modifier
                        .size(20.dp)
                        .clip(CircleShape)
                        .background(TextGray.copy(alpha = 0.3f))
                )
                // The 12dp gap follows the 20dp circle, so the text placeholders begin 32dp after
                // the row's 12dp padding.
                Spacer(modifier = Modifier.width(12.dp))
                // 文字骨架
                Column(modifier = Modifier.weight(1f)) {
                    // The title bar is fixed at 120dp by 14dp with 0.3 alpha, drawing darker than
                    // the 0.2 subtitle bar below. The surrounding weight(1f) column takes whatever
                    // width remains between the circle and the distance bar.
                    Box(
                        modifier = Modifier
                            .width(120.dp)
                            .height(14.dp)
                            .clip(RoundedCornerShape(4.dp))
                            .background(TextGray.copy(alpha = 0.3f))
                    )
                    // A 4dp gap separates the two text bars, giving the column a content height of
                    // 14 + 4 + 12 = 30dp.
                    Spacer(modifier = Modifier.height(4.dp))
                    // The subtitle bar is wider (200dp) and shorter (12dp) than the title bar and
                    // uses the lighter 0.2 alpha.
                    Box(
                        modifier = Modifier
                            .width(200.dp)
                            .height(12.dp)
                            .clip(RoundedCornerShape(4.dp))
                            .background(TextGray.copy(alpha = 0.2f))
                    )
                }
                // 距离骨架
                Box(
                    modifier = Modifier
                        .width(30.dp)
                        .height(12.dp)
                        .clip(RoundedCornerShape(4.dp))
                        .background(TextGray.copy(alpha = 0.2f))
                )
            }
        }
    ) as @Composable ColumnScope.() -> Unit

    // ========== Preview：候选地址卡片 ==========
    internal val candidateAddressItemPreview: @Composable () -> Unit = composableLambdaInstance(
        -1793938626,
        false,
        @Composable {
            Column(modifier = Modifier.padding(16.dp)) {
                // 模拟地图区域
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(200.dp)
                        .background(
                            MaterialTheme.colorScheme.surfaceVariant,
                            RoundedCornerShape(12.dp)
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    // A 48dp Place icon tinted GreenPrimary is centered in the surfaceVariant box
                    // in place of a real map view.
                    Icon(
                        Icons.Default.Place,
                        contentDescription = "地图",
                        modifier = Modifier.size(48.dp),
                        tint = GreenPrimary
                    )
                }
                Spacer(modifier = Modifier.height(16.dp))
                // 模拟候选地址列表
                CandidateAddressItem(
                    candidate = CandidateAddress(
                        id = "1",
                        name = "茉上茶田",
                        address = "山东省青岛市即墨区长城路89号",
                        latLng = LatLng(36.287798, 120.402680),
                        distance = "50m"
                    ),
                    onClick = { }
                )
            }
        }
    ) as @Composable () -> Unit

    // ========== Preview：定位状态卡片 - 权限被拒 ==========
    internal val locationPermissionDeniedCardPreview: @Composable () -> Unit = composableLambdaInstance(
        486420735,
        false,
        @Composable {
            // Passes PERMISSION_DENIED with a null addressText and empty callbacks, so neither the
            // settings action nor the retry action has any effect in this preview.
            LocationStatusCard(
                locationMode = LocationState.PERMISSION_DENIED,
                addressText = null,
                onOpenSettings = { },
                onRetry = { }
            )
        }
    ) as @Composable () -> Unit
}
