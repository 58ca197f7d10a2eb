/*
 * Hosts the electrician certificate form: onCreate reads the page mode, a read-only flag and two
 * optional JSON extras, then hands them to the Compose screen. The first JSON extra is an existing
 * electrician detail; the second is pre-filled form values. When the screen submits,
 * handleFormSubmit passes the screen's flat key/value map to parseFormData, which builds an
 * ApplyElectricianRequest. That request goes back to the caller as a JSON string with RESULT_OK,
 * and the activity finishes. The pre-filled map is kept as a field so that parseFormData can use
 * it as a late fallback for the photo OSS IDs.
 */
package com.coder.electricapp.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.coder.electricapp.api.model.ApplyElectricianRequest
import com.coder.electricapp.api.model.ElectricianDetail
import com.coder.electricapp.api.model.ElectricianImages
import com.coder.electricapp.api.model.ElectricianType
import com.coder.electricapp.api.repository.UserElectricianRepository
import com.coder.electricapp.api.repository.UserProfileRepository
import com.coder.electricapp.ui.theme.ElectricAppTheme
import com.google.gson.Gson

/**
 * Nothing is sent to the server here; the only output is the result Intent set on a successful
 * submit. Backing out through onBack finishes without setting a result.
 */
class ElectricianCertificateInfoActivity : ComponentActivity() {
    /**
     * Both repositories are lateinit and get their singleton instances at the start of onCreate,
     * so reading them before onCreate throws UninitializedPropertyAccessException.
     */
    private lateinit var userElectricianRepository: UserElectricianRepository
    private lateinit var userProfileRepository: UserProfileRepository
    private val gson = Gson()
    /**
     * Stays null when the "electrician_detail" extra is absent or fails to parse. It is passed to
     * the screen as detail either way.
     */
    private var electricianDetail: ElectricianDetail? = null
    /**
     * Filled from the "form_data" extra through Gson's untyped Map parsing, so JSON numbers arrive
     * as Double and arrays as List. Besides seeding the screen, parseFormData reads its
     * "certificatePhotoFront_oss_id" and "certificatePhotoBack_oss_id" entries as fallbacks.
     */
    private var preFilledFormData: Map<String, Any?>? = null
    /**
     * The initializer only covers the time before onCreate, which replaces it with the "mode"
     * extra or "editable" when that extra is missing.
     */
    private var pageMode: String = "editable" // 默认为可编辑模式

