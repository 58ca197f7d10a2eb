/*
 * Runs the electrician application entry screen and keeps its data in Compose state that the
 * screen reads. On creation a coroutine fetches the application detail and then the user profile,
 * one after the other, and stores both. The certificate action opens
 * ElectricianCertificateInfoActivity in a mode chosen from locally entered data or the server
 * status; that activity returns JSON, which is parsed into electricianData. Submitting sends
 * electricianData through the repository and shows a success dialog on success. Confirming the
 * dialog fetches the detail again, treats a rejected status as under review, and clears the local
 * data.
 */
package com.coder.electricapp.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.lifecycleScope
import com.coder.electricapp.api.ApiResult
import com.coder.electricapp.api.model.ApplyElectricianRequest
import com.coder.electricapp.api.model.ElectricianDetail
import com.coder.electricapp.api.model.UserProfileResponse
import com.coder.electricapp.api.repository.UserElectricianRepository
import com.coder.electricapp.api.repository.UserProfileRepository
import com.coder.electricapp.components.dialog.ApplicationSuccessDialog
import com.coder.electricapp.ui.theme.ElectricAppTheme
import com.google.gson.Gson
import kotlinx.coroutines.launch

class ElectricianEntryActivity : ComponentActivity() {
    
    /**
     * One Gson instance serves both directions: it parses the returned certificate JSON and
     * serializes the form data and detail into intent extras and log text.
     */
    private val gson = Gson()
    /**
     * Assigned in onCreate before loadElectricianData runs, because that coroutine is the first
     * thing to use the repository.
     */
    private lateinit var userElectricianRepository: UserElectricianRepository
    private lateinit var userProfileRepository: UserProfileRepository
    
    // 显示成功弹窗的状态
    private val showSuccessDialog = mutableStateOf(false)
    
    // 存储电工证信息
    private val electricianData = mutableStateOf<ApplyElectricianRequest?>(null)
    
    // 存储电工申请详情
    private val electricianDetail = mutableStateOf<ElectricianDetail?>(null)
    
    // 存储用户资料
    private val userProfile = mutableStateOf<UserProfileResponse?>(null)
    
    // 加载状态
    private val isLoading = mutableStateOf(true)
    
    // 重新编辑模式
    private val isReEditMode = mutableStateOf(false)
    
