/*
 * Hosts the add/edit address form: onCreate reads the edit-mode flag and address ID from the
 * launching Intent, defaulting to false and 0 when they are absent. It passes both to
 * AddEditAddressScreen, whose back action finishes the activity.
 */
package com.coder.electricapp.activity

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.coder.electricapp.ui.theme.ElectricAppTheme

class AddEditAddressActivity : ComponentActivity() {
    companion object {
        const val EXTRA_IS_EDIT_MODE = "is_edit_mode"
        const val EXTRA_ADDRESS_ID = "address_id"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        
        val isEditMode = intent.getBooleanExtra(EXTRA_IS_EDIT_MODE, false)
        val addressId = intent.getIntExtra(EXTRA_ADDRESS_ID, 0)
        
        setContent {
            ElectricAppTheme {
                AddEditAddressScreen(
                    isEditMode = isEditMode,
                    addressId = addressId,
                    onBack = { finish() }
                )
            }
        }
    }
}
