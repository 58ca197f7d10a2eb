/*
 * Gson maps each JSON object onto this record; the nullable items list holds children of the same
 * type, so entries nest as a tree.
 */
package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

data class ServiceCommentItem(
    @SerializedName("id")
    val id: Int,
    
    @SerializedName("name")
    val name: String,
    
    @SerializedName("status")
    val status: Int,
    
    @SerializedName("sort")
    val sort: Int,
    
    @SerializedName("items")
    val items: List<ServiceCommentItem>?,
    
    @SerializedName("logo")
    val logo: String
)
