/*
 * Maps one resource-list entry from the server JSON with Gson and turns it into a VideoData for
 * display. The numeric sourceType drives every derived value: 1 means image-and-text and 2 means
 * video, as the field comment says. toVideoData and the small helpers compute their results from
 * the immutable fields on each call, with no shared state, so they can be called in any order.
 */
package com.coder.electricapp.api.model

import com.coder.electricapp.components.video.AuthorInfo
import com.coder.electricapp.components.video.VideoData
import com.google.gson.annotations.SerializedName

/**
 * 全部资源 - 列表项
 */
data class AssistantContentItem(
    @SerializedName("id")
    val id: Int,
    
    @SerializedName("assistant_id")
    val assistantId: Int,
    
    @SerializedName("type")
    val type: Int, // 类型
    
    @SerializedName("title")
    val title: String, // 标题
    
    @SerializedName("images")
    val images: List<String>, // 图片列表，对于视频，第一个图片是封面
    
    @SerializedName("gold_price")
    val goldPrice: Int, // 金币价格
    
    @SerializedName("created_at")
    val createdAt: String,
    
    @SerializedName("updated_at")
    val updatedAt: String,
    
    @SerializedName("u2a")
    val u2a: Int,
    
    @SerializedName("star_total")
    val starTotal: Int?,
    
    @SerializedName("comment_total")
    val commentTotal: Int,
    
    @SerializedName("hot")
    val hot: Int,
    
    @SerializedName("at")
    val at: String?,
    
    @SerializedName("source_type")
    val sourceType: Int, // 1: 图文，2: 视频
    
    @SerializedName("thumb")
    val thumb: String, // 视频缩略图
    
    @SerializedName("status")
    val status: Int,
    
    @SerializedName("es_id")
    val esId: Int,
    
    @SerializedName("user_id")
    val userId: Int
) {
    /**
     * 转换为 VideoData 用于显示
     */
    fun toVideoData(): VideoData {
        val videoId = id.toString()
        
        // 视频URL：如果是视频类型且有images，第一个图片是视频URL
        val videoUrl = if (sourceType == 2 && images.isNotEmpty()) {
            // For sourceType 2, the first images entry is used as the video URL. Any other type,
            // or an empty images list, gives "".
            images[0]
        } else {
            ""
        }
        
        // 缩略图：优先使用thumb字段，如果没有则使用images的第一个
        val thumbnailUrl = when {
            // The branches are checked in order, so a non-empty thumb always wins. For example,
            // thumb "" with sourceType 1 and images ["a","b"] gives "a". Any other sourceType with
            // an empty thumb gives "".
            thumb.isNotEmpty() -> thumb
            sourceType == 1 && images.isNotEmpty() -> images[0] // 图文类型使用第一张图
            sourceType == 2 && images.isNotEmpty() -> images[0] // 视频类型，第一个图片也是封面
            else -> ""
        }
        
        // 作者信息：使用 user_id 作为作者ID
        val authorId = userId.toString()
        // A userId of 0 or below gets the anonymous label. Otherwise, userId 42 gives "用户42",
        // which is used as both the display name and the username.
        val authorName = if (userId > 0) "用户$userId" else "匿名用户"
        val authorInfo = AuthorInfo(
            id = authorId,
            displayName = authorName,
            username = authorName,
            avatarUrl = "", // API未提供头像字段
            isFollowed = false
        )
        
        // 统计数据
        val likeCount = starTotal ?: 0
        // starTotal is nullable and falls back to 0, while commentTotal is declared non-null and
        // is passed through as is.
        val commentCount = commentTotal
        val collectCount = 0 // API未提供收藏数
        val isLiked = false // API未提供是否点赞字段
        
        // 对于图文类型，保存所有图片URL
        val imageUrlsList = if (sourceType == 1) {
            // Only sourceType 1 keeps the full images list and videos get an empty list, so
            // imageUrls and videoUrl are never both filled.
            images
        } else {
            emptyList()
        }
        
        return VideoData(
            id = videoId,
            videoUrl = videoUrl,
            thumbnailUrl = thumbnailUrl,
            title = title,
            description = title, // API未提供描述字段
            author = authorInfo,
            likeCount = likeCount,
            commentCount = commentCount,
            collectCount = collectCount,
            isLiked = isLiked,
            localUri = null, // 网络视频没有本地URI
            sourceType = sourceType, // 保存内容类型
            imageUrls = imageUrlsList // 保存图片URL列表
        )
    }
    
    /**
     * 是否是视频
     */
    fun isVideo(): Boolean = sourceType == 2
    
    /**
     * 是否是图文
     */
    fun isImage(): Boolean = sourceType == 1
    
    /**
     * 获取主要媒体URL（视频URL或第一张图片）
     */
    fun getMainMediaUrl(): String {
        // This ignores sourceType, so for a video it returns the same entry that toVideoData uses
        // as videoUrl, and "" when images is empty.
        return images.firstOrNull() ?: ""
    }
    
    /**
     * 获取所有图片URL列表
     */
    fun getImageUrls(): List<String> {
        // This follows the same rule as imageUrls in toVideoData: images is returned only when
        // sourceType is 1.
        return if (isImage()) {
            images
        } else {
            emptyList()
        }
    }
}
