package com.coder.electricapp.components.form

// Data class to hold selected part information with quantity
data class SelectedParts(
    val id: Int,
    val name: String,
    val thumbs: String,
    val price: Int,
    val quantity: Int,
    val goodsDeviceId: Int = 0,
    val goodsUniqueId: String = ""
)
