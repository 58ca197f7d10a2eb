package com.coder.electricapp.components.video

/**
 * isFollowed defaults to false unless the caller passes it.
 */
data class AuthorInfo(
    val id: String,
    val username: String,
    val nickname: String,
    val avatarUrl: String,
    val isFollowed: Boolean = false
)
