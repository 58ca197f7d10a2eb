/*
 * Holds one order's display text, tags and action buttons, with coordinates and user info optional
 * and defaulting to null.
 */
package com.coder.electricapp.components.order

data class OrderData(
    val id: Int,
    val title: String,
    val description: String,
    val address: String,
    val price: String,
    val appointmentTime: String,
    val statusTags: List<StatusTagData>,
    val otherTags: List<OtherTagData>,
    val actionButtons: List<ActionButtonData>,
    val lat: Double? = null,
    val lng: Double? = null,
    val userInfo: UserInfoData? = null
)
