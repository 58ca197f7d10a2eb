/*
 * Renders a form screen in Jetpack Compose entirely from a FormConfig. A Scaffold carries an
 * optional reject reason, a re-edit button and a submit button in its bottom bar, and its content
 * column holds an optional top bar, a map-address area and the scrollable sections drawn by
 * FormRenderer. State objects created through FormStateManager are shared across the screen:
 * formData collects values from field edits, dialogs and map callbacks and is read by
 * FormValidation and the submit button, while validationErrors is filled by validation and cleared
 * per field as values change. A field click first stores the field in currentField and then raises
 * a dialog flag, and the three dialog blocks after the Scaffold read currentField to choose the
 * date, dropdown or address picker. In address mode, isEditingMapAddress switches between a page
 * with a select-address button plus the form and a page with only the map picker, and a nearby
 * search can preselect an address from a location in initialData.
 */
package com.coder.electricapp.components.form

import android.annotation.SuppressLint
import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.amap.api.maps.model.LatLng
import com.coder.electricapp.components.navigation.ActionButton
import com.coder.electricapp.components.navigation.TopNavigationBar
import com.coder.electricapp.components.selection.AddressInfo
import com.coder.electricapp.components.selection.AddressPicker
import com.coder.electricapp.components.selection.BottomSheetSelector
import com.coder.electricapp.components.selection.DatePicker
import com.coder.electricapp.ui.theme.ElectricAppTheme
import com.coder.electricapp.ui.theme.formBackgroundGray
import com.coder.electricapp.ui.theme.greenPrimary
import com.coder.electricapp.ui.theme.white
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 动态表单主组件
 */
