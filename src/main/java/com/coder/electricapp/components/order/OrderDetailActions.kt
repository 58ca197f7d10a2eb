/*
 * Runs one order action for a button: it gets the current location, builds the action parameters
 * from the button's method and params, the order id and the coordinates, and passes them to the
 * shared executor. Every exit path in the code sets the caller's isProcessing flag back to false:
 * no location, success, error or an exception. On success, an "arrive" method in navigation mode
 * calls onNaviArriveSuccess, and every other case calls onActionSuccess.
 */
package com.coder.electricapp.components.order

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.coder.electricapp.api.model.OrderDetailActionButton
import com.coder.electricapp.api.model.OrderDetailResponse
import com.coder.electricapp.utils.LocationUtils
import com.coder.electricapp.utils.OrderActionUtils

/**
 * 处理订单操作：获取当前位置后执行按钮对应的订单操作
 */
suspend fun processOrderAction(
    context: Context,
    isProcessing: MutableState<Boolean>,
    button: OrderDetailActionButton,
    orderDetailData: OrderDetailResponse,
    isNaviMode: Boolean,
    onNaviArriveSuccess: () -> Unit,
    onActionSuccess: () -> Unit
) {
    try {
        // 获取当前位置
        val location = LocationUtils.getCurrentLocation(context)
        // A null location stops here, before any request is sent. Only this failure shows the user
        // a toast.
        if (location == null) {
            Toast.makeText(context, "无法获取当前位置，稍后重试", Toast.LENGTH_SHORT).show()
            isProcessing.value = false
            return
        }

        // The location pair holds latitude first and longitude second, and both go into the
        // additional params.
        val latitude = location.first
        val longitude = location.second

        // 创建订单操作参数
        val params = OrderActionUtils.createOrderActionParams(
            buttonMethod = button.method, buttonParams = button.params, orderId = orderDetailData.id, additionalParams = OrderActionUtils.OrderActionAdditionalParams(
                lat = latitude, lng = longitude
            )
        )

        // 使用公共方法执行订单操作
        OrderActionUtils.executeOrderAction(context, button.method, params, onSuccess = { response ->
            Log.d("OrderDetailComponent", "订单操作成功: ${response.message}")
            Toast.makeText(context, "订单操作成功", Toast.LENGTH_SHORT).show()
            isProcessing.value = false
            
            // 判断是否为导航模式下的到达操作
            val isNavigationArrival = isNaviMode && button.method == "arrive"
            if (isNavigationArrival) {
                // 导航模式下点击"到达目的地"
                onNaviArriveSuccess()
            } else {
                // 调用操作成功回调
                onActionSuccess()
            }
        }, onError = { errorMessage ->
            Log.e("OrderDetailComponent", "订单操作失败: $errorMessage")
            isProcessing.value = false
        })
    } catch (e: Exception) {
        // Exceptions thrown inside the try are logged and do not show a toast.
        Log.e("OrderDetailComponent", "定位或下发到达异常: ${e.message}")
        isProcessing.value = false
    }
}
