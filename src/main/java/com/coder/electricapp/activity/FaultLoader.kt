package com.coder.electricapp.activity

import androidx.compose.runtime.MutableState

import com.coder.electricapp.api.model.FaultItem
import com.coder.electricapp.api.repository.ServiceFaultRepository

class FaultLoader(
    private val repository: ServiceFaultRepository,
    private val faultItems: MutableState<List<FaultItem>>,
    private val isLoading: MutableState<Boolean>,
    private val errorMessage: MutableState<String?>,
) {
    suspend fun load() {
        // Both callbacks clear isLoading. On error, faultItems keeps its previous list, and
        // success does not touch errorMessage.
        repository.getFaultList(onSuccess = { faults ->
            faultItems.value = faults
            isLoading.value = false
        }, onError = { error ->
            errorMessage.value = error
            isLoading.value = false
        })
    }
}
