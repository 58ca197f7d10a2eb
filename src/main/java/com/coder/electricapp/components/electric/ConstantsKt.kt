/*
 * Design-space size; its width over height sets the preview canvas's aspect ratio.
 */
package com.coder.electricapp.components.electric

const val DESIGN_WIDTH = 392f
const val DESIGN_HEIGHT = 199f
