package com.coder.electricapp.components.video

import android.net.Uri

/**
 * Only id through commentCount are required; shareCount, isLiked, musicInfo, sourceType,
 * imageUrls, collectCount and localUri fall back to their defaults. localUri, when set, is played
 * instead of videoUrl.
 */
data class VideoData constructor(
    val id: String,
    val videoUrl: String,
    val thumbnailUrl: String,
    val title: String,
    val description: String,
    val author: AuthorInfo,
    val likeCount: Int,
    val commentCount: Int,
    val shareCount: Int = 0,
    val isLiked: Boolean = false,
    val musicInfo: MusicInfo? = null,
    val sourceType: Int = 2, //默认值为2
    val imageUrls: List<String> = emptyList(),
    val collectCount: Int = 0,
    val localUri: Uri? = null
)
