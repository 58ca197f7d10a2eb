/*
 * Holds two volatile refresh flags for the order list screens. A single call sets both, and writes
 * are visible across threads.
 */
package com.coder.electricapp.utils

/**
 * 跨页面事件总线
 */
object ScreenEventBus {
    /**
     * [OrderListScreen]是否需要刷新数据
     */
    @Volatile
    var orderListShouldRefresh: Boolean = false

    /**
     * [ECOrderListScreen]是否需要刷新数据
     */
    @Volatile
    var ecOrderListShouldRefresh: Boolean = false

    /**
     * 请求所有订单列表刷新
     */
    fun requestAllOrderListsRefresh() {
        orderListShouldRefresh = true
        ecOrderListShouldRefresh = true
    }
}
