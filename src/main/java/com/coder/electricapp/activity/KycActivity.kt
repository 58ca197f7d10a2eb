/*
 * Shows the identity verification screen: it loads any earlier submission and its review status,
 * then sends the form through SecurityKycRepository. onCreate gets the repository, starts
 * loadKycDetail and sets the Compose content, which reads the mutableState fields, so every write
 * from the coroutines redraws KycScreen. A successful submit in handleFormSubmit shows the success
 * dialog. Dismissing that dialog calls switchToReviewingState, which fetches detail and profile
 * again and shows a rejected status (-1) as under review (0). The raw detail map becomes a
 * KycDetail through createKycDetailFromMap and its two image helpers, which fill in defaults for
 * missing or mistyped keys.
 */
package com.coder.electricapp.activity

import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.lifecycleScope
import com.coder.electricapp.api.ApiResult
import com.coder.electricapp.api.model.UserProfileResponse
import com.coder.electricapp.api.repository.SecurityKycRepository
import com.coder.electricapp.ui.theme.ElectricAppTheme
import kotlinx.coroutines.launch

/**
 * 实名认证Activity
 */
class KycActivity : ComponentActivity() {
    
    // Repository 实例
    private lateinit var securityKycRepository: SecurityKycRepository
    
    // 成功弹框状态
    private val showSuccessDialog = mutableStateOf(false)
    
    // KYC详情和用户资料状态
    private val kycDetail = mutableStateOf<com.coder.electricapp.api.model.KycDetail?>(null)
    /**
     * Holds the profile whose kycStatus is the review code. It is null when there is no
     * submission, when a fetch fails, or after an exception.
     */
    private val userProfile = mutableStateOf<UserProfileResponse?>(null)
    /**
     * Starts true, so the first composition shows loading before loadKycDetail has any result.
     * Both the normal path and the catch set it back to false.
     */
    private val isLoading = mutableStateOf(true)
    
    // 重新申请模式状态
    private val isReEditMode = mutableStateOf(false)

    /**
     * The repository must be assigned before loadKycDetail. lifecycleScope.launch uses
     * Dispatchers.Main.immediate, so the coroutine runs at once and reads the field before its
     * first suspension.
     */
    override fun onCreate(      savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 初始化 Repository 实例
        securityKycRepository = SecurityKycRepository.getInstance(this)
        
        // 页面加载时获取KYC详情
        loadKycDetail()

        // 启用Edge-to-Edge显示
        enableEdgeToEdge()

        // The lambdas below read each state's .value inside composition, so a later write from a
        // coroutine recomposes the screen and the dialog.
        setContent {
            ElectricAppTheme {
                // Edit mode is turned on here by onReEditClick. It is turned off only by a
                // successful submit in handleFormSubmit.
                KycScreen(
                    onBack = { finish() },
                    onSubmit = { formData ->
                        // 处理表单提交，调用Repository接口
                        handleFormSubmit(formData)
                    },
                    kycDetail = kycDetail.value,
                    userProfile = userProfile.value,
                    isLoading = isLoading.value,
                    isReEditMode = isReEditMode.value,
                    onReEditClick = {
                        // 切换到重新申请模式（通过状态变量直接控制）
                        isReEditMode.value = true
                    }
                )
                
                // 成功弹框
                com.coder.electricapp.components.dialog.ApplicationSuccessDialog(
                    isVisible = showSuccessDialog.value,
                    onDismiss = { 
                        showSuccessDialog.value = false
                        // 切换到审核中状态（只读状态）
                        switchToReviewingState()
                    },
                    // 自定义内容（如果需要的话）
                    title = "认证提交成功",
                    message = "您的实名认证信息已提交成功，我们将尽快审核"
                )
            }
        }
    }
    
