package com.coder.electricapp.components.video

/**
 * isFollowed and isVerified default to false unless the caller passes them.
 */
data class AuthorInfo(
    val id: String,
    val username: String,
    val displayName: String,
    val avatarUrl: String,
    val isFollowed: Boolean = false,
    val isVerified: Boolean = false
)
