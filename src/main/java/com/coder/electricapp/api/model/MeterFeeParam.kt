package com.coder.electricapp.api.model

/**
 * 电费参数
 */
data class MeterFeeParam(
    val name: String,
    val `val`: Double
)
