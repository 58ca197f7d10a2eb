/*
 * Holds a show flag plus type, name, tag and phone strings.
 */
package com.coder.electricapp.components.order

data class UserInfoData(
    val show: Boolean, val type: String, val name: String, val tag: String, val phone: String
)