    companion object {
        /**
         * The caller reads this key from the result Intent and gets a JSON-encoded
         * ApplyElectricianRequest, which it must decode with Gson itself.
         */
        const val RESULT_ELECTRICIAN_DATA = "electrician_data"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // 初始化 Repository
        userElectricianRepository = UserElectricianRepository.getInstance(this)
        userProfileRepository = UserProfileRepository.getInstance(this)
        
        // 页面模式，用于控制页面UI显示
        pageMode = intent.getStringExtra("mode") ?: "editable"
        
        // This flag is separate from pageMode and is forwarded as the screen's readOnly argument;
        // it defaults to false when absent.
        val isReadOnly = intent.getBooleanExtra("isReadOnly", false)
        
        // 接收数据（如果有）
        intent.getStringExtra("electrician_detail")?.let { detailJson ->
            try {
                // Malformed JSON is caught below and only logged, so the screen still opens, just
                // without detail data.
                electricianDetail = gson.fromJson(detailJson, ElectricianDetail::class.java)
                Log.d("ElectricianCertificateInfo", "接收到电工详情数据: $electricianDetail")
            } catch (e: Exception) {
                Log.e("ElectricianCertificateInfo", "解析电工详情数据失败", e)
            }
        }
        
        // 接收预填写的表单数据
        intent.getStringExtra("form_data")?.let { formDataJson ->
            try {
                // The cast is unchecked: Gson yields a map with String keys for a JSON object, but
                // the value types are not verified. Parse failures, such as a top-level JSON
                // array, land in the catch and leave preFilledFormData null.
                @Suppress("UNCHECKED_CAST")
                preFilledFormData = gson.fromJson(formDataJson, Map::class.java) as Map<String, Any>
                Log.d("ElectricianCertificateInfo", "接收到预填写表单数据: $preFilledFormData")
                
                // 详细记录预填写数据的图片相关字段
                val frontPhoto = preFilledFormData?.get("certificatePhotoFront")
                val backPhoto = preFilledFormData?.get("certificatePhotoBack")
                val typeMainCode = preFilledFormData?.get("typeMainCode")
                val typeChildCodes = preFilledFormData?.get("typeChildCode")
                
                Log.d("ElectricianCertificateInfo", "预填写数据详情:")
                Log.d("ElectricianCertificateInfo", "- 正面照片: $frontPhoto (类型: ${frontPhoto?.javaClass?.simpleName})")
                Log.d("ElectricianCertificateInfo", "- 反面照片: $backPhoto (类型: ${backPhoto?.javaClass?.simpleName})")
                Log.d("ElectricianCertificateInfo", "- 作业类别code: $typeMainCode")
                Log.d("ElectricianCertificateInfo", "- 操作项目codes: $typeChildCodes (类型: ${typeChildCodes?.javaClass?.simpleName})")
            } catch (e: Exception) {
                Log.e("ElectricianCertificateInfo", "解析预填写表单数据失败", e)
            }
        }
        
        Log.d("ElectricianCertificateInfo", "页面模式: $pageMode")
        
        // 启用边缘到边缘显示
        enableEdgeToEdge()
        
        // Both extras are parsed before this call, so the first composition already sees
        // electricianDetail and preFilledFormData in their final state.
        setContent {
            ElectricAppTheme {
                // onSubmit is the only path that produces a result; onBack just finishes.
                ElectricianCertificateInfoScreen(
                    onBack = { finish() },
                    onSubmit = { formData ->
                        handleFormSubmit(formData)
                    },
                    mode = pageMode,
                    detail = electricianDetail,
                    initialData = preFilledFormData,
                    readOnly = isReadOnly
                )
            }
        }
    }


    /**
     * Converts the submitted map and returns it to the caller. If parseFormData or serialization
     * throws, the exception is only logged, no result is set and the activity stays open on the
     * form.
     */
    private fun handleFormSubmit(formData: Map<String, Any?>) {
        try {
            // 添加提交时的数据检查日志
            Log.d("ElectricianCertificateInfo", "表单提交前数据检查:")
            Log.d("ElectricianCertificateInfo", "- 表单数据keys: ${formData.keys}")
            
            // 检查本地路径相关字段
            val frontLocalPath = formData["certificatePhotoFront_local_paths"]
            val backLocalPath = formData["certificatePhotoBack_local_paths"]
            Log.d("ElectricianCertificateInfo", "提交时本地路径字段:")
            Log.d("ElectricianCertificateInfo", "- certificatePhotoFront_local_paths: $frontLocalPath")
            Log.d("ElectricianCertificateInfo", "- certificatePhotoBack_local_paths: $backLocalPath")
            
            val applyElectricianRequest = parseFormData(formData)
            Log.d("ElectricianCertificateInfo", "电工证信息完善完成:")
            Log.d("ElectricianCertificateInfo", "解析后的数据: $applyElectricianRequest")
            Log.d("ElectricianCertificateInfo", "JSON数据: ${gson.toJson(applyElectricianRequest)}")

            // 返回结果给调用方
            val resultIntent = Intent().apply {
                // The request is serialized a second time here, after the log line above, and is
                // sent as a String extra rather than a Parcelable.
                putExtra(RESULT_ELECTRICIAN_DATA, gson.toJson(applyElectricianRequest))
            }
            // setResult has to come before finish so that the caller receives RESULT_OK together
            // with the data.
            setResult(Activity.RESULT_OK, resultIntent)
            finish()
        } catch (e: Exception) {
            Log.e("ElectricianCertificateInfo", "处理表单提交异常", e)
        }
    }

