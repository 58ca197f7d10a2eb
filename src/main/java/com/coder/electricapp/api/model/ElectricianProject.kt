/*
 * Gson maps JSON keys project_code and project_name to this project's two fields.
 */
package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

data class ElectricianProject(
    @SerializedName("project_code")
    val projectCode: String, // 工种/项目编码
    @SerializedName("project_name")
    val projectName: String  // 工种/项目名称
)
