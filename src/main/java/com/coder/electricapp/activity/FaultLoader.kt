/*
 * Turns the callback-style fault list request into caller updates, clearing loading in both
 * branches; this code only sets the error message and never clears it.
 */
package com.coder.electricapp.activity

import com.coder.electricapp.api.model.FaultItem
import com.coder.electricapp.api.repository.ServiceFaultRepository

internal suspend fun loadFaultItems(
    faultRepository: ServiceFaultRepository,
    onFaultItemsChanged: (List<FaultItem>) -> Unit,
    onLoadingChanged: (Boolean) -> Unit,
    onErrorMessageChanged: (String?) -> Unit,
) {
    faultRepository.getFaultList(onSuccess = { faults ->
        onFaultItemsChanged(faults)
        onLoadingChanged(false)
    }, onError = { error ->
        onErrorMessageChanged(error)
        onLoadingChanged(false)
    })
}
