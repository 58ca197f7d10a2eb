/*
 * Stars out characters four to seven of strings eleven or longer; shorter ones return unchanged.
 */
package com.coder.electricapp.components.selection

fun maskPhoneNumber(phone: String): String {
    return if (phone.length >= 11) {
        phone.substring(0, 3) + "****" + phone.substring(7)
    } else {
        phone
    }
}
