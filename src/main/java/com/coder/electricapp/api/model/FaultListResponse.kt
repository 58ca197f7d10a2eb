package com.coder.electricapp.api.model

// 故障列表响应
data class FaultListResponse(
    val items: List<FaultItem>  // 故障列表
)
