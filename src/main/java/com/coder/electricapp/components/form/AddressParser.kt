/*
 * AddressParser turns a CandidateAddress into a map with three keys: "address" holds an
 * AddressInfo whose first, third and fifth arguments are the province, city and district and whose
 * other three are empty, "detailAddress" holds the remaining street-level text, and "location"
 * holds a MapLocation built from the candidate's coordinates and raw address.
 * parseAddressFromCandidate works synchronously from the candidate's own province, city and area
 * fields. parseAddressFromCandidateWithGeocode is a composable that asks the AMap GeocodeSearch
 * for those parts and passes a copy of the map to a callback. Both paths fall back to
 * parseFallbackAddress, which reads the parts from the address text with regexes and fills gaps
 * with fixed defaults.
 */
package com.coder.electricapp.components.form

import android.util.Log
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.coder.electricapp.components.selection.AddressInfo

/**
 * 高德地图地址解析工具类
 *
 * 该类提供从高德地图POI信息解析地址的工具方法，包括：
 * - 从候选地址中提取省市区信息
 * - 解析详细地址
 * - 提供地理编码查询功能
 */
object AddressParser {
    /**
     * 从候选地址中解析地址信息(使用基本信息)
     *
     * 该方法从POI对象中提取省市区信息。如果需要使用高德逆地理编码获取省市区信息，
     * 可以使用 parseAddressFromCandidateWithGeocode 方法。
     *
     * @param candidateAddress 候选地址对象，包含POI的基本信息
     * @return 包含解析结果的Map，键值对包括：
     *         - "address": AddressInfo对象，包含解析后的省市区信息
     *         - "detailAddress": 解析后的详细地址字符串
     *         - "location": MapLocation对象，包含经纬度坐标
     */
    fun parseAddressFromCandidate(candidateAddress: CandidateAddress): Map<String, Any> {
        // A fresh map is built on every call, so each caller gets its own result.
        val result = mutableMapOf<String, Any>()

        // 优先使用POI信息
        if (candidateAddress.province.isNotEmpty() && candidateAddress.city.isNotEmpty()) {
            val province = candidateAddress.province
            val city = candidateAddress.city
            // A missing district becomes 市南区 only in 青岛市, the default city; elsewhere it stays
            // empty, and an empty district strips nothing from the address and name below.
            val area = candidateAddress.area.ifEmpty { if (city == "青岛市") "市南区" else "" }

            // 构建详细地址
            val detailParts = mutableListOf<String>()

            // 添加地址部分（去除省市区）
            var addressPart = candidateAddress.address
            // replace removes every occurrence, not only a prefix, so an address of 山东省青岛市市南区
            // followed by a street name keeps only the street name after trimming.
            if (addressPart.contains(province)) addressPart = addressPart.replace(province, "")
            if (addressPart.contains(city)) addressPart = addressPart.replace(city, "")
            if (addressPart.contains(area)) addressPart = addressPart.replace(area, "")
            addressPart = addressPart.trim()

            // 添加地标名称（去除省市区）
            var namePart = candidateAddress.name
            if (namePart.contains(province)) namePart = namePart.replace(province, "")
            if (namePart.contains(city)) namePart = namePart.replace(city, "")
            if (namePart.contains(area)) namePart = namePart.replace(area, "")
            namePart = namePart.trim()

            // 将地址和名称都添加到详细地址中（如果不为空且不相同）
            if (addressPart.isNotEmpty()) {
                detailParts.add(addressPart)
            }
            // Skipping a name equal to the stripped address keeps the text from repeating; with
            // address "A 10" and name "B" the result is "A 10 B", and if both strip to empty the
            // detail address is "".
            if (namePart.isNotEmpty() && namePart != addressPart) {
                detailParts.add(namePart)
            }

            // 组合最终的详细地址
            val detailAddress = detailParts.joinToString(" ")

            // 创建AddressInfo对象
            result["address"] = AddressInfo(
                province,
                "",
                city,
                "",
                area,
                ""
            )

            // 存储详细地址
            result["detailAddress"] = detailAddress

            Log.d("AddressParser", "使用POI信息: 省=$province, 市=$city, 区=$area")
            Log.d("AddressParser", "详细地址组成: 地址部分='$addressPart', 地标名='$namePart'")
            Log.d("AddressParser", "最终详细地址='$detailAddress'")
        } else {
            // 如果POI信息不完整，使用备用解析
            parseFallbackAddress(candidateAddress, result)
        }

        // 存储位置信息
        result["location"] = MapLocation(
            latitude = candidateAddress.latLng.latitude,
            longitude = candidateAddress.latLng.longitude,
            address = candidateAddress.address
        )

        return result
    }

