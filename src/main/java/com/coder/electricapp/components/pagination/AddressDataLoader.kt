/*
 * Loads one page of saved addresses from the address repository and turns each record into a
 * FullAddressInfo for the shared pagination loader interface. Each call hands the page, page size
 * and lastId to the repository and converts the returned ApiResult into a PaginationResult. A
 * success yields the converted list and a hasMore flag. An ApiResult.Error or a caught exception
 * yields an empty list, hasMore set to false and an error message, so a failure stops further
 * paging.
 */
package com.coder.electricapp.components.pagination

import android.content.Context
import android.util.Log

import com.coder.electricapp.api.ApiResult
import com.coder.electricapp.api.repository.AddressRepository
import com.coder.electricapp.components.selection.AddressInfo
import com.coder.electricapp.components.selection.FullAddressInfo

/**
 * 地址数据加载器
 * 专门处理地址分页数据加载
 */
class AddressDataLoader(private val context: Context) : PaginationDataLoader<FullAddressInfo> {
    
    /**
     * The repository is looked up once, when the loader is built, and reused for every page this
     * loader requests.
     */
    private val addressRepository = AddressRepository.getInstance(context)
    
    companion object {
        private const val TAG = "AddressDataLoader"
    }
    
    override suspend fun loadData(page: Int, pageSize: Int, lastId: Int): PaginationResult<FullAddressInfo> {
        return try {
            Log.d(TAG, "加载地址数据: page=$page, pageSize=$pageSize, lastId=$lastId")
            // The when is used as an expression with no else branch, so the compiler requires
            // these two branches to cover every ApiResult case.
            when (val result = addressRepository.getAddressData(page, pageSize, lastId)) {
                is ApiResult.Success -> {
                    // Each record's province, city and area values fill both the code and the name
                    // fields of AddressInfo, and default counts as true only when it equals 1.
                    val addressResponse = result.data
                    // A null response or a null data list gives an empty page, not an error.
                    val dataList = addressResponse?.data?.map { addressData ->
                        FullAddressInfo(
                            id = addressData.id,
                            name = addressData.name,
                            phone = addressData.phone,
                            addressInfo = AddressInfo(
                                provinceCode = addressData.province,
                                province = addressData.province,
                                cityCode = addressData.city,
                                city = addressData.city,
                                areaCode = addressData.area,
                                area = addressData.area
                            ),
                            detailAddress = addressData.address,
                            isDefault = addressData.default == 1,
                            lat = addressData.lat,
                            lng = addressData.lng
                        )
                    } ?: emptyList()
                    
                    Log.d(TAG, "地址数据加载成功，共 ${dataList.size} 条数据")
                    
                    // With pageSize 20, a page of 20 items gives hasMore true and a page of 19
                    // gives false, so when the total is an exact multiple of the page size, one
                    // extra request comes back empty.
                    PaginationResult(
                        data = dataList,
                        hasMore = dataList.size == pageSize, // 如果返回的数据量等于请求的页面大小，说明可能还有更多数据
                        error = null
                    )
                }
                is ApiResult.Error -> {
                    Log.e(TAG, "地址数据加载失败: ${result.message}")
                    PaginationResult(
                        data = emptyList(),
                        hasMore = false,
                        error = result.message
                    )
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "地址数据加载异常", e)
            // The exception message can be null, so the fixed fallback text keeps error non-null
            // and marks the result as failed.
            PaginationResult(
                data = emptyList(),
                hasMore = false,
                error = e.message ?: "加载失败"
            )
        }
    }
}
