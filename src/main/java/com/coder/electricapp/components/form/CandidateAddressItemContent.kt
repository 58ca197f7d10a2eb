/*
 * Renders one candidate-address row by index and builds its click handler, which sets the shared
 * location to the candidate's coordinate and then reports the address and the coordinate to the
 * two callbacks, in that order.
 */
package com.coder.electricapp.components.form

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.amap.api.maps.model.LatLng

class CandidateAddressItemContent(
    private val items: List<CandidateAddress>,
    private val onAddressSelected: (CandidateAddress) -> Unit,
    private val onLocationSelected: (LatLng) -> Unit,
    private val currentLocation: MutableState<LatLng?>
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within the bounds of items, or the lookup throws.
        val candidate = items[index]
        // Recomposition reuses the handler until the candidate or either callback changes.
        val onClick = remember(candidate, onAddressSelected, onLocationSelected) {
            {
                currentLocation.value = candidate.latLng
                onAddressSelected(candidate)
                onLocationSelected(candidate.latLng)
            }
        }
        CandidateAddressItem(
            candidate,
            onClick
        )
    }
}
