/*
 * Drives the enterprise settlement screen, where a user applies to register a company and sees the
 * state of that application. onCreate starts loadCompanyDetail, which fetches any existing
 * application and fills the companyDetail and isLoading state holders that the Compose screen
 * reads. Submitting the form sends the field map through parseFormData to applyCompany, and a
 * successful call shows the success dialog. Closing the dialog runs switchToReviewingState, which
 * fetches the detail again and shows a rejected record locally as under review. All network work
 * runs in lifecycleScope coroutines, and failures are only logged while the state falls back to a
 * value the screen can still render.
 */
package com.coder.electricapp.activity

import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.lifecycleScope
import com.coder.electricapp.api.ApiResult
import com.coder.electricapp.api.model.ChargeType
import com.coder.electricapp.api.model.CompanyDetail
import com.coder.electricapp.api.repository.UserCompanyRepository
import com.coder.electricapp.components.dialog.ApplicationSuccessDialog
import com.coder.electricapp.components.form.FormFieldValue
import com.coder.electricapp.components.selection.AddressInfo
import com.coder.electricapp.ui.theme.ElectricAppTheme
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

class EnterpriseSettlementActivity : ComponentActivity() {

    /**
     * Assigned in onCreate before loadCompanyDetail launches. Every coroutine in this class reads
     * it, so reading it before onCreate would throw UninitializedPropertyAccessException.
     */
    private lateinit var userCompanyRepository: UserCompanyRepository
    /**
     * Only used to serialize the parsed application into a debug log line before submission.
     */
    private val gson = Gson()

    // 成功弹框状态
    private val showSuccessDialog = mutableStateOf(false)

    // 企业详情状态
    private val companyDetail = mutableStateOf<CompanyDetail?>(null)

    // 加载状态
    private val isLoading = mutableStateOf(true)

    // 重新编辑模式状态 - 用于判断是否是拒绝后的重新提交
    private val isReEditMode = mutableStateOf(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 初始化仓库
        userCompanyRepository = UserCompanyRepository.getInstance(this)

        // The repository is set up before the first fetch starts, and the fetch is started before
        // setContent. The screen therefore first renders with isLoading true and no detail, and
        // shows the result once the coroutine updates state.
        enableEdgeToEdge()

        // 页面加载时就获取企业入驻详情
        loadCompanyDetail()

        // The composition reads each holder's .value, so any assignment made by the coroutines
        // recomposes the screen. The re-edit callback only flips a local flag and makes no network
        // request.
        setContent {
            ElectricAppTheme {
                EnterpriseSettlementScreen(
                    onCancel = { finish() },
                    onSubmit = { formData -> handleFormSubmit(formData) },
                    detail = companyDetail.value,
                    isLoading = isLoading.value,
                    isReEditMode = isReEditMode.value,
                    onReEditClick = {
                        // 进入重新编辑模式
                        isReEditMode.value = true
                    }
                )

                // 成功弹框（从页面中心出现）
                ApplicationSuccessDialog(
                    isVisible = showSuccessDialog.value,
                    onDismiss = {
                        showSuccessDialog.value = false
                        // 弹框关闭后切换为审核中状态
                        switchToReviewingState()
                    },
                    title = "申请提交成功",
                    message = "您的企业入驻申请已提交成功，我们将尽快审核"
                )
            }
        }
    }

    /**
     * 处理表单提交
     */
    private fun handleFormSubmit(formData: Map<String, Any?>) {
        // Parsing runs inside the try, so a bad cast or a repository exception is logged instead
        // of crashing. The coroutine is cancelled if the activity is destroyed mid-request.
        lifecycleScope.launch {
            try {
                val companyApplicationData = parseFormData(formData)

                Log.d("EnterpriseSettlement", "企业入驻申请数据:")
                Log.d("EnterpriseSettlement", gson.toJson(companyApplicationData))

                // 调用真实API
                val result = userCompanyRepository.applyCompany(
                    name = companyApplicationData.name,
                    code = companyApplicationData.code,
                    legalName = companyApplicationData.legalName,
                    buildDate = companyApplicationData.buildDate,
                    province = companyApplicationData.province,
                    city = companyApplicationData.city,
                    area = companyApplicationData.area,
                    address = companyApplicationData.address,
                    chargeName = companyApplicationData.chargeName,
                    chargePhone = companyApplicationData.chargePhone,
                    chargeType = companyApplicationData.chargeType,
                    image = companyApplicationData.image
                )
                // On Error, nothing visible changes: the form keeps its input and no dialog
                // appears, so the user can submit again.
                when (result) {
                    is ApiResult.Success -> {
                        val response = result.data
                        Log.d("EnterpriseSettlement", "企业入驻申请成功: $response")

                        // 如果是重新编辑模式，先重置状态
                        if (isReEditMode.value) {
                            // The flag is cleared before the dialog opens, so after a resubmission
                            // the screen is no longer in edit mode when the refreshed detail
                            // arrives.
                            isReEditMode.value = false
                            Log.d("EnterpriseSettlement", "重新申请提交成功，重置编辑模式")
                        }

                        // Only this success path opens the dialog, and closing the dialog triggers
                        // the follow-up fetch in switchToReviewingState.
                        showSuccessDialog()
                    }

                    is ApiResult.Error -> {
                        // The error message is only logged and is not surfaced to the UI.
                        Log.e("EnterpriseSettlement", "企业入驻申请失败: ${result.message}")
                    }

                }

            } catch (e: Exception) {
                Log.e("EnterpriseSettlement", "处理表单提交异常", e)

            }
        }
    }

