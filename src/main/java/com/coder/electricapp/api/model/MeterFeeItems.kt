package com.coder.electricapp.api.model

/**
 * 电表费用明细
 */
data class MeterFeeItems(
    val e_open: Boolean,
    val params: List<MeterFeeParam>
)
