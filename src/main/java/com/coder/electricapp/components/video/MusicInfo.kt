/*
 * Holds a track's id, title, artist and cover image URL.
 */
package com.coder.electricapp.components.video

data class MusicInfo(
    val id: String,
    val title: String,
    val artist: String,
    val coverUrl: String
)