    /**
     * 使用高德地图地理编码从候选地址中解析地址信息
     *
     * 该方法会向高德地图SDK发送逆地理编码请求，获取省市区信息。
     *
     * @param candidateAddress 候选地址对象，包含POI的基本信息
     * @param onResult 解析结果回调函数，参数为解析后的地址信息 Map
     */
    @Composable
    fun parseAddressFromCandidateWithGeocode(
        candidateAddress: CandidateAddress,
        onResult: (Map<String, Any>) -> Unit
    ) {
        val context = LocalContext.current

        // 用于存储最终结果的Map
        val result = remember { mutableMapOf<String, Any>() }

        // 创建地理编码搜索实例
        val geocoderSearch = remember(context) { GeocodeSearch(context) }

        // 设置地理编码监听器
        LaunchedEffect(candidateAddress.latLng) {
            try {
                // 设置地理编码回调
                geocoderSearch.setOnGeocodeSearchListener(object : GeocodeSearch.OnGeocodeSearchListener {
                    override fun onRegeocodeSearched(geocodeResult: RegeocodeResult?, rCode: Int) {
                        // A response for other coordinates belongs to an earlier query.
                        val queried = geocodeResult?.regeocodeQuery?.point
                        // The listener built for the current candidate drops any response whose
                        // queried point differs, by exact double comparison, from the candidate's
                        // coordinates; a response with no query point is not filtered.
                        if (queried != null &&
                            (queried.latitude != candidateAddress.latLng.latitude ||
                                queried.longitude != candidateAddress.latLng.longitude)
                        ) return
                        // Only rCode 1000 with a non-null regeocodeAddress reads the SDK's parts;
                        // every other response goes to the fallback below.
                        if (rCode == 1000 && geocodeResult?.regeocodeAddress != null) {
                            val addressObj = geocodeResult.regeocodeAddress

                            // 从高德返回信息获取省市区
                            val province = addressObj.province ?: ""
                            // Null parts become "", and the isNotEmpty guards below then strip
                            // nothing for them.
                            val city = addressObj.city ?: ""
                            val area = addressObj.district ?: ""

                            Log.d("AddressParser", "高德SDK返回: 省=$province, 市=$city, 区=$area")

                            // 构建详细地址
                            val originalName = candidateAddress.name

                            // 从地址中移除省市区，只保留详细地址
                            var detailAddress = originalName
                            // Unlike the synchronous path, the detail address here comes from the
                            // candidate's name alone, with the SDK's province, city and district
                            // removed from it.
                            if (province.isNotEmpty() && detailAddress.contains(province)) {
                                detailAddress = detailAddress.replace(province, "")
                            }
                            if (city.isNotEmpty() && detailAddress.contains(city)) {
                                detailAddress = detailAddress.replace(city, "")
                            }
                            if (area.isNotEmpty() && detailAddress.contains(area)) {
                                detailAddress = detailAddress.replace(area, "")
                            }
                            detailAddress = detailAddress.trim()

                            // 创建AddressInfo对象
                            result["address"] = AddressInfo(
                                province,
                                "",
                                city,
                                "",
                                area,
                                ""
                            )

                            // 存储详细地址
                            result["detailAddress"] = detailAddress

                            // 存储经纬度
                            result["location"] = MapLocation(
                                latitude = candidateAddress.latLng.latitude,
                                longitude = candidateAddress.latLng.longitude,
                                address = candidateAddress.address
                            )

                            Log.d("AddressParser", "解析完成: ${result.keys}")
                            // All three keys are rewritten just above, so nothing from an earlier
                            // query survives into this callback.
                            onResult(result.toMap())
                        } else {
                            // 地理编码失败，使用原始信息
                            Log.e("AddressParser", "地理编码失败: rCode=$rCode")
                            // The fallback fills the same three keys, so the callback gets a
                            // complete map even when the SDK fails.
                            parseFallbackAddress(candidateAddress, result)
                            onResult(result.toMap())
                        }
                    }

                    // Only reverse queries are sent, so forward results are ignored.
                    override fun onGeocodeSearched(geocodeResult: GeocodeResult?, rCode: Int) {
                        // 正向地理编码回调，目前不需要处理
                    }
                })

                // 执行逆地理编码查询
                val query = RegeocodeQuery(
                    LatLonPoint(candidateAddress.latLng.latitude, candidateAddress.latLng.longitude),
                    200f,
                    "autonavi"
                )
                // The call returns at once and the answer arrives through the listener set above,
                // which must be registered before this call.
                geocoderSearch.getFromLocationAsyn(query)
            } catch (e: Exception) {
                // An exception while setting up or sending the query is handled inside the effect,
                // and onResult is called straight away with the fallback result.
                Log.e("AddressParser", "地理编码查询异常", e)
                parseFallbackAddress(candidateAddress, result)
                onResult(result.toMap())
            }
        }
    }

