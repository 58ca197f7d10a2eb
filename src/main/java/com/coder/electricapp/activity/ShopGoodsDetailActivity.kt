/*
 * Opens the goods detail screen for the id given in the launching intent. A value of -1 stands for
 * a missing id.
 */
package com.coder.electricapp.activity

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.coder.electricapp.ui.theme.ElectricAppTheme

class ShopGoodsDetailActivity : ComponentActivity() {

    companion object {
        const val EXTRA_GOODS_ID = "goods_id"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val goodsId = intent.getIntExtra(EXTRA_GOODS_ID, -1)
        // The return stops setContent from running after finish(), so the activity closes without
        // ever composing.
        if (goodsId == -1) {
            finish()
            return
        }

        setContent {
            ElectricAppTheme {
                ShopGoodsDetailScreen(
                    goodsId = goodsId,
                    onBackClick = { finish() }
                )
            }
        }
    }
}