    /**
     * 解析表单数据
     */
    private fun parseFormData(formData: Map<String, Any?>): ApplyElectricianRequest {
        // Builds the request from loosely typed map values: every field is read with as? String
        // and falls back to "", so a missing or wrongly typed key never throws here. Category and
        // project names are turned into codes through the "_electricianTypes" list that the form
        // carries, and each photo gets an ID chain and a path chain.
        Log.d("ElectricianCertificateInfo", "开始解析表单数据")
        Log.d("ElectricianCertificateInfo", "表单数据keys: ${formData.keys}")
        
        // 检查图片字段
        val photoKeys = formData.keys.filter { it.contains("certificatePhoto") }
        // Diagnostic only: logs every key containing "certificatePhoto", including the _file_ids,
        // _oss_id and _local_paths variants.
        photoKeys.forEach { key ->
            Log.d("ElectricianCertificateInfo", "图片字段 $key: ${formData[key]}")
        }
        
        // 检查本地路径字段
        val frontLocalPaths = formData["certificatePhotoFront_local_paths"]
        val backLocalPaths = formData["certificatePhotoBack_local_paths"]
        Log.d("ElectricianCertificateInfo", "本地路径字段检查:")
        Log.d("ElectricianCertificateInfo", "- certificatePhotoFront_local_paths: $frontLocalPaths")
        Log.d("ElectricianCertificateInfo", "- certificatePhotoBack_local_paths: $backLocalPaths")
        
        // 表单中携带的电工类别数据
        @Suppress("UNCHECKED_CAST")
        val electricianTypes = (formData["_electricianTypes"] as? List<ElectricianType>) ?: emptyList()

        // 性别转换：从"男"/"女"转换为API格式
        val gender = formData["gender"] as? String ?: ""
        // Anything other than exactly "男" or "女" maps to "male", including a missing gender. For
        // example, "" becomes "male", while "女" becomes "female".
        val apiGenderCode = when (gender) {
            "男" -> "male"
            "女" -> "female"
            else -> "male" // 默认
        }

        // 作业类别转换：从名称找到对应的code
        val workCategoryName = (formData["workCategory"] as? String) ?: ""
        // Matches the category by exact name and takes the first hit. With no match, or with an
        // empty electricianTypes list, the code is "".
        val workCategoryCode = electricianTypes.find { it.name == workCategoryName }?.code ?: ""

        // 操作项目转换：从逗号分隔的字符串转换为code列表
        val operationProjectNames = (formData["operationProject"] as? String) ?.let { projects ->
            if (projects.isNotEmpty()) projects.split(",") else emptyList()
        } ?: emptyList()
        // The operation projects are split on "," without trimming, so "A,B" yields ["A","B"] but
        // "A, B" yields ["A"," B"], and " B" matches no project. mapNotNull silently drops names
        // that match nothing, and an unknown category makes the whole list empty. The isNotEmpty
        // check above matters because splitting "" would give [""] rather than an empty list.
        val operationProjectCodes = operationProjectNames.mapNotNull { projectName ->
            electricianTypes.find { it.name == workCategoryName }?.projects?.find { it.projectName == projectName }?.projectCode
        }

        // 日期信息直接从表单获取
        val initialDate = (formData["initialDate"] as? String) ?: ""
        // Dates and the issuing authority are copied as-is with no format check; a missing value
        // becomes "".
        val reviewDate = (formData["reviewDate"] as? String) ?: ""
        val validityPeriodStart = (formData["validityPeriodStart"] as? String) ?: ""
        val validityPeriodEnd = (formData["validityPeriodEnd"] as? String) ?: ""
        val issuingAuthority = (formData["issuingAuthority"] as? String) ?: ""
        
        // 处理图片文件ID：使用OSS文件ID，并保留原始URI供显示使用
        // 优先使用新上传的文件ID，如果没有新上传的文件，则使用表单中的OSS文件ID或者原有的OSS文件ID
        
        // 优先检查是否有新上传的文件ID
        val frontImageIds = (formData["certificatePhotoFront_file_ids"] as? String) ?: ""
        // This key can hold either an OSS file ID or a display URI/URL, so it is used as an ID
        // only as the last choice below.
        val frontImagePathString = (formData["certificatePhotoFront"] as? String) ?: ""
        
        Log.d("ElectricianCertificateInfo", "正面照片ID分析:")
        Log.d("ElectricianCertificateInfo", "- 新上传ID: '$frontImageIds'")
        Log.d("ElectricianCertificateInfo", "- 原有值: '$frontImagePathString'")
        
        // 添加OSS文件ID的来源检查
        val frontFormOssId = (formData["certificatePhotoFront_oss_id"] as? String) ?: ""
        val frontInternalOssId = (formData["_certificatePhotoFront_oss_id"] as? String) ?: ""
        // Reads the map captured in onCreate, not the submitted form; it is "" when no form_data
        // extra was given.
        val frontPreFilledOssId = preFilledFormData?.get("certificatePhotoFront_oss_id") as? String ?: ""
        
        Log.d("ElectricianCertificateInfo", "正面照片OSS ID来源检查:")
        Log.d("ElectricianCertificateInfo", "- 表单OSS ID: '$frontFormOssId'")
        Log.d("ElectricianCertificateInfo", "- 内部OSS ID: '$frontInternalOssId'")
        Log.d("ElectricianCertificateInfo", "- 预填写OSS ID: '$frontPreFilledOssId'")
        
        // 按优先级选择OSS文件ID
        val finalFrontImageIds = when {
            // The first non-empty source wins, in order: new upload IDs, then form OSS ID, then
            // internal OSS ID, then pre-filled OSS ID, then the raw photo value. For example, with
            // "certificatePhotoFront_file_ids" empty and "_certificatePhotoFront_oss_id" set to
            // "x1", the result is "x1" no matter what the pre-filled map holds.
            !frontImageIds.isNullOrEmpty() -> {
                Log.d("ElectricianCertificateInfo", "使用新上传的正面照片ID: $frontImageIds")
                frontImageIds
            }
            !frontFormOssId.isNullOrEmpty() -> {
                Log.d("ElectricianCertificateInfo", "使用表单中的正面照片OSS ID: $frontFormOssId")
                frontFormOssId
            }
            !frontInternalOssId.isNullOrEmpty() -> {
                Log.d("ElectricianCertificateInfo", "使用内部保存的正面照片OSS ID: $frontInternalOssId")
                frontInternalOssId
            }
            !frontPreFilledOssId.isNullOrEmpty() -> {
                Log.d("ElectricianCertificateInfo", "使用预填写的正面照片OSS ID: $frontPreFilledOssId")
                frontPreFilledOssId
            }
            !frontImagePathString.isNullOrEmpty() && !frontImagePathString.startsWith("content://") && !frontImagePathString.startsWith("http") -> {
                // 只有当原有值不是URI或HTTP URL时，才作为OSS文件ID使用
                Log.d("ElectricianCertificateInfo", "使用原有的正面照片ID: $frontImagePathString")
                frontImagePathString
            }
            else -> {
                Log.d("ElectricianCertificateInfo", "没有正面照片ID")
                ""
            }
        }
        
        // 本地路径：优先使用本地路径字段，其次使用HTTP url供显示，最后使用原始URI
        val frontImageLocalPath = (formData["certificatePhotoFront_local_paths"] as? String) ?: ""
        val frontImageOriginalPath = (formData["certificatePhotoFront"] as? String) ?: ""
        // The display source is used below only when it starts with "http".
        val frontImageDisplayUrl = (formData["_certificatePhotoFrontSource"] as? String) ?: ""
        
        Log.d("ElectricianCertificateInfo", "正面照片路径分析:")
        Log.d("ElectricianCertificateInfo", "- 本地路径: '$frontImageLocalPath'")
        Log.d("ElectricianCertificateInfo", "- 原有路径: '$frontImageOriginalPath'")
        Log.d("ElectricianCertificateInfo", "- 显示源路径: '$frontImageDisplayUrl'")
        Log.d("ElectricianCertificateInfo", "- 原有路径是否为HTTP: ${frontImageOriginalPath.startsWith("http")}")
        Log.d("ElectricianCertificateInfo", "- 显示源路径是否为HTTP: ${frontImageDisplayUrl.startsWith("http")}")
        Log.d("ElectricianCertificateInfo", "- 原有路径是否为本地URI: ${frontImageOriginalPath.startsWith("content://") || frontImageOriginalPath.startsWith("file://")}")
        
        val finalFrontImageLocalPath = when {
            !frontImageLocalPath.isNullOrEmpty() -> {
                Log.d("ElectricianCertificateInfo", "使用本地正面照片路径: $frontImageLocalPath")
                frontImageLocalPath
            }
            !frontImageDisplayUrl.isNullOrEmpty() && frontImageDisplayUrl.startsWith("http") -> {
                Log.d("ElectricianCertificateInfo", "使用显示源正面照片路径: $frontImageDisplayUrl")
                frontImageDisplayUrl
            }
            !frontImageOriginalPath.isNullOrEmpty() && (frontImageOriginalPath.startsWith("content://") || frontImageOriginalPath.startsWith("http")) -> {
                Log.d("ElectricianCertificateInfo", "使用原有的正面照片路径: $frontImageOriginalPath")
                frontImageOriginalPath
            }
            else -> {
                Log.d("ElectricianCertificateInfo", "正面照片没有有效路径")
                ""
            }
        }

        // The back photo repeats the front-photo ID and path chains with "Back" keys; any change
        // to one side's priority order has to be mirrored on the other.
        val backImageIds = (formData["certificatePhotoBack_file_ids"] as? String) ?: ""
        val backImagePathString = (formData["certificatePhotoBack"] as? String) ?: ""
        
        Log.d("ElectricianCertificateInfo", "反面照片ID分析:")
        Log.d("ElectricianCertificateInfo", "- 新上传ID: '$backImageIds'")
        Log.d("ElectricianCertificateInfo", "- 原有值: '$backImagePathString'")
        
        // 添加OSS文件ID的来源检查
        val backFormOssId = (formData["certificatePhotoBack_oss_id"] as? String) ?: ""
        val backInternalOssId = (formData["_certificatePhotoBack_oss_id"] as? String) ?: ""
        val backPreFilledOssId = preFilledFormData?.get("certificatePhotoBack_oss_id") as? String ?: ""
        
        Log.d("ElectricianCertificateInfo", "反面照片OSS ID来源检查:")
        Log.d("ElectricianCertificateInfo", "- 表单OSS ID: '$backFormOssId'")
        Log.d("ElectricianCertificateInfo", "- 内部OSS ID: '$backInternalOssId'")
        Log.d("ElectricianCertificateInfo", "- 预填写OSS ID: '$backPreFilledOssId'")
        
        // 按优先级选择OSS文件ID
        val finalBackImageIds = when {
            !backImageIds.isNullOrEmpty() -> {
                Log.d("ElectricianCertificateInfo", "使用新上传的反面照片ID: $backImageIds")
                backImageIds
            }
            !backFormOssId.isNullOrEmpty() -> {
                Log.d("ElectricianCertificateInfo", "使用表单中的反面照片OSS ID: $backFormOssId")
                backFormOssId
            }
            !backInternalOssId.isNullOrEmpty() -> {
                Log.d("ElectricianCertificateInfo", "使用内部保存的反面照片OSS ID: $backInternalOssId")
                backInternalOssId
            }
            !backPreFilledOssId.isNullOrEmpty() -> {
                Log.d("ElectricianCertificateInfo", "使用预填写的反面照片OSS ID: $backPreFilledOssId")
                backPreFilledOssId
            }
            !backImagePathString.isNullOrEmpty() && !backImagePathString.startsWith("content://") && !backImagePathString.startsWith("http") -> {
                // 只有当原有值不是URI或HTTP URL时，才作为OSS文件ID使用
                Log.d("ElectricianCertificateInfo", "使用原有的反面照片ID: $backImagePathString")
                backImagePathString
            }
            else -> {
                Log.d("ElectricianCertificateInfo", "没有反面照片ID")
                ""
            }
        }
        
        // 本地路径：优先使用本地路径字段，其次使用HTTP url供显示，最后使用原始URI
        val backImageLocalPath = (formData["certificatePhotoBack_local_paths"] as? String) ?: ""
        val backImageOriginalPath = (formData["certificatePhotoBack"] as? String) ?: ""
        val backImageDisplayUrl = (formData["_certificatePhotoBackSource"] as? String) ?: ""
        
        Log.d("ElectricianCertificateInfo", "反面照片路径分析:")
        Log.d("ElectricianCertificateInfo", "- 本地路径: '$backImageLocalPath'")
        Log.d("ElectricianCertificateInfo", "- 原有路径: '$backImageOriginalPath'")
        Log.d("ElectricianCertificateInfo", "- 显示源路径: '$backImageDisplayUrl'")
        Log.d("ElectricianCertificateInfo", "- 原有路径是否为HTTP: ${backImageOriginalPath.startsWith("http")}")
        Log.d("ElectricianCertificateInfo", "- 显示源路径是否为HTTP: ${backImageDisplayUrl.startsWith("http")}")
        Log.d("ElectricianCertificateInfo", "- 原有路径是否为本地URI: ${backImageOriginalPath.startsWith("content://") || backImageOriginalPath.startsWith("file://")}")
        
        val finalBackImageLocalPath = when {
            !backImageLocalPath.isNullOrEmpty() -> {
                Log.d("ElectricianCertificateInfo", "使用本地反面照片路径: $backImageLocalPath")
                backImageLocalPath
            }
            !backImageDisplayUrl.isNullOrEmpty() && backImageDisplayUrl.startsWith("http") -> {
                Log.d("ElectricianCertificateInfo", "使用显示源反面照片路径: $backImageDisplayUrl")
                backImageDisplayUrl
            }
            !backImageOriginalPath.isNullOrEmpty() && (backImageOriginalPath.startsWith("content://") || backImageOriginalPath.startsWith("http")) -> {
                Log.d("ElectricianCertificateInfo", "使用原有的反面照片路径: $backImageOriginalPath")
                backImageOriginalPath
            }
            else -> {
                Log.d("ElectricianCertificateInfo", "反面照片没有有效路径")
                ""
            }
        }
        
        // 记录最终选择的图片信息
        Log.d("ElectricianCertificateInfo", "数据转换:")
        Log.d("ElectricianCertificateInfo", "- 性别: $gender -> $apiGenderCode")
        Log.d("ElectricianCertificateInfo", "- 作业类别: $workCategoryName -> $workCategoryCode")
        Log.d("ElectricianCertificateInfo", "- 操作项目: $operationProjectNames -> $operationProjectCodes")
        Log.d("ElectricianCertificateInfo", "- 正面照片ID: $finalFrontImageIds")
        Log.d("ElectricianCertificateInfo", "- 正面照片路径: $finalFrontImageLocalPath")
        Log.d("ElectricianCertificateInfo", "- 反面照片ID: $finalBackImageIds")
        Log.d("ElectricianCertificateInfo", "- 反面照片路径: $finalBackImageLocalPath")
        
        // 检查图片路径是否为空
        if (finalFrontImageLocalPath.isEmpty()) {
            // The empty-path checks only log warnings; the request is still built and returned
            // with "" in the path fields.
            Log.w("ElectricianCertificateInfo", "正面照片路径为空！")
            Log.w("ElectricianCertificateInfo", "- frontImageLocalPath: '$frontImageLocalPath'")
            Log.w("ElectricianCertificateInfo", "- frontImageOriginalPath: '$frontImageOriginalPath'")
        }
        
        if (finalBackImageLocalPath.isEmpty()) {
            Log.w("ElectricianCertificateInfo", "反面照片路径为空！")
            Log.w("ElectricianCertificateInfo", "- backImageLocalPath: '$backImageLocalPath'")
            Log.w("ElectricianCertificateInfo", "- backImageOriginalPath: '$backImageOriginalPath'")
        }

        // 构建请求数据
        return ApplyElectricianRequest(
            gender = apiGenderCode,
            typeMainCode = workCategoryCode,
            typeChildCode = operationProjectCodes,
            getDate = initialDate,
            reDate = reviewDate,
            validStartDate = validityPeriodStart,
            validEndDate = validityPeriodEnd,
            office = issuingAuthority,
            images = ElectricianImages(
                idFrontImage = finalFrontImageIds,
                idBackImage = finalBackImageIds,
                idFrontImagePath = finalFrontImageLocalPath,
                idBackImagePath = finalBackImageLocalPath
            )
        )
    }

    /**
     * 将API格式的性别代码转换为显示格式
     */
    private fun convertGenderFromApi(gender: String): String {
        // Maps the API codes back to display labels. Unlike the forward mapping in parseFormData,
        // an unknown code here gives "" rather than a default gender.
        return when (gender) {
            "male" -> "男"
            "female" -> "女"
            else -> ""
        }
    }

}
