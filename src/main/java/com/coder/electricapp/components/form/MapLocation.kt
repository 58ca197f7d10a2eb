/*
 * A plain value holder for a latitude/longitude pair and an address text.
 */
package com.coder.electricapp.components.form

data class MapLocation(
    val latitude: Double,
    val longitude: Double,
    val address: String = ""
)