    /**
     * 加载企业详情 - 页面首次加载时调用
     */
    private fun loadCompanyDetail() {
        // The outcomes reduce to two screen states. A non-null detail shows the application status
        // view. A null response, a null detail, an Error or an exception all leave companyDetail
        // null, which the code treats as a first-time, editable form.
        lifecycleScope.launch {
            try {
                // This is set again even though the holder starts as true, so any second call
                // would also show loading while it runs.
                isLoading.value = true

                Log.d("EnterpriseSettlement", "页面加载时获取企业入驻详情")

                // 检查用户是否已申请企业入驻
                val result = userCompanyRepository.getCompanyDetail()

                // response.detail is stored as-is, including rejected statuses (2 or -1). The
                // screen decides what to show for each status, and re-edit mode is entered only
                // through the onReEditClick callback.
                when (result) {
                    is ApiResult.Success -> {
                        val response = result.data
                        if (response != null) {
                            if (response.detail != null) {
                                // 用户已申请企业入驻，设置企业状态信息
                                val detail = response.detail
                                companyDetail.value = detail
                                Log.d("EnterpriseSettlement", "企业入驻详情获取成功:")
                                Log.d("EnterpriseSettlement", "- 企业ID: ${detail.id}")
                                Log.d("EnterpriseSettlement", "- 企业名称: ${detail.name}")
                                Log.d("EnterpriseSettlement", "- 状态: ${detail.status}")
                                Log.d(
                                    "EnterpriseSettlement",
                                    "- 状态说明: ${getStatusDescription(detail.status)}"
                                )
                            } else {
                                // detail为空，表示用户未申请企业入驻，显示可编辑表单
                                companyDetail.value = null // 确保为null，显示可编辑表单
                                Log.d("EnterpriseSettlement", "用户未申请过企业入驻，显示可编辑表单")
                            }
                        } else {
                            Log.w("EnterpriseSettlement", "企业入驻详情响应为空")
                            companyDetail.value = null
                        }
                    }

                    is ApiResult.Error -> {
                        Log.e("EnterpriseSettlement", "企业入驻详情获取失败: ${result.message}")
                        // 其他错误，当作未申请处理，显示可编辑表单
                        companyDetail.value = null
                    }

                }

                // isLoading is cleared after the when block on the normal path, and again in the
                // catch block. An exception thrown by getCompanyDetail therefore does not leave
                // the screen stuck on loading.
                isLoading.value = false

            } catch (e: Exception) {
                Log.e("EnterpriseSettlement", "获取企业入驻详情异常", e)
                // 异常情况下，显示可编辑表单
                companyDetail.value = null
                isLoading.value = false
            }
        }
    }

    /**
     * 获取状态描述
     */
    private fun getStatusDescription(status: Int): String {
        // Used only for log text. Both 2 and -1 map to rejected, so 0 gives "审核中" and 5 falls to
        // "未知状态".
        return when (status) {
            0 -> "审核中"
            1 -> "审核成功"
            2, -1 -> "审核拒绝"
            else -> "未知状态"
        }
    }

    /**
     * 显示成功弹框
     */
    private fun showSuccessDialog() {
        // Setting this flag is enough to open the dialog, because ApplicationSuccessDialog reads
        // showSuccessDialog.value for isVisible.
        showSuccessDialog.value = true
    }

