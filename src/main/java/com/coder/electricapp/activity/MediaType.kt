/*
 * Declares the two media kinds, image and video, as enum constants.
 */
package com.coder.electricapp.activity

enum class MediaType {
    IMAGE, VIDEO
}
