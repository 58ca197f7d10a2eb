/*
 * Opens a finished-repair order either read-only or editable. Callers build the Intent with one of
 * the two factory methods, which store the order id, a mode string and, for editing, a list of
 * file-type strings. onCreate reads these back with defaults and passes them to
 * RepairFinishContent. Completing sets RESULT_OK before finishing, so a launcher waiting for a
 * result can tell completion from backing out.
 */
package com.coder.electricapp.activity

import android.app.Activity.RESULT_OK
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.coder.electricapp.ui.theme.ElectricAppTheme

/**
 * 维修完修单查看/编辑 Activity
 */
class RepairFinishActivity : ComponentActivity() {

    companion object {
        private const val EXTRA_ORDER_ID = "order_id"
        private const val EXTRA_MODE = "mode"
        private const val EXTRA_BUTTON_PARAMS = "button_params"

        fun createViewIntent(context: Context, orderId: String): Intent {
            return Intent(context, RepairFinishActivity::class.java).apply {
                putExtra(EXTRA_ORDER_ID, orderId)
                putExtra(EXTRA_MODE, "view")
            }
        }

        fun createEditIntent(context: Context, orderId: String, buttonParams: ArrayList<String>): Intent {
            return Intent(context, RepairFinishActivity::class.java).apply {
                putExtra(EXTRA_ORDER_ID, orderId)
                putExtra(EXTRA_MODE, "edit")
                putStringArrayListExtra(EXTRA_BUTTON_PARAMS, buttonParams)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        val orderId = intent.getStringExtra(EXTRA_ORDER_ID) ?: "0"
        val mode = intent.getStringExtra(EXTRA_MODE) ?: "view"
        // View intents carry no list, so their file types default to the single entry "id".
        val buttonParams = intent.getStringArrayListExtra(EXTRA_BUTTON_PARAMS) ?: arrayListOf("id")
        setContent {
            ElectricAppTheme {
                // Any mode other than exactly "edit", including the "view" default, makes the
                // screen read-only.
                RepairFinishContent(
                    orderId = orderId,
                    isReadOnly = mode != "edit",
                    fileTypes = buttonParams,
                    onBack = { finish() },
                    onComplete = {
                        setResult(RESULT_OK)
                        finish()
                    }
                )
            }
        }
    }
}
