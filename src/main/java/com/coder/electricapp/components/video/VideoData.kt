package com.coder.electricapp.components.video

/**
 * Only id through shareCount are required; isLiked, musicInfo, sourceType and imageUrls fall back
 * to their defaults.
 */
data class VideoData constructor(
    val id: String,
    val videoUrl: String,
    val coverUrl: String,
    val title: String,
    val description: String,
    val author: AuthorInfo,
    val likeCount: Int,
    val commentCount: Int,
    val shareCount: Int,
    val isLiked: Boolean = false,
    val musicInfo: MusicInfo? = null,
    val sourceType: Int = 2, //默认值为2
    val imageUrls: List<String> = emptyList()
)