@SuppressLint("UnrememberedMutableState")
@Composable
fun DynamicFormComponent(
    config: FormConfig,
    onBack: () -> Unit = {},
    showAddressPickerButton: Boolean = false,  // 是否为地址表单（显示选择地址按钮）
    mapLocation: MapLocation? = null,
    actions: List<ActionButton> = emptyList(),
    showTopBar: Boolean = true,  // 是否显示顶部导航栏
    headerContent: @Composable (() -> Unit)? = null  // 添加头部内容参数，用于在表单字段之前显示外部内容
) {
    // The context is read here, during composition, because the nearby-address search below runs
    // inside a LaunchedEffect block, where composition locals such as LocalContext cannot be read;
    // the captured value is then passed to MapAddressHandler.
    val context = LocalContext.current

    // 使用状态管理器
    val formData = FormStateManager.createFormDataState()

    // Drives the two-page address flow. When false, it shows the select-address button together
    // with the form and bottom bar. When true, it shows only the map picker and hides the form
    // body and bottom bar. The button sets it to true; back navigation or picking a candidate sets
    // it to false. It is held with remember, so it lasts across recompositions but resets if this
    // composable leaves the composition.
    val isEditingMapAddress = remember { mutableStateOf(false) }  // 是否正在编辑地址（重新选择状态）
    // Holds the candidate address that is currently chosen; the first-page button uses its address
    // as the label. It is filled either by the automatic search below or by onAddressChange in the
    // address-mode map picker, and the other map-picker branch does not write to it.
    val selectedMapAddress = FormStateManager.createMapAddressState()

    // 自动搜索推荐地址的状态
    var isAutoSearchingAddress = remember { mutableStateOf(false) }

    // 使用状态管理器初始化表单数据
    FormStateManager.InitializeFormData(config, formData)

    // 在地址表单初始化时，自动搜索并选择第一个推荐地址
    LaunchedEffect(config.initialData) {
        // 检查是否有位置信息但没有选中的地址
        val mapLocationData = config.initialData["mapAddress_location"] as? MapLocation
        // The search starts only when initialData holds a MapLocation under "mapAddress_location",
        // no address is selected yet and no search is already running. Any other value type under
        // that key makes the as? cast return null, and nothing happens. Because the effect is
        // keyed on config.initialData, it runs on first composition and again whenever an unequal
        // initialData map arrives.
        if (mapLocationData != null && selectedMapAddress.value == null && !isAutoSearchingAddress.value) {
            // The flag is raised before the asynchronous call, so a rerun of this effect while
            // results are pending fails the check above and does not start a second search.
            isAutoSearchingAddress.value = true
            
            Log.d("DynamicFormComponent", "开始自动搜索推荐地址: ${mapLocationData.latitude}, ${mapLocationData.longitude}")
            
            // Results arrive through the trailing callback. This code reads each result's address
            // and keeps only the first one, and it does nothing when the result list is empty.
            MapAddressHandler.searchNearbyAddressesForLocation(
                context = context,
                latitude = mapLocationData.latitude,
                longitude = mapLocationData.longitude
            ) { results ->
                if (results.isNotEmpty()) {
                    // With results [A, B, C], A becomes the selected address and the label on the
                    // first-page button; B and C are dropped and can only be reached by opening
                    // the map page.
                    val firstAddress = results.first()
                    selectedMapAddress.value = firstAddress
                    
                    Log.d("DynamicFormComponent", "自动选择第一个推荐地址: ${firstAddress.address}")
                }
                // The flag is cleared whether or not any result came back, so an empty search
                // leaves no address selected and still allows a later run of the effect to search
                // again.
                isAutoSearchingAddress.value = false
            }
        }
    }

    // Error text keyed by field id. FormValidation.validateForm writes into it; the dialogs, map
    // pickers, the error-clear trigger and the field-change handler each remove a single key. The
    // address area reads the fixed key "mapAddress" rather than a field id.
    val validationErrors = FormStateManager.createValidationErrorsState()
    // Holds three visibility flags: showDatePicker, showDropdownSelector and showAddressPicker.
    // The field-click handler raises a flag and the matching dialog's onDismiss lowers it; no
    // other code here changes them.
    val dialogStates = FormStateManager.createDialogStates()
    // The field clicked most recently. It is not cleared when its dialog closes, so the matching
    // dialog block at the end keeps composing for that field with its show flag false until a
    // different field is clicked.
    var currentField = FormStateManager.createCurrentFieldState()

    // 使用状态管理器创建地址选择器状态
    var addressInfo = FormStateManager.createAddressSelectorState()
    // A remembered copy of the selector state that InitializeAddressSelector can write into. Its
    // value is copied back into addressInfo on every composition, and the address dialog falls
    // back to addressInfo.value when formData holds no AddressInfo for the clicked field.
    val addressInfoMutable = remember { mutableStateOf(addressInfo.value) }

    // 使用状态管理器初始化地址选择器
    FormStateManager.InitializeAddressSelector(config, addressInfoMutable)

    // 将可变状态同步回addressInfo
    addressInfo.value = addressInfoMutable.value

    // 处理表单校验触发
    LaunchedEffect(config.onValidationTrigger) {
        // The caller's trigger receives a lambda. Each time the caller invokes it, validation runs
        // against the current formData and fills validationErrors, so another screen can check the
        // form without the submit button. The effect re-registers whenever the trigger object
        // changes.
        config.onValidationTrigger?.invoke {
            FormValidation.validateForm(config, formData, validationErrors, showAddressPickerButton)
        }
    }

    // 处理表单数据触发
    LaunchedEffect(config.onFormDataTrigger) {
        // The caller gets a lambda rather than a value. formData.toMap runs at the moment the
        // lambda is invoked, so the result includes edits made after it was handed over.
        config.onFormDataTrigger?.invoke {
            formData.toMap()
        }
    }

    // 处理错误清除触发
    LaunchedEffect(config.onErrorClearTrigger) {
        // The lambda removes the error for one field id, which lets the caller clear a message
        // after changing a value outside this component, for example through a "_click" flow.
        config.onErrorClearTrigger?.invoke { fieldId ->
            validationErrors.remove(fieldId)
        }
    }

    // 构建底部栏
    val bottomBar: @Composable () -> Unit = {
        if (config.showSubmitButton || config.showReEditButton || config.rejectReason != null || config.customBottomContent != null) {
            // 只有在地址表单模式下，且正在编辑地址时才隐藏按钮
            if (!(showAddressPickerButton && isEditingMapAddress.value)) {
                // The bar needs at least one of submit, re-edit, reject reason or custom content.
                // It is also hidden while the address map page is open, so nothing can be
                // submitted from that page; the user must first pick a candidate or go back.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(formBackgroundGray)
                        .padding(horizontal = 20.dp, vertical = 20.dp),
                    horizontalAlignment = Alignment.Start,
                    verticalArrangement = Arrangement.Top
                ) {
                    // 拒绝理由
                    config.rejectReason?.let { reason ->
                        Text(
                            text = "拒绝理由：",
                            modifier = Modifier.padding(bottom = 4.dp),
                            color = Color.Red,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Medium
                        )
                        // The reason has 16 dp below it, which keeps it apart from the re-edit or
                        // submit button that may follow in the same column.
                        Text(
                            text = reason,
                            modifier = Modifier.padding(bottom = 16.dp),
                            color = Color.Red,
                            fontSize = 14.sp
                        )
                    }

                    // 重新编辑按钮
                    if (config.showReEditButton) {
                        // Calls config.onReEditClick directly, with no validation and no access to
                        // formData; what re-editing does is decided entirely by the caller.
                        Button(
                            onClick = config.onReEditClick,
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(49.dp),
                            shape = RoundedCornerShape(4.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = greenPrimary)
                        ) {
                            Text(
                                text = "重新编辑",
                                color = white,
                                fontSize = 16.sp
                            )
                        }
                    }

                    // 提交按钮
                    if (config.showSubmitButton) {
                        // Submitting passes showAddressPickerButton to validateForm so the check
                        // can take address mode into account. validateForm fills validationErrors
                        // and returns whether the form passed. Only on true is the data sent to
                        // config.onSubmit; a failed check sends nothing and leaves the messages in
                        // validationErrors for the renderer and the address area.
                        Button(
                            onClick = {
                                println("=== 点击下一步按钮 ===")
                                println("当前表单数据: $formData")

                                // 校验并提交
                                val isValid =
                                    FormValidation.validateForm(config, formData, validationErrors, showAddressPickerButton)

                                println("表单校验结果: $isValid")
                                if (!isValid) {
                                    // On failure, the whole error map is printed to standard
                                    // output along with the earlier dump of formData.
                                    println("表单校验失败，错误信息: $validationErrors")
                                }

                                if (isValid) {
                                    println("表单校验通过，准备提交")
                                    // toMap hands the caller a plain Map instead of the observable
                                    // state object, so onSubmit never works on the live form state
                                    // directly.
                                    config.onSubmit(formData.toMap())
                                }
                            },
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(49.dp),
                            shape = RoundedCornerShape(4.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = greenPrimary)
                        ) {
                            // The label comes from config.submitButtonText, so each screen sets
                            // its own wording for the same validate-then-submit action.
                            Text(
                                text = config.submitButtonText,
                                color = white,
                                fontSize = 16.sp
                            )
                        }
                    }
                    
                    // 自定义底部内容
                    config.customBottomContent?.invoke()
                }
            }
        }
    }

    // Only the bottom bar uses a Scaffold slot. Everything else, including the top navigation bar,
    // sits in the content column padded by innerPadding, so content stops above the bottom bar
    // instead of running underneath it.
    Scaffold(
        bottomBar = bottomBar,
        content = { innerPadding ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding)  // Scaffold提供的padding
                    .background(formBackgroundGray),
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.Top
            ) {
                // 自定义顶部导航栏（作为内容的一部分）
                if (showTopBar) {
                    // Because the navigation bar is part of the content, showTopBar = false, as in
                    // the previews, removes both the bar and its back handling, and this
                    // composable then offers no back path of its own.
                    TopNavigationBar(
                        title = config.title,
                        onBackClick = {
                            // 如果正在编辑地址（重新选择状态），返回到第一个页面
                            if (showAddressPickerButton && isEditingMapAddress.value) {
                                // In address mode, back from the map page only returns to the
                                // button page. selectedMapAddress keeps its value, so the button
                                // label still shows the earlier choice, and onBack is not called.
                                isEditingMapAddress.value = false
                            } else {
                                // In all other cases, back leaves through the caller's onBack,
                                // which defaults to a no-op.
                                onBack()
                            }
                        },
                        actions = actions
                    )

                }
                
                // 检查是否有MAP_ADDRESS_PICKER字段
                val hasMapAddressPicker = config.sections.any { section ->
                    section.fields.any { field ->
                        field.type == FormFieldType.MAP_ADDRESS_PICKER
                    }
                }
                
                // 地址表单：显示地址选择区域
                if (showAddressPickerButton) {
                    // In address mode, page one shows a full-width button plus any error stored
                    // under "mapAddress", and page two shows a map picker for every
                    // MAP_ADDRESS_PICKER field in any section. This whole block carries its own 20
                    // dp padding, which is why the form body skips its top spacer in this mode.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(20.dp),
                        horizontalAlignment = Alignment.Start,
                        verticalArrangement = Arrangement.Top
                    ) {
                        // Opening the map page clears only the "mapAddress" error and keeps
                        // selectedMapAddress, so going back without choosing leaves the old label
                        // unchanged.
                        if (!isEditingMapAddress.value) {
                            // 第一个页面：显示选择地址按钮
                            Button(
                                onClick = {
                                    isEditingMapAddress.value = true
                                    // 清除之前的地址校验错误
                                    validationErrors.remove("mapAddress")
                                    // 注意：保留 selectedMapAddress 的值用于首页显示
                                },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(56.dp),
                                shape = RoundedCornerShape(8.dp),
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = greenPrimary
                                )
                            ) {
                                Row(
                                    verticalAlignment = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.Center
                                ) {
                                    Icon(
                                        imageVector = Icons.Default.LocationOn,
                                        contentDescription = "选择地址",
                                        tint = white
                                    )
                                    Spacer(modifier = Modifier.width(8.dp))
                                    // Shows the chosen address, or the fixed prompt when none is
                                    // chosen. After a successful automatic search, this label
                                    // shows the first result before the user has ever opened the
                                    // map.
                                    Text(
                                        text = selectedMapAddress.value?.address ?: "选择地址",
                                        color = white,
                                        fontSize = 16.sp
                                    )
                                }
                            }
                            
                            // 验证错误显示
                            validationErrors["mapAddress"]?.let { errorText ->
                                Text(
                                    text = errorText,
                                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
                                    color = Color.Red,
                                    fontSize = 12.sp
                                )
                            }
                        } else {
                            // 第二个页面：显示地图和候选地址列表
                            config.sections.forEach { section ->
                                section.fields.forEach { field ->
                                    if (field.type == FormFieldType.MAP_ADDRESS_PICKER) {
                                        // A field's location lives in formData under its id plus
                                        // "_location", as a MapLocation. For a field id of
                                        // "mapAddress", the key is "mapAddress_location", the same
                                        // key the automatic search reads from initialData. A
                                        // missing or non-MapLocation entry gives latLng = null and
                                        // isLocationNull = true. onLocationChange stores a
                                        // MapLocation but reports the raw LatLng to onFieldChange,
                                        // so the caller and formData hold different types under
                                        // the same key.
                                        MapAddressPickerComponent(
                                            modifier = Modifier.fillMaxWidth(),
                                            latLng = (formData[field.id + "_location"] as? MapLocation)?.let { mapLocation ->
                                                LatLng(
                                                    mapLocation.latitude,
                                                    mapLocation.longitude
                                                )
                                            },
                                            isLocationNull = formData[field.id + "_location"] as? MapLocation ==
                                                    null,
                                            onLocationChange = { latLng ->
                                                formData[field.id + "_location"] = MapLocation(
                                                    latitude = latLng.latitude,
                                                    longitude = latLng.longitude
                                                )
                                                config.onFieldChange(
                                                    field.id + "_location",
                                                    latLng
                                                )
                                            },
                                            onAddressChange = { candidate: CandidateAddress ->
                                                // 保存完整的CandidateAddress对象到selectedMapAddress状态
                                                // 以便首页显示
                                                selectedMapAddress.value = candidate
                                                
                                                formData[field.id] = candidate
                                                config.onFieldChange(field.id, candidate)

                                                // 自动填充其他字段
                                                val parsedAddress = AddressParser.parseAddressFromCandidate(candidate)
                                                parsedAddress.forEach { (key, value) ->
                                                    formData[key] = value
                                                    // Each key and value parsed from the candidate is
                                                    // written to formData and reported to the caller one
                                                    // at a time, so a parsed key that matches another
                                                    // field's id replaces that field's value. After the
                                                    // loop, the "mapAddress" error is cleared and the
                                                    // page switches back to the button view.
                                                    config.onFieldChange(key, value)
                                                }
                                                // 清除验证错误
                                                validationErrors.remove("mapAddress")
                                                // 在选择候选地址后退出编辑状态
                                                isEditingMapAddress.value = false
                                            }
                                        )
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // 非地址表单但包含地图选择器时，直接显示地图选择器
                    if (hasMapAddressPicker) {
                        // Outside address mode, map pickers render inline above the form and stay
                        // visible, with no page switch. The onAddressChange here does not update
                        // selectedMapAddress or clear any validation error, unlike the
                        // address-mode branch.
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(20.dp),
                            contentAlignment = Alignment.TopStart
                        ) {
                            config.sections.forEach { section ->
                                section.fields.forEach { field ->
                                    if (field.type == FormFieldType.MAP_ADDRESS_PICKER) {
                                        // This uses the same key scheme as the address-mode
                                        // picker: the location goes under the field id plus
                                        // "_location", the candidate under the field id, and the
                                        // parsed parts under their own keys.
                                        MapAddressPickerComponent(
                                            modifier = Modifier.fillMaxWidth(),
                                            latLng = (formData[field.id + "_location"] as? MapLocation)?.let { mapLocation ->
                                                LatLng(
                                                    mapLocation.latitude,
                                                    mapLocation.longitude
                                                )
                                            },
                                            isLocationNull = formData[field.id + "_location"] as? MapLocation == null,
                                            onLocationChange = { latLng ->
                                                formData[field.id + "_location"] = MapLocation(
                                                    latitude = latLng.latitude,
                                                    longitude = latLng.longitude
                                                )
                                                config.onFieldChange(
                                                    field.id + "_location",
                                                    latLng
                                                )
                                            },
                                            onAddressChange = { candidate ->
                                                formData[field.id] = candidate
                                                config.onFieldChange(field.id, candidate)

                                                // 自动填充其他字段
                                                val parsedAddress =
                                                    AddressParser.parseAddressFromCandidate(candidate)
                                                parsedAddress.forEach { (key, value) ->
                                                    formData[key] = value
                                                    // Keys are reported in the iteration order of the
                                                    // parsed map. Errors are not cleared for these keys
                                                    // here, so a stale message on an auto-filled field
                                                    // remains until the next validation or an explicit
                                                    // clear.
                                                    config.onFieldChange(key, value)
                                                }
                                            }
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            
                // 表单内容区域（在 padding 内）
                // 如果是地址表单且正在编辑地址，则不显示表单内容
                if (!(showAddressPickerButton && isEditingMapAddress.value)) {
                    // The form body is left out of composition on the map page.
                    // rememberScrollState inside this branch is therefore discarded, and returning
                    // from the map page starts the form scrolled back at the top.
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .verticalScroll(rememberScrollState())
                            .padding(horizontal = 20.dp),  // 水平方向 20dp padding
                        horizontalAlignment = Alignment.Start,
                        verticalArrangement = Arrangement.Top
                    ) {
                        // 渲染外部传入的头部内容
                        headerContent?.invoke()
                        
                        // 如果有头部内容，添加间距
                        if (headerContent != null) {
                            // Keeps 20 dp between the caller's header content and the first
                            // section. The spacer is added only when a header was supplied.
                            Spacer(modifier = Modifier.height(20.dp))
                        }
                        
                        // 如果没有地图选择器且不是地址表单，添加间距
                        if (!hasMapAddressPicker && !showAddressPickerButton) {
                            // The top gap is added only when nothing sits above the form. The
                            // map-picker block and the address area each carry their own 20 dp
                            // padding, so a second spacer would double the gap.
                            Spacer(modifier = Modifier.height(20.dp))
                        }

                        // 渲染表单段落
                        config.sections.forEachIndexed { index, section ->
                            FormRenderer.FormSectionComponent(
                                section = section,
                                validationErrors = validationErrors,
                                formData = formData,
                                onFieldClick = { field ->
                                    currentField.value = field

                                    when (field.type) {
                                        // Only a flag is set here. The dialogs below read
                                        // currentField to know which field they edit, so the
                                        // field must be stored first, as done above.
                                        FormFieldType.DATE_PICKER -> dialogStates.showDatePicker.value = true
                                        // The dropdown sheet below renders only when field.options
                                        // is non-empty. For a dropdown with no options, this flag
                                        // is raised but no sheet appears.
                                        FormFieldType.DROPDOWN -> dialogStates.showDropdownSelector.value = true
                                        // For types that reach the else branch, such as text
                                        // inputs and media upload, clicking does nothing here;
                                        // their values arrive through onFieldChange, which goes to
                                        // FormStateManager.handleFieldChange.
                                        FormFieldType.ADDRESS_PICKER -> dialogStates.showAddressPicker.value = true
                                        // No local dialog is shown. The click is reported as a
                                        // field change whose key is the field id plus "_click"
                                        // with the value true, so a field "x" sends ("x_click",
                                        // true), and the caller tells these events apart by key.
                                        FormFieldType.FAULT_PARTS_SELECTOR -> {
                                            println("=== DynamicFormComponent 配件选择字段点击 ===")
                                            println("字段ID: ${field.id}")
                                            // 触发配件选择字段点击事件，与地址选择字段完全一致
                                            config.onFieldChange(field.id + "_click", true)
                                        }
                                        // Handled the same way as FAULT_PARTS_SELECTOR, through a "<field
                                        // id>_click" event with no local dialog.
                                        FormFieldType.FAULT_ADDRESS_SELECTOR -> {
                                            println("=== DynamicFormComponent 地址选择字段点击 ===")
                                            println("字段ID: ${field.id}")
                                            // 触发地址选择字段点击事件，直接跳转
                                            config.onFieldChange(field.id + "_click", true)
                                        }
                                        else -> {}//else 处理其他字段类型
                                    }
                                },
                                onFieldChange = { fieldId, value ->
                                    FormStateManager.handleFieldChange(fieldId, value, formData, validationErrors, config.onFieldChange)
                                }
                            )
                            
                            // 区块间距
                            if (index < config.sections.size - 1) {
                                // The spacer goes only between sections: with three sections, the
                                // gaps follow index 0 and index 1, not index 2. The 30 dp spacer
                                // after the loop provides the bottom margin instead.
                                Spacer(modifier = Modifier.height(20.dp))
                            }
                        }

                        // 地址选择器现在通过 onCurrentField 的回调来自动显示

                        // 底部间距
                        Spacer(modifier = Modifier.height(30.dp))
                    }
                }
            }
        }
    )

    // 地址选择器对话框 - 只在字段配置中定义了地址选择字段时才显示
    currentField.value?.let { field ->
        if (field.type == FormFieldType.ADDRESS_PICKER) {
            // 优先从formData中获取最新的地址信息，这样可以保留用户之前的选择
            val currentAddressInfo = formData[field.id] as? AddressInfo ?: addressInfo.value
            // Composed whenever the last clicked field is an ADDRESS_PICKER, with visibility set
            // by show. The starting info prefers an AddressInfo already stored in formData for
            // this field, so reopening shows the earlier choice; otherwise it uses the shared
            // addressInfo. A selection updates both addressInfo and formData, clears the field's
            // error and notifies the caller. This code lowers the flag only through onDismiss.
            AddressPicker(
                title = "选择地址",
                info = currentAddressInfo,
                onAddressSelected = { newAddressInfo ->
                    addressInfo.value = newAddressInfo
                    formData[field.id] = newAddressInfo
                    validationErrors.remove(field.id)
                    config.onFieldChange(field.id, newAddressInfo)
                },
                onDismiss = { dialogStates.showAddressPicker.value = false },
                show = dialogStates.showAddressPicker.value
            )
        }
    }

    // 日期选择器对话框
    currentField.value?.let { field ->
        if (field.type == FormFieldType.DATE_PICKER) {
            // The stored value is read as a String. A missing value, or a value of another type,
            // makes the picker start at the current moment.
            val currentValue = formData[field.id] as? String
            // The parse pattern depends on the stored text: a value containing ':' is read with
            // the "yyyy-MM-dd HH:mm:ss" pattern, and any other value with "yyyy-MM-dd". These are
            // the same two patterns that onDateSelected writes, so a value saved by this dialog
            // reopens at the moment it stores.
            val calendar = if (!currentValue.isNullOrEmpty()) {
                try {
                    // 根据是否包含时间决定解析格式
                    val format = if (currentValue.contains(":")) {
                        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                    } else {
                        SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                    }
                    Calendar.getInstance().apply {
                        // A null parse result also falls back to the current date, so the calendar
                        // always has a time set.
                        time = format.parse(currentValue) ?: Date()
                    }
                } catch (e: Exception) {
                    // A value that does not match the chosen pattern makes parse throw. Instead of
                    // failing, the dialog then opens at the current date and time.
                    Calendar.getInstance()
                }
            } else {
                Calendar.getInstance()
            }

            // 获取配置中的参数，如果有配置就使用配置的值
            val datePickerConfig = field.datePickerConfig
            // The dialog title falls back to the field label when no datePickerConfig is set or
            // its title is null.
            val pickerTitle = datePickerConfig?.title ?: field.label
            // Without a datePickerConfig, the day column is shown and the time column is hidden,
            // so the default is a date-only picker.
            val showDayPicker = datePickerConfig?.showDayPicker ?: true  // 默认为true
            val showTimePicker = datePickerConfig?.showTimePicker ?: false
            // The default range is built from the current year: if the year is Y, the range is
            // Y-10 through Y+10, which is 21 selectable years.
            val yearRange = datePickerConfig?.yearRange ?: IntRange(
                Calendar.getInstance().get(Calendar.YEAR) - 10,
                Calendar.getInstance().get(Calendar.YEAR) + 10
            )

            // The parsed or fallback calendar sets the picker's starting position. The dialog is
            // composed for any date field that was clicked last and shows only while
            // showDatePicker is true.
            DatePicker(
                title = pickerTitle,
                calendar = calendar,
                showDay = showDayPicker,
                showTime = showTimePicker,
                onDateSelected = { dateTime ->
                    // 根据配置决定格式
                    val format = if (field.datePickerConfig?.showTimePicker == true) {
                        // The output format follows showTimePicker. With time enabled, the stored
                        // string includes hours, minutes and seconds and so contains ':', which
                        // makes the next opening parse it with the full pattern. Without time,
                        // only the date part is stored.
                        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                    } else {
                        SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                    }
                    val dateString = format.format(dateTime)
                    formData[field.id] = dateString
                    validationErrors.remove(field.id)
                    config.onFieldChange(field.id, dateString)
                },
                onDismiss = { dialogStates.showDatePicker.value = false },
                showDialog = dialogStates.showDatePicker.value,
                yearRange = yearRange
            )
        }
    }

    // 下拉选择器对话框
    currentField.value?.let { field ->
        if (field.type == FormFieldType.DROPDOWN && field.options.isNotEmpty()) {
            // A missing or non-String value becomes the empty string, which no option normally
            // matches.
            val selectedValue = formData[field.id] as? String ?: ""
            // indexOf returns -1 when the stored value is not an option, and coerceAtLeast turns
            // that into 0. With options [A, B, C, D] and a stored value of "" or "E", the sheet
            // opens with A highlighted, while formData keeps the old value until the user picks
            // one.
            val selectedIndex = field.options.indexOf(selectedValue).coerceAtLeast(0)

            // A pick at index i stores options[i] as a String, clears that field's error and
            // reports the change. The sheet title is formed by adding the field label to the fixed
            // prefix.
            BottomSheetSelector(
                title = "选择${field.label}",
                items = field.options,
                selectedIndex = selectedIndex,
                onItemSelected = { index ->
                    val newValue = field.options[index]
                    formData[field.id] = newValue
                    validationErrors.remove(field.id)
                    config.onFieldChange(field.id, newValue)
                },
                onDismiss = { dialogStates.showDropdownSelector.value = false },
                show = dialogStates.showDropdownSelector.value
            )
        }
    }
}

/**
 * A Compose tooling preview drawn on a solid background set by backgroundColor. It renders this
 * file's composable without any navigation or surrounding screen.
 */
@Preview(
    name = "DynamicFormComponent - Light Mode",
    showBackground = true,
    backgroundColor = 0xFFF5F5F5
)
@Composable
fun DynamicFormComponentPreview() {
    // ElectricAppTheme wraps the form so the preview renders inside the same theme composable used
    // for the app's components.
    ElectricAppTheme {
        // 创建预览用的表单配置
        val previewConfig = FormConfig(
            title = "用电地址申请",
            sections = listOf(
                FormSection(
                    fields = listOf(
                        FormField(
                            id = "taskName",
                            label = "任务名称",
                            type = FormFieldType.TEXT_INPUT,
                            isRequired = true,
                            placeholder = "请输入任务名称"
                        ),
                        FormField(
                            id = "applyReason",
                            label = "申请理由",
                            type = FormFieldType.MULTILINE_TEXT_INPUT,
                            isRequired = true,
                            placeholder = "请输入申请理由"
                        ),
                        FormField(
                            id = "predictedAverageResidents",
                            label = "平均居民数",
                            type = FormFieldType.TEXT_INPUT,
                            placeholder = "请输入平均居民数"
                        ),
                        FormField(
                            id = "predictedOperatingTime",
                            label = "预计运营时间",
                            type = FormFieldType.DATE_PICKER,
                            placeholder = "请选择预计运营时间",
                            datePickerConfig = DatePickerConfig(
                                title = "预计运营时间",
                                showDayPicker = true,
                                showTimePicker = false,
                                yearRange = IntRange(
                                    Calendar.getInstance().get(Calendar.YEAR) - 10,
                                    Calendar.getInstance().get(Calendar.YEAR) + 10
                                )
                            )
                        ),
                        FormField(
                            id = "mediaFiles",
                            label = "照片上传",
                            type = FormFieldType.MEDIA_UPLOAD,
                            placeholder = "点击上传照片"
                        )
                    )
                )
            ),
            initialData = mapOf(
                "taskName" to "农村电网升级改造",
                "applyReason" to "现有供电设施老化严重，需要进行升级改造以满足居民用电需求",
                "predictedAverageResidents" to "50",
                "predictedOperatingTime" to "2024-12-31",
                "mediaFiles" to listOf<String>()
            ),
            onSubmit = { data ->
                println("表单提交数据: $data")
            },
            onFieldChange = { fieldId, value ->
                println("字段变化: $fieldId = $value")
            },
            submitButtonText = "提交申请"
        )

        // The preview uses only config, onBack and showTopBar = false. There is no address mode,
        // no map picker, no header and no triggers, so the body starts with the 20 dp top spacer
        // followed by one section.
        DynamicFormComponent(
            config = previewConfig,
            onBack = { println("返回按钮点击") },
            showTopBar = false
        )
    }
}

@Preview(
    name = "DynamicFormComponent with Choice Fields",
    showBackground = true,
    backgroundColor = 0xFFF5F5F5
)
@Composable
fun DynamicFormComponentChoicePreview() {
    ElectricAppTheme {
        // Adds a DROPDOWN field whose stored value is the first of its four options, so clicking
        // it opens the sheet at index 0. It also turns off the re-edit button explicitly.
        val previewConfig = FormConfig(
            title = "设备信息登记",
            sections = listOf(
                FormSection(
                    fields = listOf(
                        FormField(
                            id = "deviceType",
                            label = "设备类型",
                            type = FormFieldType.DROPDOWN,
                            isRequired = true,
                            placeholder = "请选择设备类型",
                            options = listOf("智能电表", "网关设备", "配电终端", "监控摄像头")
                        ),
                        FormField(
                            id = "installationDate",
                            label = "安装日期",
                            type = FormFieldType.DATE_PICKER,
                            isRequired = true,
                            placeholder = "请选择安装日期",
                            datePickerConfig = DatePickerConfig(
                                title = "安装日期",
                                showDayPicker = true,
                                showTimePicker = false,
                                yearRange = IntRange(
                                    Calendar.getInstance().get(Calendar.YEAR) - 10,
                                    Calendar.getInstance().get(Calendar.YEAR) + 10
                                )
                            )
                        ),
                        FormField(
                            id = "installer",
                            label = "安装人员",
                            type = FormFieldType.TEXT_INPUT,
                            isRequired = false,
                            placeholder = "请输入安装人员姓名"
                        ),
                        FormField(
                            id = "notes",
                            label = "备注",
                            type = FormFieldType.MULTILINE_TEXT_INPUT,
                            isRequired = false,
                            placeholder = "请输入备注信息"
                        )
                    )
                )
            ),
            initialData = mapOf<String, Any>(
                "deviceType" to "智能电表",
                "installationDate" to "2024-01-15"
            ),
            onSubmit = { data: Map<String, Any> ->
                println("设备信息提交: $data")
            },
            showReEditButton = false,
            submitButtonText = "保存设备信息"
        )

        // Same call shape as the first preview: no top bar, and back only prints a line.
        DynamicFormComponent(
            config = previewConfig,
            onBack = { println("返回按钮点击") },
            showTopBar = false
        )
    }
}

@Preview(
    name = "DynamicFormComponent with Media Upload",
    showBackground = true,
    backgroundColor = 0xFFF5F5F5
)
@Composable
fun DynamicFormComponentMediaPreview() {
    ElectricAppTheme {
        // This config includes a MEDIA_UPLOAD field whose initial value is an empty list rather
        // than a String, so initialData mixes value types under one Map<String, Any>.
        val previewConfig = FormConfig(
            title = "现场检查报告",
            sections = listOf(
                FormSection(
                    fields = listOf(
                        FormField(
                            id = "inspector",
                            label = "检查人员",
                            type = FormFieldType.TEXT_INPUT,
                            isRequired = true,
                            placeholder = "请输入检查人员姓名"
                        ),
                        FormField(
                            id = "inspectionDate",
                            label = "检查日期",
                            type = FormFieldType.DATE_PICKER,
                            isRequired = true,
                            placeholder = "请选择检查日期",
                            datePickerConfig = DatePickerConfig(
                                title = "检查日期",
                                showDayPicker = true,
                                showTimePicker = false,
                                yearRange = IntRange(
                                    Calendar.getInstance().get(Calendar.YEAR) - 10,
                                    Calendar.getInstance().get(Calendar.YEAR) + 10
                                )
                            )
                        ),
                        FormField(
                            id = "issues",
                            label = "发现问题",
                            type = FormFieldType.MULTILINE_TEXT_INPUT,
                            isRequired = false,
                            placeholder = "请描述检查中发现的问题"
                        ),
                        FormField(
                            id = "photos",
                            label = "现场照片",
                            type = FormFieldType.MEDIA_UPLOAD,
                            placeholder = "上传现场检查照片"
                        )
                    )
                )
            ),
            initialData = mapOf<String, Any>(
                "inspector" to "张三",
                "inspectionDate" to "2024-01-20",
                "issues" to "电表运行正常，建议定期维护",
                "photos" to listOf<String>()
            ),
            onSubmit = { data: Map<String, Any> ->
                println("检查报告提交: $data")
            },
            submitButtonText = "提交检查报告"
        )

        // Same call shape as the other previews, so this one differs from them only in the fields
        // and initial data of its config.
        DynamicFormComponent(
            config = previewConfig,
            onBack = { println("返回按钮点击") },
            showTopBar = false
        )
    }
}
