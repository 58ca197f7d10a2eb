package com.coder.electricapp.api.model

// 故障项对象
data class FaultItem(
    val id: Int,
    val name: String,
    val desc: String,
    val price: String,  // 价格（字符串格式）
    val pay: Int,  // 是否收费
    val goods: List<FaultGoods>?  // 关联配件
)