    // 结果启动器，用于接收返回的电工证信息
    private val electricianCertificateLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            // State changes only when the result is RESULT_OK and carries a non-null
            // "electrician_data" extra; a cancelled screen or a missing extra keeps the previous
            // electricianData.
            val resultData = result.data?.getStringExtra("electrician_data")
            if (resultData != null) {
                try {
                    // A parse failure is only logged, so malformed JSON leaves the earlier value
                    // in place rather than clearing it.
                    val data = gson.fromJson(resultData, ApplyElectricianRequest::class.java)
                    electricianData.value = data
                    Log.d("ElectricianEntry", "接收到电工证信息: $data")
                    Log.d("ElectricianEntry", "用户已完善电工证信息，切换到可提交状态")
                } catch (e: Exception) {
                    Log.e("ElectricianEntry", "解析电工证信息失败", e)
                }
            }
        }
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // Both repositories come from getInstance with this activity as context, so the activity
        // does not own their lifecycle.
        userElectricianRepository = UserElectricianRepository.getInstance(this)
        userProfileRepository = UserProfileRepository.getInstance(this)
        
        // 加载电工申请详情和用户资料
        loadElectricianData()
        
        enableEdgeToEdge()
        // The composable reads each state's value during composition, so every later assignment to
        // these fields recomposes the screen with new arguments.
        setContent {
            ElectricAppTheme {
                // onRejectClick only sets isReEditMode to true; nothing in this class sets it back
                // to false.
                ElectricianEntryScreen(
                    onBack = { finish() },
                    onCertificateClick = { navigateToElectricianCertificateInfo() },
                    onSubmit = { handleSubmit() },
                    detail = electricianDetail.value,
                    response = userProfile.value,
                    request = electricianData.value,
                    isLoading = isLoading.value,
                    isReEditMode = isReEditMode.value,
                    onRejectClick = { 
                        // 点击重新编辑，切换到重新编辑模式
                        isReEditMode.value = true
                    }
                )
                
                // 成功弹窗
                ApplicationSuccessDialog(
                    isVisible = showSuccessDialog.value,
                    onConfirm = {
                        showSuccessDialog.value = false
                        // 提交成功后，立即切换到审核中状态
                        switchToReviewingState()
                    },
                    title = "申请提交成功",
                    message = "您的电工申请已提交成功，我们将尽快审核"
                )
            }
        }
    }
    
    /**
     * 加载电工申请详情和用户资料
     */
    private fun loadElectricianData() {
        // Launched in lifecycleScope, so the fetch is cancelled if the activity is destroyed
        // before it finishes.
        lifecycleScope.launch {
            try {
                isLoading.value = true
                
                Log.d("ElectricianEntry", "页面加载时获取电工申请详情和用户资料")
                
                // 获取电工申请详情
                val detailResult = userElectricianRepository.getElectricianDetail()
                
                // 获取用户资料
                val profileResult = userProfileRepository.getUserProfile()
                
                // Neither result is applied until both calls have returned. A Success with null
                // data or a null detail leaves electricianDetail null, just like an Error; the
                // screen treats that as never having applied.
                when (detailResult) {
                    is ApiResult.Success -> {
                        val detailResponse = detailResult.data
                        electricianDetail.value = detailResponse?.detail
                        if (detailResponse?.detail != null) {
                            Log.d("ElectricianEntry", "电工申请详情获取成功:")
                            Log.d("ElectricianEntry", "- 申请ID: ${detailResponse.detail.id}")
                            Log.d("ElectricianEntry", "- 状态: ${detailResponse.detail.status}")
                            Log.d("ElectricianEntry", "- 状态说明: ${getElectricianStatusDescription(detailResponse.detail.status)}")
                        } else {
                            Log.d("ElectricianEntry", "电工申请详情为null，用户未申请过")
                        }
                    }
                    is ApiResult.Error -> {
                        Log.e("ElectricianEntry", "电工申请详情获取失败: ${detailResult.message}")
                        electricianDetail.value = null
                    }
                    else -> {}
                }
                
                when (profileResult) {
                    is ApiResult.Success -> {
                        val userProfileData = profileResult.data
                        userProfile.value = userProfileData
                        // A missing profile falls back to -1, which getEcApplyStatusDescription
                        // reports as not applied, for example null data gives -1 and then "未申请".
                        val ecApplyStatus = userProfileData?.ecApplyStatus ?: -1
                        Log.d("ElectricianEntry", "用户资料获取成功:")
                        Log.d("ElectricianEntry", "- 电工申请状态: $ecApplyStatus")
                        Log.d("ElectricianEntry", "- 状态说明: ${getEcApplyStatusDescription(ecApplyStatus)}")
                    }
                    is ApiResult.Error -> {
                        Log.e("ElectricianEntry", "用户资料获取失败: ${profileResult.message}")
                        userProfile.value = null
                    }
                    else -> {}
                }
                
                // Loading is cleared only after both results are stored, so the screen never shows
                // one half updated and the other half stale.
                isLoading.value = false
                
            } catch (e: Exception) {
                // An exception from either call discards both results and still clears isLoading,
                // so the screen does not stay stuck loading.
                Log.e("ElectricianEntry", "获取电工数据异常", e)
                electricianDetail.value = null
                userProfile.value = null
                isLoading.value = false
            }
        }
    }
    

    
    /**
     * 获取电工申请状态描述
     */
    private fun getElectricianStatusDescription(status: Int): String {
        // Used only for log text; status 2 and -1 both read as rejected, so for example 5 gives
        // "未知状态".
        return when (status) {
            0 -> "审核中"
            1 -> "审核成功"
            2, -1 -> "审核拒绝"
            else -> "未知状态"
        }
    }
    
    /**
     * 获取用户资料中的电工申请状态描述
     */
    private fun getEcApplyStatusDescription(ecApplyStatus: Int): String {
        // Unlike the detail mapping, -1 and any other value here read as not applied rather than
        // rejected.
        return when (ecApplyStatus) {
            0 -> "审核中"
            1 -> "审核成功"
            2 -> "审核拒绝"
            else -> "未申请"
        }
    }
    

    
    /**
     * 将ApplyElectricianRequest数据转换为表单数据格式
     */
    private fun convertApplyElectricianRequestToFormData(data: ApplyElectricianRequest): Map<String, Any?> {
        // 优先使用非空的路径字段
        val frontImagePath = if (data.images.idFrontImagePath.isNotEmpty()) {
            // The path field wins whenever it is non-empty; for example, path "" with id "abc"
            // yields "abc".
            data.images.idFrontImagePath
        } else {
            data.images.idFrontImage
        }
        
        val backImagePath = if (data.images.idBackImagePath.isNotEmpty()) {
            data.images.idBackImagePath
        } else {
            data.images.idBackImage
        }
        
        Log.d("ElectricianEntry", "转换表单数据:")
        Log.d("ElectricianEntry", "- 正面照片ID: ${data.images.idFrontImage}")
        Log.d("ElectricianEntry", "- 正面照片路径: ${data.images.idFrontImagePath}")
        Log.d("ElectricianEntry", "- 最终正面照片值: $frontImagePath")
        Log.d("ElectricianEntry", "- 反面照片ID: ${data.images.idBackImage}")
        Log.d("ElectricianEntry", "- 反面照片路径: ${data.images.idBackImagePath}")
        Log.d("ElectricianEntry", "- 最终反面照片值: $backImagePath")
        Log.d("ElectricianEntry", "- 作业类别code: ${data.typeMainCode}")
        Log.d("ElectricianEntry", "- 操作项目codes: ${data.typeChildCode}")
        
        // The map keys are the form field names sent as the "form_data" extra. Gender "male" or
        // "female" becomes a Chinese label, and any other value becomes an empty string.
        val formData = mutableMapOf<String, Any?>(
            "gender" to when(data.gender) {
                "male" -> "男"
                "female" -> "女"
                else -> ""
            },
            "initialDate" to data.getDate,
            "reviewDate" to data.reDate,
            "validityPeriodStart" to data.validStartDate,
            "validityPeriodEnd" to data.validEndDate,
            "issuingAuthority" to data.office,
            // 添加作业类别和操作项目，保持原始的code和值
            "typeMainCode" to data.typeMainCode,
            "typeChildCode" to data.typeChildCode
        )
        
        // 添加图片相关字段 - 同时设置本地路径用于显示
        if (data.images.idFrontImage.isNotEmpty()) {
            // The OSS id key is added only when the id is non-empty, so the map never carries an
            // empty id.
            formData["certificatePhotoFront_oss_id"] = data.images.idFrontImage
            Log.d("ElectricianEntry", "设置正面照片OSS ID: ${data.images.idFrontImage}")
        }
        if (frontImagePath.isNotEmpty()) {
            formData["certificatePhotoFront"] = frontImagePath
            // 如果是HTTP URL，也设置为_certificatePhotoFrontSource
            if (frontImagePath.startsWith("http")) {
                // startsWith("http") also matches https URLs, which are then stored under the
                // source key as well as the display key.
                formData["_certificatePhotoFrontSource"] = frontImagePath
                Log.d("ElectricianEntry", "设置正面照片显示源(HTTP): $frontImagePath")
            }
            Log.d("ElectricianEntry", "设置正面照片显示路径: $frontImagePath")
        }
        
        if (data.images.idBackImage.isNotEmpty()) {
            formData["certificatePhotoBack_oss_id"] = data.images.idBackImage
            Log.d("ElectricianEntry", "设置反面照片OSS ID: ${data.images.idBackImage}")
        }
        if (backImagePath.isNotEmpty()) {
            formData["certificatePhotoBack"] = backImagePath
            // 如果是HTTP URL，也设置为_certificatePhotoBackSource
            if (backImagePath.startsWith("http")) {
                formData["_certificatePhotoBackSource"] = backImagePath
                Log.d("ElectricianEntry", "设置反面照片显示源(HTTP): $backImagePath")
            }
            Log.d("ElectricianEntry", "设置反面照片显示路径: $backImagePath")
        }
        
        // toMap returns a read-only copy, so callers cannot change the builder map.
        return formData.toMap()
    }
    
    /**
     * 导航到电工证信息页面
     */
    private fun navigateToElectricianCertificateInfo() {
        // Mode priority: locally completed data always opens as editable, then the server detail
        // decides by status, and with neither the screen opens as editable with no extras beyond
        // the mode.
        val intent = Intent(this, ElectricianCertificateInfoActivity::class.java)
        val detail = electricianDetail.value
        val hasElectricianData = electricianData.value != null
        
        // 检查是否已经有完善的电工证信息
        if (hasElectricianData) {
            // 已完善，进入可编辑状态
            intent.putExtra("mode", "editable")
            
            // 转换数据为表单数据格式并传递
            electricianData.value?.let { data ->
                val formData = convertApplyElectricianRequestToFormData(data)
                // The form data travels as a JSON string, so every value must be something Gson
                // can serialize.
                intent.putExtra("form_data", gson.toJson(formData))
                Log.d("ElectricianEntry", "传递已完善的电工证数据: $formData")
            }
        } else if (detail != null) {
            // 传递电工申请详情给编辑页面
            intent.putExtra("electrician_detail", gson.toJson(detail))
            
            // 根据status字段决定页面状态
            when (detail.status) {
                // Under review: the user cannot change what has already been submitted.
                0 -> {
                    // 审核中 - 只读状态
                    intent.putExtra("mode", "readonly")
                    intent.putExtra("isReadOnly", true)
                    Log.d("ElectricianEntry", "审核中状态，设置为只读模式")
                }
                // Approved: also read-only, the same handling as under review.
                1 -> {
                    // 审核成功 - 只读状态
                    intent.putExtra("mode", "readonly")
                    intent.putExtra("isReadOnly", true)
                    Log.d("ElectricianEntry", "审核成功状态，设置为只读模式")
                }
                // Rejected: editable so the user can correct and resubmit. Status -1, which the
                // log mapping also calls rejected, falls to the else branch and is editable too.
                2 -> {
                    // 审核拒绝 - 可编辑状态
                    intent.putExtra("mode", "editable")
                    intent.putExtra("isReadOnly", false)
                    Log.d("ElectricianEntry", "审核拒绝状态，设置为可编辑模式")
                }
                else -> {
                    // 未知状态 - 默认可编辑
                    intent.putExtra("mode", "editable")
                    intent.putExtra("isReadOnly", false)
                    Log.d("ElectricianEntry", "默认状态，设置为可编辑模式")
                }
            }
        } else {
            // detail为null，进入可编辑状态
            intent.putExtra("mode", "editable")
        }
        
        // Launching through the registered launcher routes the returned certificate data into the
        // callback above.
        electricianCertificateLauncher.launch(intent)
    }

    
    /**
     * 提交申请
     */
    private fun handleSubmit() {
        // 直接使用 electricianData，这里已经是 ApplyElectricianRequest 格式
        val appliedData = electricianData.value
        // Without locally completed data there is nothing to submit, and the call returns after a
        // warning, with no request and no dialog.
        if (appliedData == null) {
            Log.w("ElectricianEntry", "请先完善电工证信息")
            return
        }
        
        // 调用申请接口
        lifecycleScope.launch {
            try {
                Log.d("ElectricianEntry", "开始提交电工申请")
                Log.d("ElectricianEntry", "提交数据: ${gson.toJson(appliedData)}")
                
                // The request object is sent exactly as the certificate screen returned it, with
                // no reformatting here.
                val result = userElectricianRepository.applyElectrician(appliedData)
                
                when (result) {
                    is ApiResult.Success -> {
                        Log.d("ElectricianEntry", "电工申请成功: ${result.data}")
                        
                        // 申请成功，直接显示成功弹窗
                        showSuccessDialog.value = true
                    }
                    is ApiResult.Error -> {
                        // Failures are only logged. No dialog appears and electricianData is kept,
                        // so the user can submit again.
                        Log.e("ElectricianEntry", "电工申请失败: ${result.message}")
                    }
                    else -> {}
                }
                
            } catch (e: Exception) {
                Log.e("ElectricianEntry", "提交电工申请异常", e)
            }
        }
    }
    
    /**
     * 切换到审核中状态
     */
    private fun switchToReviewingState() {
        // Called only from the dialog's confirm action, after a successful submission.
        lifecycleScope.launch {
            try {
                Log.d("ElectricianEntry", "=== 开始转换为审核中状态 ===")
                Log.d("ElectricianEntry", "当前electricianDetail: ${electricianDetail.value}")
                Log.d("ElectricianEntry", "当前electricianData: ${electricianData.value}")
                
                // 重新获取电工申请详情以确认状态
                val detailResult = userElectricianRepository.getElectricianDetail()
                
                // Only a Success with a non-null detail changes electricianDetail; an Error, null
                // data or null detail keeps the current detail.
                if (detailResult is ApiResult.Success) {
                    Log.d("ElectricianEntry", "API调用成功，响应: ${detailResult.data}")
                    detailResult.data?.let { response ->
                        if (response.detail != null) {
                            Log.d("ElectricianEntry", "获取到电工详情: ${response.detail}")
                            Log.d("ElectricianEntry", "详情状态: ${response.detail.status}")
                            
                            // 检查API返回的状态，如果是审核拒绝，强制设置为审核中（因为刚刚重新提交了）
                            if (response.detail.status != -1 && response.detail.status != 2) {
                                // 非拒绝状态，直接使用API返回的状态
                                Log.d("ElectricianEntry", "使用API返回的真实状态: ${response.detail.status}")
                                electricianDetail.value = response.detail
                            } else {
                                // API返回审核拒绝状态（2或-1），但用户刚刚重新提交了，强制设置为审核中
                                Log.d("ElectricianEntry", "API返回拒绝状态(${response.detail.status})，但刚刚重新提交，手动设置为审核中")
                                // For example, status 2 with a remark becomes status 0 with a null
                                // remark, so the screen shows under review instead of the old
                                // rejection reason.
                                val reviewingDetail = response.detail.copy(status = 0, remark = null)
                                electricianDetail.value = reviewingDetail
                                Log.d("ElectricianEntry", "已手动更新为审核中状态: ${reviewingDetail.status}")
                            }
                            
                            // 验证设置后的详情
                            Log.d("ElectricianEntry", "最终电工详情状态: ${electricianDetail.value?.status}")
                        } else {
                            Log.w("ElectricianEntry", "API返回空详情，保持当前状态")
                        }
                    } ?: run {
                        Log.w("ElectricianEntry", "API响应为空，保持当前状态")
                    }
                } else if (detailResult is ApiResult.Error) {
                    Log.e("ElectricianEntry", "获取电工详情失败: ${detailResult.message}，保持当前状态")
                }
                
                // 清除用户已完善的数据
                Log.d("ElectricianEntry", "清除用户完善的数据")
                // Cleared whatever the fetch returned, so the next certificate visit follows the
                // detail branch. An exception earlier in the try skips this line and leaves the
                // data in place.
                electricianData.value = null
                
                Log.d("ElectricianEntry", "=== 转换为审核中状态完成 ===")
                Log.d("ElectricianEntry", "最终electricianDetail: ${electricianDetail.value}")
                Log.d("ElectricianEntry", "最终electricianData: ${electricianData.value}")
                
            } catch (e: Exception) {
                Log.e("ElectricianEntry", "转换为审核中状态异常", e)
            }
        }
    }
}
