/*
 * Fetches meter fee parameters through the repository and writes the outcome into three
 * caller-owned Compose states. It clears the loading flag on success, null data and error alike.
 * The parameter list is replaced only on success with data, so earlier values stay on failure.
 */
package com.coder.electricapp.components.statistics

import android.content.Context
import androidx.compose.runtime.MutableState
import com.coder.electricapp.api.ApiResult
import com.coder.electricapp.api.model.MeterFeeParam
import com.coder.electricapp.api.repository.DeviceMeterFeeRepository

/**
 * 加载计费参数
 */
internal suspend fun loadMeterFee(
    context: Context,
    meterFeeParams: MutableState<List<MeterFeeParam>>,
    isLoading: MutableState<Boolean>,
    errorMessage: MutableState<String?>
) {
    val repository = DeviceMeterFeeRepository.getInstance(context)
    when (val result = repository.getMeterFee()) {
        is ApiResult.Success -> {
            val data = result.data
            if (data != null) {
                // Only the nested items.params list is stored; the rest of the response is
                // discarded.
                meterFeeParams.value = data.items.params
                isLoading.value = false
                errorMessage.value = null
            } else {
                isLoading.value = false
                errorMessage.value = "数据为空"
            }
        }
        is ApiResult.Error -> {
            isLoading.value = false
            errorMessage.value = result.message
        }
    }
}
