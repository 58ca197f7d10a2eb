/*
 * Stores two composable lambdas: a loading indicator and a ShopGoodsDetailScreen with fixed
 * arguments. The indicator's AnimatedVisibilityScope receiver means it is shown as
 * AnimatedVisibility content, so it can appear and disappear while detail data loads.
 */
package com.coder.electricapp.activity

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.coder.electricapp.ui.theme.greenPrimary
import com.coder.electricapp.ui.theme.textGray

/** ShopGoodsDetailActivity 复用的无捕获 Composable lambda。 */
internal object `ComposableSingletons$ShopGoodsDetailActivityKt` {
    // 详情加载中的提示内容
    internal val detailLoadingIndicator: @Composable AnimatedVisibilityScope.() -> Unit = {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // The small 24dp spinner in the theme green sits centred above the text because of the
            // column's horizontal alignment.
            CircularProgressIndicator(
                modifier = Modifier.size(24.dp),
                color = greenPrimary
            )
            // A fixed 8dp gap separates the label from the spinner.
            Spacer(modifier = Modifier.height(8.dp))
            Text("正在加载详情...", fontSize = 12.sp, color = textGray)
        }
    }

    /**
     * Passes 1 as the first argument and an empty back callback, so pressing back does nothing.
     */
    internal val shopGoodsDetailScreenPreview: @Composable () -> Unit = {
        ShopGoodsDetailScreen(1, onBackClick = { })
    }
}
