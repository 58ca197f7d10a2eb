package com.coder.electricapp.components.selection

/**
 * Built by loadAddressData from the "area" and "code" keys of each city's areas.
 */
data class Area(val name: String, val code: String)
