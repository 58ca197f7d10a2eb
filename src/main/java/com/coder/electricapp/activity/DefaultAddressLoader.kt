package com.coder.electricapp.activity

import androidx.compose.runtime.MutableState

import com.coder.electricapp.api.ApiResult
import com.coder.electricapp.api.model.DefaultAddressResponse
import com.coder.electricapp.api.repository.AddressRepository

class DefaultAddressLoader(
    private val repository: AddressRepository,
    private val defaultAddress: MutableState<DefaultAddressResponse?>,
    private val hasDefaultAddress: MutableState<Boolean>,
    private val addressLoading: MutableState<Boolean>,
) {
    suspend fun load() {
        val result = repository.getDefaultAddress()
        when (result) {
            is ApiResult.Success -> {
                defaultAddress.value = result.data
                // A successful call with null data means there is no default address, not a
                // failure, so the flag follows the data.
                hasDefaultAddress.value = result.data != null
                addressLoading.value = false

                println("=== 默认地址加载结果 ===")
                if (result.data != null) {
                    println("获取到默认地址: ${result.data.name} - ${result.data.address}")
                } else {
                    println("没有默认地址")
                }
            }

            is ApiResult.Error -> {
                println("获取默认地址失败: ${result.message}")
                // defaultAddress keeps any earlier value here, so hasDefaultAddress is the one to
                // check after a failure.
                hasDefaultAddress.value = false
                addressLoading.value = false
            }
        }
    }
}
