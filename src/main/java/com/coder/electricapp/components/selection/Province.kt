/*
 * Top level of the address tree: a province's name, code and cities.
 */
package com.coder.electricapp.components.selection

data class Province(val name: String, val code: String, val cities: List<City>)
