/*
 * Bundles a contact, a phone number, a region choice and a street detail into one saved address
 * that pagination can list by id. fullAddressWithDetail joins the region text and the detail with
 * a single space. isComplete needs non-blank name, phone and detail plus a non-empty region.
 */
package com.coder.electricapp.components.selection

import com.coder.electricapp.components.pagination.PaginationItem

/**
 * 完整地址数据类，实现PaginationItem以支持分页功能
 */
data class FullAddressInfo(
    override val id: Int,
    val name: String,
    val phone: String,
    val addressInfo: AddressInfo,
    val detailAddress: String,
    val isDefault: Boolean = false,
    val lat: Double = 0.0,
    val lng: Double = 0.0
) : PaginationItem {

    val fullAddressWithDetail: String
        get() = "${addressInfo.fullAddress} $detailAddress"

    val maskedPhone: String
        get() = maskPhoneNumber(phone)

    val isComplete: Boolean
        get() = name.isNotBlank() &&
                phone.isNotBlank() &&
                !addressInfo.isEmpty() &&
                detailAddress.isNotBlank()
}
