/*
 * Lists shop products and can run in a selection mode for a calling screen. The intent supplies
 * the mode flag and a JSON list of pre-selected ids, which are parsed before composition. On
 * confirm, the chosen products are written back as JSON with RESULT_OK. Leaving via back sets no
 * result, so the caller sees the platform default of cancelled.
 */
package com.coder.electricapp.activity

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.coder.electricapp.ui.theme.ElectricAppTheme
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Shop screen with an optional selection mode.
 *
 * Intent extras in:
 *   EXTRA_SELECTION_MODE (Boolean)         — true when launched to pick products
 *   EXTRA_ALREADY_SELECTED (JSON List<Int>) — ids selected beforehand
 *
 * result extras out:
 *   EXTRA_SELECTED_PRODUCTS (JSON)
 */
class ShopActivity : ComponentActivity() {

    /**
     * Callers use these keys both to launch this screen and to read its result.
     */
    companion object {
        const val EXTRA_SELECTION_MODE = "selection_mode"
        const val EXTRA_SELECTED_PRODUCTS = "selected_products"
        const val EXTRA_ALREADY_SELECTED = "already_selected"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        val isSelectionMode = intent.getBooleanExtra(EXTRA_SELECTION_MODE, false)
        val alreadySelectedJson = intent.getStringExtra(EXTRA_ALREADY_SELECTED)
        // A missing extra, malformed JSON, or JSON that parses to null all fall back to an empty
        // list. Either the catch or the elvis operator handles each case.
        val alreadySelected = alreadySelectedJson?.let {
            try {
                // The anonymous TypeToken subclass keeps the generic List<Int> type, which erasure
                // would otherwise lose, so Gson can build a list of ints.
                val type = object : TypeToken<List<Int>>() {}.type
                Gson().fromJson<List<Int>>(it, type)
            } catch (e: Exception) {
                emptyList()
            }
        } ?: emptyList()

        setContent {
            ElectricAppTheme {
                ShopScreen(
                    selecting = isSelectionMode,
                    initialSelectedIds = alreadySelected,
                    onBack = { finish() },
                    onConfirmSelection = { selectedProducts ->
                        val resultIntent = Intent().apply {
                            // Gson serializes whatever ShopScreen passes back. The caller must
                            // decode this extra with a matching type.
                            putExtra(EXTRA_SELECTED_PRODUCTS, Gson().toJson(selectedProducts))
                        }
                        setResult(RESULT_OK, resultIntent)
                        finish()
                    }
                )
            }
        }
    }
}