    /**
     * 处理表单提交
     */
    private fun handleFormSubmit(formData: Map<String, Any?>) {
        // Runs on the main thread in lifecycleScope, so the state writes and Toasts need no thread
        // switch. The work is cancelled if the activity is destroyed.
        lifecycleScope.launch {
            try {
                // 调用 Repository 提交方法
                val name = formData["id_card_name"] as? String ?: ""
                // A missing or non-String value becomes "" and is passed to submitKyc as is.
                // Nothing here checks the form.
                val idCardNumber = formData["id_card_number"] as? String ?: ""
                // A new upload's file id is kept under "<field>_file_ids"; the field itself holds
                // the id loaded with the detail (after an upload it holds the image URLs instead).
                val frontImageId = (formData["id_front_image_file_ids"] as? String)?.takeIf { it.isNotEmpty() }
                    ?: formData["id_front_image"] as? String ?: ""
                // Example: with id_back_image_file_ids = "" and id_back_image = "b1", takeIf drops
                // the empty string, so "b1" is sent. With id_back_image_file_ids = "f9", "f9"
                // wins.
                val backImageId = (formData["id_back_image_file_ids"] as? String)?.takeIf { it.isNotEmpty() }
                    ?: formData["id_back_image"] as? String ?: ""
                
                // The name and ID number are logged only as filled or not, but both image ids are
                // logged in full.
                Log.d("KycActivity", "实名认证提交数据:")
                Log.d("KycActivity", "姓名已填写: ${name.isNotEmpty()}")
                Log.d("KycActivity", "身份证号已填写: ${idCardNumber.isNotEmpty()}")
                Log.d("KycActivity", "正面图片ID: $frontImageId")
                Log.d("KycActivity", "反面图片ID: $backImageId")
                
                // Suspends until the repository answers. Any exception thrown here goes to the
                // catch below, which shows the same Toast as an ApiResult.Error.
                val result = securityKycRepository.submitKyc(name, idCardNumber, frontImageId, backImageId)
                
                when (result) {
                    is ApiResult.Success -> {
                        // 处理成功返回 - 记录 SubmitKycResponse 信息
                        val submitResponse = result.data // 类型是 SubmitKycResponse
                        Log.d("KycActivity", "实名认证提交成功: $submitResponse")
                        
                        // 如果是重新申请模式，重置状态
                        if (isReEditMode.value) {
                            // Edit mode is cleared before the dialog opens, so the dialog's
                            // dismiss and the refetch happen outside edit mode.
                            isReEditMode.value = false // 重置为非编辑模式
                            Log.d("KycActivity", "重新申请提交成功，重置编辑模式")
                        }
                        
                        // 显示成功弹框
                        showSuccessDialog.value = true
                    }
                    is ApiResult.Error -> {
                        // 处理错误返回 - 记录错误信息
                        val errorMessage = result.message
                        Log.e("KycActivity", "实名认证提交失败: $errorMessage")
                        // The form state is left untouched on failure, so the user can submit
                        // again.
                        Toast.makeText(this@KycActivity, "实名认证提交失败，请稍后重试", Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (e: Exception) {
                // 处理异常 - 记录异常信息
                Log.e("KycActivity", "处理表单提交异常", e)
                Toast.makeText(this@KycActivity, "实名认证提交失败，请稍后重试", Toast.LENGTH_SHORT).show()
            }
        }
    }
    
    /**
     * 加载KYC详情和用户资料
     * 获取认证信息用于显示，包括用于审核结果显示的KycDetail和用于判断状态的UserProfile
     */
    private fun loadKycDetail() {
        // Fetches the detail first. The profile is fetched only when the detail shows a submission
        // with both name and ID number, so there can be one or two requests.
        lifecycleScope.launch {
            try {
                isLoading.value = true
                Log.d("KycActivity", "页面加载时获取KYC详情")
                
                // 获取KYC详情（原始Map数据）
                val result = securityKycRepository.getKycDetail()
                when (result) {
                    is ApiResult.Success -> {
                        val dataMap = result.data
                        
                        // A null data map is read as no earlier submission. Both states are
                        // cleared so the screen gets nothing to prefill.
                        if (dataMap == null) {
                            // KYC详情为空，显示空表单
                            Log.d("KycActivity", "KYC详情为null，用户从未提交过KYC - 显示空表单")
                            kycDetail.value = null
                            userProfile.value = null
                            
                        } else {
                            // 提取身份证号用于判断提交状态
                            val idCardNumber = dataMap["id_card_number"] as? String ?: ""
                            // Both fields decide whether a submission exists. If either is empty,
                            // for example the name is set but the number is "", both states are
                            // cleared as if nothing had been submitted.
                            val idCardName = dataMap["id_card_name"] as? String ?: ""
                            
                            Log.d("KycActivity", "KYC详情获取成功:")
                            Log.d("KycActivity", "- 姓名已填写: ${idCardName.isNotEmpty()}")
                            Log.d("KycActivity", "- 身份证号已填写: ${idCardNumber.isNotEmpty()}")
                            
                            // 判断用户是否提交过KYC（通过身份证号和姓名是否为空）
                            if (idCardNumber.length <= 0 || idCardName.length <= 0) {
                                // 身份证号或姓名为空，显示空表单
                                Log.d("KycActivity", "身份证号为空，用户从未提交过KYC - 显示空表单")
                                kycDetail.value = null
                                userProfile.value = null
                                
                            } else {
                                // 用户已提交过KYC，进行审核状态判断
                                Log.d("KycActivity", "用户已提交过KYC，获取用户资料中的kyc_status")
                                
                                // 安全地创建KycDetail对象
                                val kycDetailObj = createKycDetailFromMap(dataMap)
                                // createKycDetailFromMap returns null if building fails. kycDetail
                                // can then be null even though a submission exists, and the
                                // profile is still fetched.
                                kycDetail.value = kycDetailObj
                                
                                // 输出图片路径调试信息
                                if (kycDetailObj != null) {
                                    Log.d("KycActivity", "图片路径调试:")
                                    Log.d("KycActivity", "- 正面图片路径: ${kycDetailObj.images.idFrontImage.path}")
                                    Log.d("KycActivity", "- 反面图片路径: ${kycDetailObj.images.idBackImage.path}")
                                }
                                
                                // 获取用户资料，用于判断kyc_status状态
                                val userProfileResult = securityKycRepository.getUserProfile()
                                // This profile request runs only on the branch with a submission;
                                // the no-submission branches never call getUserProfile.
                                when (userProfileResult) {
                                    is ApiResult.Success -> {
                                        userProfile.value = userProfileResult.data
                                        // A null profile is logged as status 0, but
                                        // userProfile.value keeps the null that was stored just
                                        // above.
                                        val kycStatus = userProfileResult.data?.kycStatus ?: 0
                                        Log.d("KycActivity", "用户资料获取成功:")
                                        Log.d("KycActivity", "- 用户ID: ${userProfileResult.data?.uid ?: 0}")
                                        Log.d("KycActivity", "- KYC状态: $kycStatus")
                                        Log.d("KycActivity", "- 状态说明: ${getKycStatusDescription(kycStatus)}")
                                        
                                        // 根据kyc_status确定页面状态
                                        when (kycStatus) {
                                            -1 -> {
                                                // These branches only write log lines. No state
                                                // changes in any of them.
                                                Log.d("KycActivity", "当前状态: 审核拒绝 - 显示可重新编辑界面")
                                            }
                                            0 -> {
                                                Log.d("KycActivity", "当前状态: 审核中 - 显示只读界面")
                                            }
                                            1 -> {
                                                Log.d("KycActivity", "当前状态: 审核成功 - 显示只读界面")
                                            }
                                            else -> {
                                                Log.d("KycActivity", "当前状态: 未知状态($kycStatus)")
                                            }
                                        }
                                    }
                                    is ApiResult.Error -> {
                                        Log.e("KycActivity", "用户资料获取失败: ${userProfileResult.message}")
                                        // After a profile failure, kycDetail keeps the parsed
                                        // detail while userProfile is null.
                                        userProfile.value = null
                                    }

                                }
                            }
                            
                        }
                    }
                    is ApiResult.Error -> {
                        val errorMessage = result.message
                        Log.e("KycActivity", "KYC详情获取失败: $errorMessage")
                        kycDetail.value = null
                        userProfile.value = null
                    }
                }
                // Reached after every branch of the outer when. The catch below does the same so
                // loading never stays on.
                isLoading.value = false
            } catch (e: Exception) {
                // Any exception clears both states. The screen then falls back to the same empty
                // state as "never submitted".
                Log.e("KycActivity", "获取KYC详情异常", e)
                userProfile.value = null
                kycDetail.value = null
                isLoading.value = false
            }
        }
    }
    
    /**
     * 从原始Map创建KycDetail对象
     */
    private fun createKycDetailFromMap(dataMap: Map<String, Any>): com.coder.electricapp.api.model.KycDetail? {
        // Each key is read with an as? cast and a default, so a wrong type gives "" or 0 instead
        // of throwing. Numbers go through Number.toInt, so a Double 12.0 becomes 12. remark alone
        // may stay null.
        return try {
            // 提取基本字段
            val id = dataMap["_id"] as? String ?: ""
            val userId = (dataMap["user_id"] as? Number)?.toInt() ?: 0
            val channelId = (dataMap["channel_id"] as? Number)?.toInt() ?: 0
            val linkId = (dataMap["link_id"] as? Number)?.toInt() ?: 0
            val status = (dataMap["status"] as? Number)?.toInt() ?: 0
            val updatedAt = dataMap["updated_at"] as? String ?: ""
            val createdAt = dataMap["created_at"] as? String ?: ""
            val remark = dataMap["remark"] as? String
            val name = dataMap["id_card_name"] as? String ?: ""
            val idCardNumber = dataMap["id_card_number"] as? String ?: ""
            // 创建images对象
            val imagesMap = dataMap["images"] as? Map<String, Any> ?: emptyMap()
            // Missing or non-map images give an empty map, and then both image details are all
            // defaults. The KycDetail arguments below are positional, so their order must match
            // the constructor's parameter order.
            val images = createKycImagesFromMap(imagesMap)
            
            // 创建KycDetail对象
            com.coder.electricapp.api.model.KycDetail(
                id,
                userId,
                channelId,
                linkId,
                name,
                idCardNumber,
                images,
                status,
                updatedAt,
                createdAt,
                remark
            )
        } catch (e: Exception) {
            // Any exception while building the object is logged and turned into null. Callers
            // store that null as the kycDetail state.
            Log.e("KycActivity", "创建KycDetail对象失败", e)
            null
        }
    }
    
    /**
     * 从原始Map创建KycDetailImages对象
     */
    private fun createKycImagesFromMap(imagesMap: Map<String, Any>): com.coder.electricapp.api.model.KycDetailImages {
        // A missing side gives an empty map, which yields a KycImageDetail with an empty path and
        // zero size.
        val idFrontImageMap = imagesMap["id_front_image"] as? Map<String, Any> ?: emptyMap()
        val idBackImageMap = imagesMap["id_back_image"] as? Map<String, Any> ?: emptyMap()
        
        return com.coder.electricapp.api.model.KycDetailImages(
            idFrontImage = createKycImageDetailFromMap(idFrontImageMap),
            idBackImage = createKycImageDetailFromMap(idBackImageMap)
        )
    }
    
    /**
     * 从原始Map创建KycImageDetail对象
     */
    private fun createKycImageDetailFromMap(imageMap: Map<String, Any>): com.coder.electricapp.api.model.KycImageDetail {
        // Every field falls back to "" or 0, so this never returns a partly null object. size is
        // truncated by toInt, so 2048.9 becomes 2048.
        return com.coder.electricapp.api.model.KycImageDetail(
            id = imageMap["_id"] as? String ?: "",
            md5 = imageMap["md5"] as? String ?: "",
            size = (imageMap["size"] as? Number)?.toInt() ?: 0,
            type = imageMap["tye"] as? String ?: "",  // 注意这里是"tye"字段
            name = imageMap["name"] as? String ?: "",
            path = imageMap["path"] as? String ?: "",
            thumbPath = imageMap["thumb_path"] as? String ?: "",
            uploadUser = imageMap["upload_user"] as? String ?: "",
            uploadUserId = (imageMap["upload_user_id"] as? Number)?.toInt() ?: 0,
            updatedAt = imageMap["updated_at"] as? String ?: "",
            createdAt = imageMap["created_at"] as? String ?: "",
            pathOrigin = imageMap["path_origin"] as? String ?: ""
        )
    }
    
    /**
     * 获取KYC状态描述
     */
    private fun getKycStatusDescription(status: Int): String {
        // Used only for log text. It uses the same codes as the when in loadKycDetail: -1
        // rejected, 0 under review, 1 approved, anything else unknown.
        return when (status) {
            -1 -> "审核拒绝"
            0 -> "审核中"
            1 -> "审核成功"
            else -> "未知状态"
        }
    }
    
    /**
     * 切换到审核中状态（只读状态）
     * 在重新提交实名认证后调用，重新获取KYC详情和用户资料，拒绝状态按审核中显示
     */
    private fun switchToReviewingState() {
        // Unlike loadKycDetail, this never clears state on an empty or failed response; it keeps
        // the current values. It also leaves isLoading unchanged.
        lifecycleScope.launch {
            try {
                Log.d("KycActivity", "尝试获取最新的KYC详情")
                
                // 尝试获取KYC详情（原始Map数据）
                val result = securityKycRepository.getKycDetail()
                when (result) {
                    is ApiResult.Success -> {
                        val dataMap = result.data
                        if (dataMap != null) {
                            // 提取身份证号用于判断提交状态
                            val idCardNumber = dataMap["id_card_number"] as? String ?: ""
                            val idCardName = dataMap["id_card_name"] as? String ?: ""
                            
                            // Uses the same empty-name-or-number test as loadKycDetail, but here
                            // the current detail is kept instead of cleared.
                            if (idCardNumber.length <= 0 || idCardName.length <= 0) {
                                Log.d("KycActivity", "API返回空详情，保持当前状态")
                            } else {
                                // 重新创建KycDetail对象
                                val newKycDetail = createKycDetailFromMap(dataMap)
                                
                                // 如果API返回的状态仍是拒绝，但由于我们刚刚重新提交，手动设置为审核中
                                if (newKycDetail?.status == -1) {
                                    Log.d("KycActivity", "API返回拒绝状态，但刚刚重新提交，手动设置为审核中")
                                    // A copy keeps every other field. The status is set to 0,
                                    // remark is cleared, and updatedAt becomes the device's local
                                    // time. Example: a rejected detail with a remark becomes an
                                    // under-review detail with no remark. If
                                    // createKycDetailFromMap returned null, the else branch stores
                                    // that null.
                                    val manualReviewingDetail = newKycDetail.copy(
                                        status = 0, // 0 = 审核中
                                        updatedAt = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault()).format(java.util.Date()),
                                        remark = null
                                    )
                                    kycDetail.value = manualReviewingDetail
                                } else {
                                    kycDetail.value = newKycDetail
                                }
                                Log.d("KycActivity", "KYC详情状态: ${kycDetail.value?.status}")
                            }
                        } else {
                            Log.d("KycActivity", "API响应为空，保持当前状态")
                        }
                    }

                    is ApiResult.Error -> {
                        Log.e("KycActivity", "获取KYC详情失败: ${result.message}，保持当前状态")
                    }
                }
                
                // 同时尝试获取最新的用户资料来获取kyc_status
                val userProfileResult = securityKycRepository.getUserProfile()
                // Runs even when the detail fetch failed or was empty; the two refreshes do not
                // depend on each other.
                when (userProfileResult) {
                    is ApiResult.Success -> {
                        val userProfileData = userProfileResult.data
                        if (userProfileData != null) {
                            // 如果API返回的状态仍是拒绝，但由于我们刚刚重新提交，手动设置为审核中
                            if (userProfileData.kycStatus == -1) {
                                Log.d("KycActivity", "用户资料返回拒绝状态，但刚刚重新提交，手动设置为审核中")
                                // The same override as for the detail: a -1 kycStatus is shown as
                                // 0, and all other profile fields are copied unchanged.
                                val manualReviewingProfile = userProfileData.copy(
                                    kycStatus = 0 // 0 = 审核中
                                )
                                userProfile.value = manualReviewingProfile
                            } else {
                                userProfile.value = userProfileData
                            }
                            Log.d("KycActivity", "用户资料kyc_status: ${userProfile.value?.kycStatus}")
                        } else {
                            Log.d("KycActivity", "用户资料响应为空，保持当前状态")
                        }
                    }

                    is ApiResult.Error -> {
                        Log.e("KycActivity", "获取用户资料失败: ${userProfileResult.message}，保持当前状态")
                    }
                }
            } catch (e: Exception) {
                // An exception leaves whatever state was written before it. For example, an
                // updated detail can stay next to an older profile.
                Log.e("KycActivity", "转换为审核中状态异常", e)
            }
        }
    }
}