    /**
     * 切换到审核中状态 - 直接切换用于重新申请
     */
    private fun switchToReviewingState() {
        // This runs in its own coroutine after the dialog is dismissed. When a fetch yields no
        // usable detail, companyDetail keeps whatever value it held before, which could still be
        // null or the earlier record.
        lifecycleScope.launch {
            try {
                Log.d("EnterpriseSettlement", "尝试获取最新的企业详情")

                // 尝试调用detail接口获取最新状态
                val result = userCompanyRepository.getCompanyDetail()

                when (result) {
                    is ApiResult.Success -> {
                        val response = result.data
                        if (response != null) {
                            if (response.detail != null) {
                                val detail = response.detail
                                // 如果API返回的是拒绝状态，但用户刚刚重新提交了，强制设置为审核中
                                if (detail.status == -1 || detail.status == 2) {
                                    // 这是拒绝状态，但用户刚刚重新提交，手动设置为审核中
                                    Log.d(
                                        "EnterpriseSettlement",
                                        "API返回拒绝状态，但刚刚重新提交，手动设置为审核中"
                                    )
                                    // The override is local only; the server record is unchanged.
                                    // For example, a detail with status 2 and a rejection remark
                                    // is shown as status 0 with remark null. Its updatedAt becomes
                                    // the current device time formatted as yyyy-MM-dd HH:mm:ss in
                                    // the default locale.
                                    val reviewingDetail = detail.copy(
                                        status = 0, // 审核中
                                        updatedAt = SimpleDateFormat(
                                            "yyyy-MM-dd HH:mm:ss",
                                            Locale.getDefault()
                                        )
                                            .format(Date()),
                                        remark = null
                                    )
                                    companyDetail.value = reviewingDetail
                                } else {
                                    // 正常的API返回状态
                                    companyDetail.value = detail
                                }
                                // The log reads back the holder rather than the local detail, so
                                // it reports the overridden status 0 when the rejected branch ran.
                                Log.d("EnterpriseSettlement", "企业详情状态: ${companyDetail.value?.status}")
                            } else {
                                // detail为空，保持当前状态
                                Log.d("EnterpriseSettlement", "API返回空详情，保持当前状态")
                            }
                        } else {
                            Log.d("EnterpriseSettlement", "API响应为空，保持当前状态")
                        }
                    }

                    is ApiResult.Error -> {
                        // After a failed refresh the screen keeps the previous companyDetail
                        // value. Unlike loadCompanyDetail, this path does not reset the value to
                        // null.
                        Log.e(
                            "EnterpriseSettlement",
                            "获取企业详情失败: ${result.message}，保持当前状态"
                        )
                        // 即使API失败，也不影响状态切换
                    }

                }

            } catch (e: Exception) {
                Log.e("EnterpriseSettlement", "转换为审核中状态异常", e)
                // 即使异常，也不影响状态切换
            }
        }
    }

    /**
     * 获取企业详情
     */
    private fun getCompanyDetail() {
        // This fetches and logs the detail fields, including both image and imageSource, but
        // assigns no state. Calling it never changes what the screen shows.
        lifecycleScope.launch {
            try {
                Log.d("EnterpriseSettlement", "开始获取企业入驻详情")

                val result = userCompanyRepository.getCompanyDetail()

                when (result) {
                    is ApiResult.Success -> {
                        val response = result.data
                        if (response != null) {
                            val detail = response.detail
                            if (detail != null) {
                                Log.d("EnterpriseSettlement", "企业入驻详情获取成功:")
                                Log.d("EnterpriseSettlement", "- 企业ID: ${detail.id}")
                                Log.d("EnterpriseSettlement", "- 企业名称: ${detail.name}")
                                Log.d("EnterpriseSettlement", "- 状态: ${detail.status}")
                                Log.d("EnterpriseSettlement", "- image字段(哈希ID): ${detail.image}")
                                Log.d(
                                    "EnterpriseSettlement",
                                    "- imageSource字段(HTTP URL): ${detail.imageSource}"
                                )
                                Log.d("EnterpriseSettlement", "- 创建时间: ${detail.createdAt}")
                                Log.d("EnterpriseSettlement", "- 更新时间: ${detail.updatedAt}")
                            } else {
                                Log.d("EnterpriseSettlement", "企业详情为null，用户未申请过企业入驻")
                            }
                        } else {
                            Log.w("EnterpriseSettlement", "企业入驻详情响应为空")
                        }
                    }

                    is ApiResult.Error -> {
                        Log.e("EnterpriseSettlement", "企业入驻详情获取失败: ${result.message}")
                    }

                }

            } catch (e: Exception) {
                Log.e("EnterpriseSettlement", "获取企业入驻详情异常", e)
            }
        }
    }

