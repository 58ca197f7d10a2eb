/*
 * City level of the address tree, holding its areas.
 */
package com.coder.electricapp.components.selection

data class City(val name: String, val code: String, val areas: List<Area>)
