/*
 * Fetches the default address once and reports the result through three caller callbacks, so the
 * caller owns the state; loading is cleared on both outcomes.
 */
package com.coder.electricapp.activity

import com.coder.electricapp.api.ApiResult
import com.coder.electricapp.api.model.DefaultAddressResponse
import com.coder.electricapp.api.repository.AddressRepository

internal suspend fun loadDefaultAddress(
    addressRepository: AddressRepository,
    onDefaultAddressChanged: (DefaultAddressResponse?) -> Unit,
    onHasDefaultAddressChanged: (Boolean) -> Unit,
    onAddressLoadingChanged: (Boolean) -> Unit,
) {
    val result = addressRepository.getDefaultAddress()
    when (result) {
        is ApiResult.Success -> {
            onDefaultAddressChanged(result.data)
            // A successful call with null data means no default exists, so the flag becomes false.
            onHasDefaultAddressChanged(result.data != null)
            onAddressLoadingChanged(false)

            println("=== 默认地址加载结果 ===")
            if (result.data != null) {
                println("获取到默认地址: ${result.data.name} - ${result.data.address}")
            } else {
                println("没有默认地址")
            }
        }

        is ApiResult.Error -> {
            println("获取默认地址失败: ${result.message}")
            // The address callback is not invoked here, so the caller's previous address is left
            // unchanged.
            onHasDefaultAddressChanged(false)
            onAddressLoadingChanged(false)
        }
    }
}
