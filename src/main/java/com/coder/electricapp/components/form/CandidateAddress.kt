package com.coder.electricapp.components.form

import com.amap.api.maps.model.LatLng

/**
 * 候选地址数据类
 *
 * 用于保存高德地图POI返回的信息
 */
data class CandidateAddress(
    val id: String,
    val name: String,
    val address: String,
    val latLng: LatLng,
    val distance: String = "",
    val province: String = "",
    val city: String = "",
    val area: String = ""
)
