package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

/**
 * 操作按钮数据类
 */
data class ActionButton(
    @SerializedName("method")
    val method: String,
    
    @SerializedName("params")
    val params: List<String>,
    
    @SerializedName("name")
    val name: String,
    
    @SerializedName("bg_color")
    val bgColor: String,
    
    @SerializedName("text_color")
    val textColor: String,
    
    @SerializedName("border_color")
    val borderColor: String
)