    /**
     * 解析表单数据为申请数据
     */
    private fun parseFormData(formData: Map<String, Any?>): CompanyApplicationData {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

        // 解析基本信息
        val name = formData["name"] as? String ?: ""
        // Each text field is read with a safe cast. A missing key, a null value or a non-String
        // value all become an empty string rather than failing.
        val code = formData["code"] as? String ?: ""
        // The form map uses snake_case keys (legal_name, build_date, charge_name and so on) that
        // differ from the camelCase property names they fill.
        val legalName = formData["legal_name"] as? String ?: ""

        // 处理建场时间 - 直接使用字符串格式
        val buildDate = formData["build_date"] as? String ?: ""

        // 解析地址信息
        val addressPicker = formData["address_picker"]
        // The street address is a separate key from the region picker, so it is read on its own
        // regardless of what the picker holds.
        val address = formData["address"] as? String ?: ""

        // These stay empty strings when the picker value is null or of an unrecognised type, and
        // the application is then sent without a region.
        var province = ""
        var city = ""
        var area = ""

        // Two value shapes are accepted: the form's AddressValue wrapper, which holds an
        // AddressInfo, and a bare AddressInfo. Both supply the same province, city and area
        // fields.
        when (addressPicker) {
            is FormFieldValue.AddressValue -> {
                val addr = addressPicker.address
                province = addr.province
                city = addr.city
                area = addr.area
            }

            is AddressInfo -> {
                province = addressPicker.province
                city = addressPicker.city
                area = addressPicker.area
            }

            else -> {
                // 如果不是地址数据，可能是其他字段，保持默认值
                Log.d(
                    "EnterpriseSettlement",
                    "地址选择器数据类型: ${addressPicker?.javaClass?.simpleName}"
                )
            }
        }

        // 解析收费标准
        val chargeName = formData["charge_name"] as? String ?: ""
        val chargePhone = formData["charge_phone"] as? String ?: ""

        // 获取收费类型列表
        val chargeTypes =
            formData["_chargeTypes"] as? List<ChargeType>
                ?: emptyList()
        // The id list in _chargeTypes and this selection must come from the same form state,
        // because a SelectionValue stores only a position in that list.
        val chargeType = formData["charge_type"]

        // 0 stands for "no charge type resolved". For example, with _chargeTypes [A(id 3), B(id
        // 7)], selectedIndex 1 gives 7 and selectedIndex 5 gives 0. The string "B" gives 7, while
        // a blank string or an unmatched name gives 0.
        val chargeTypeId = when (chargeType) {
            is FormFieldValue.SelectionValue -> {
                // SelectionValue 有 selectedIndex
                chargeTypes.getOrNull(chargeType.selectedIndex)?.id ?: 0
            }

            is String -> {
                // 兼容直接是字符串的情况
                if (chargeType.isNotBlank()) {
                    // Matching is by exact name. If two types share a name, the first one in list
                    // order wins.
                    chargeTypes.find { it.name == chargeType }?.id ?: 0
                } else {
                    0
                }
            }

            else -> 0
        }

        // 解析图片 - 优先使用新上传的图片ID，否则使用原有的图片ID字段，都没有则为空字符串
        val newImageFileId = formData["image_file_ids"] as? String ?: ""
        val existingImageId = formData["image"] as? String ?: ""

        // A new upload wins over the stored id, and an empty string means no image. For example,
        // image_file_ids "" with image "x1" yields "x1", while image_file_ids "n9" yields "n9"
        // whatever image holds.
        val imageIdStr = when {
            newImageFileId.isNotEmpty() -> {
                Log.d("EnterpriseSettlement", "使用新上传的图片ID: $newImageFileId")
                newImageFileId
            }

            existingImageId.isNotEmpty() -> {
                Log.d("EnterpriseSettlement", "使用原有的图片ID: $existingImageId")
                existingImageId
            }

            else -> {
                Log.d("EnterpriseSettlement", "没有图片ID")
                ""
            }
        }

        // No validation happens here. Missing fields arrive as empty strings or as charge type 0,
        // and any rejection of such values is left to the applyCompany call.
        return CompanyApplicationData(
            name = name,
            code = code,
            legalName = legalName,
            buildDate = buildDate,
            province = province,
            city = city,
            area = area,
            address = address,
            chargeName = chargeName,
            chargePhone = chargePhone,
            chargeType = chargeTypeId,
            image = imageIdStr // 直接使用字符串格式的图片ID
        )
    }

    /**
     * 企业申请数据类
     */
    data class CompanyApplicationData(
        val name: String,
        val code: String,
        val legalName: String,
        val buildDate: String,
        val province: String,
        val city: String,
        val area: String,
        val address: String,
        val chargeName: String,
        val chargePhone: String,
        val chargeType: Int,
        val image: String // 直接使用字符串格式的图片ID，空字符串表示没有图片
    )
}
