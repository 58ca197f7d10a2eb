/*
 * Keeps one prebuilt preview lambda, created once as a val on an object, that renders
 * FaultAddressSelectorComponent with a fully filled FullAddressInfo. That value carries a contact
 * name and phone, an AddressInfo holding the province, city and area with their codes, a detail
 * line and the default flag set to true.
 */
package com.coder.electricapp.components.form

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import com.coder.electricapp.components.selection.AddressInfo
import com.coder.electricapp.components.selection.FullAddressInfo

internal object ComposableSingletonsFaultAddressSelectorComponentKt {
    /**
     * The first FullAddressInfo argument is passed by position while the rest are named. Both
     * onAddressClick and onClear are empty, so clicking or clearing in this preview runs no code
     * here.
     */
    @Suppress("UNCHECKED_CAST")
    internal val filledAddressSelectorPreview: (Composer, Int) -> Unit = composableLambdaInstance(
        key = -1875327468,
        tracked = false,
        block = @Composable {
            // 示例：包含完整信息的地址选择器
            FaultAddressSelectorComponent(
                info = FullAddressInfo(
                    1,
                    name = "张三",
                    phone = "13800000000",
                    addressInfo = AddressInfo(
                        province = "山东省",
                        provinceCode = "370000",
                        city = "青岛市",
                        cityCode = "370200",
                        area = "即墨区",
                        areaCode = "370282"
                    ),
                    detailAddress = "示例街道 示例路1号",
                    isDefault = true
                ),
                onAddressClick = {},
                onClear = {}
            )
        }
    ) as (Composer, Int) -> Unit
}
