/*
 * Default settings for a media upload field: an item limit, the allowed media kinds, a per-file
 * size cap and the display texts.
 */
package com.coder.electricapp.components.form

data class MediaUploadConfig(
    val title: String = "上传图片/视频",
    val maxCount: Int = 9,
    val allowImages: Boolean = true,
    val allowVideos: Boolean = true,
    val maxFileSize: Long = 50 * 1024 * 1024L, // 50MB
    val placeholderTexts: List<String> = emptyList(),
    val description: String = "故障图片可以是配电箱、电表开关等，单个文件大小不超过5MB"
)
