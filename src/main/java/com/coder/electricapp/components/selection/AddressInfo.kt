/*
 * Carries a province, city and area with their codes, shown space-joined.
 */
package com.coder.electricapp.components.selection

data class AddressInfo(
    val province: String,
    val provinceCode: String,
    val city: String,
    val cityCode: String,
    val area: String,
    val areaCode: String
) {
    val fullAddress: String
        get() = "$province $city $area"

    /**
     * True when any one name is empty; codes are ignored.
     */
    fun isEmpty(): Boolean {
        return province.isEmpty() || city.isEmpty() || area.isEmpty()
    }
}