    /**
     * 从地址中解析省市区(当地理编码失败时使用)
     *
     * 使用常见模式匹配，如"XX省XX市XX区"
     *
     * @param candidateAddress 候选地址对象，包含POI的基本信息
     * @param result 用于存储解析结果的可变Map
     */
    fun parseFallbackAddress(
        candidateAddress: CandidateAddress,
        result: MutableMap<String, Any>
    ) {
        val fullAddress = candidateAddress.address
        val originalName = candidateAddress.name

        // 尝试用正则表达式提取省市区
        // 匹配模式：XX省、XX市、XX区等
        val provinceRegex = Regex("([^省]+省)")
        // find returns the leftmost match, so each pattern takes the run of text up to the first
        // marker character; for 山东省青岛市市南区 followed by a street name, these give 山东省, then 青岛市,
        // then 市南区.
        val cityRegex = Regex("([^市]+市)")
        val districtRegex = Regex("([^区县]+[区县])")

        // find takes the first match, the city after the province and the district after the city,
        // and no match gives "". Empty parts are then replaced by the fixed defaults below; the
        // district only in 青岛市, so elsewhere a missing district stays empty.
        val province = provinceRegex.find(fullAddress)?.value ?: ""
        // An empty province leaves substringAfter returning the whole address, so the city search
        // still covers all of it.
        val city = cityRegex.find(fullAddress.substringAfter(province))?.value ?: ""
        val district = districtRegex.find(fullAddress.substringAfter(province).substringAfter(city))?.value ?: ""

        // 设置默认值(以青岛为例)
        val defaultProvince = if (province.isEmpty()) "山东省" else province
        // When there is no city match, the default city is used, which in turn makes the district
        // default to 市南区 below.
        val defaultCity = if (city.isEmpty()) "青岛市" else city
        val defaultDistrict = if (district.isEmpty()) (if (defaultCity == "青岛市") "市南区" else "") else district

        // 构建详细地址（从名称中移除省市区，只保留详细地址）
        var detailAddress = originalName

        // 从地址中移除省市区部分
        if (detailAddress.contains(defaultProvince)) detailAddress =
            detailAddress.replace(defaultProvince, "")
        // As in the geocode path, the detail address is taken from the name, with the chosen
        // province, city and district removed.
        if (detailAddress.contains(defaultCity)) detailAddress =
            detailAddress.replace(defaultCity, "")
        if (detailAddress.contains(defaultDistrict)) detailAddress =
            detailAddress.replace(defaultDistrict, "")

        detailAddress = detailAddress.trim()

        // The map gets the same shape as the other two paths, so callers can read the keys without
        // knowing which path produced them.
        result["address"] = AddressInfo(
            defaultProvince,
            "",
            defaultCity,
            "",
            defaultDistrict,
            ""
        )

        // 存储详细地址
        result["detailAddress"] = detailAddress

        // Storing the location here lets the geocode path's failure branches hand over a complete
        // map without adding it themselves.
        result["location"] = MapLocation(
            latitude = candidateAddress.latLng.latitude,
            longitude = candidateAddress.latLng.longitude,
            address = candidateAddress.address
        )
    }
}
