/*
 * Loads the province, city and area tree from the bundled ChinaCitys.json asset and answers
 * name-based lookups against it. loadAddressData parses the file on the IO dispatcher and stores
 * the result in loadedProvinces. Every lookup function reads only that cache, so each returns an
 * empty list or an empty string until a load has succeeded. A failed load is not cached, so the
 * next call reads the asset again.
 */
package com.coder.electricapp.components.selection

import android.content.Context
import java.io.BufferedReader
import java.io.InputStreamReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray

/**
 * 中国地址数据管理器
 * 用于加载和管理中国省市区三级联动地址数据
 */
object ChinaAddressDataManager {
    /**
     * Shared by every lookup; stays null until one parse finishes without throwing.
     */
    private var loadedProvinces: List<Province>? = null

    /**
     * 从JSON文件加载地址数据
     */
    suspend fun loadAddressData(context: Context): List<Province> {
        // A cached tree is returned at once, with no dispatcher switch and no second read of the
        // asset.
        if (loadedProvinces != null) {
            return loadedProvinces!!
        }

        return withContext(Dispatchers.IO) {
            try {
                val inputStream = context.assets.open("ChinaCitys.json")

                // use closes the reader, and with it the asset stream, even when readText throws.
                val jsonContent = BufferedReader(
                    InputStreamReader(inputStream, "UTF-8")
                ).use { reader ->
                    reader.readText()
                }

                val jsonArray = JSONArray(jsonContent)
                val provinces = mutableListOf<Province>()

                for (i in 0 until jsonArray.length()) {
                    val provinceObj = jsonArray.getJSONObject(i)
                    // getString and getJSONArray throw when a key is missing, so one malformed
                    // entry sends the whole load to the catch instead of skipping that entry.
                    val provinceName = provinceObj.getString("province")
                    val provinceCode = provinceObj.getString("code") // 获取省级代码

                    val citysArray = provinceObj.getJSONArray("citys")
                    val cities = mutableListOf<City>()

                    for (j in 0 until citysArray.length()) {
                        val cityObj = citysArray.getJSONObject(j)
                        val cityName = cityObj.getString("city")
                        val cityCode = cityObj.getString("code") // 获取市级代码

                        val areasArray = cityObj.getJSONArray("areas")
                        val areas = mutableListOf<Area>()

                        for (k in 0 until areasArray.length()) {
                            val areaObj = areasArray.getJSONObject(k)
                            val areaName = areaObj.getString("area")
                            val areaCode = areaObj.getString("code") // 获取区级代码

                            areas.add(Area(areaName, areaCode))
                        }

                        cities.add(City(cityName, cityCode, areas))
                    }

                    provinces.add(Province(provinceName, provinceCode, cities))
                }

                // Stored only after every province, city and area has parsed, so the cache never
                // holds a partial tree.
                loadedProvinces = provinces
                provinces
            } catch (e: Exception) {
                // The empty result is not stored, so getProvinces keeps returning an empty list
                // until a later load succeeds.
                e.printStackTrace()
                // 如果加载失败，返回空列表
                emptyList()
            }
        }
    }

    /**
     * 获取所有省份
     */
    fun getProvinces(): List<Province> {
        return loadedProvinces ?: emptyList()
    }

    /**
     * 根据省份获取城市
     */
    fun getCitiesByProvince(provinceName: String): List<City> {
        return getProvinces().find { it.name == provinceName }?.cities ?: emptyList()
    }

    /**
     * 根据城市获取区县
     */
    fun getAreasByCity(cityName: String): List<Area> {
        // Searches cities across all provinces and takes the first match, so a city name found
        // under two provinces resolves to the earlier one in file order.
        return getProvinces()
            .flatMap { it.cities }
            .find { it.name == cityName }
            ?.areas ?: emptyList()
    }

    /**
     * 获取省份对应的代码
     */
    fun getProvinceCode(provinceName: String): String {
        return getProvinces().find { it.name == provinceName }?.code ?: ""
    }

    /**
     * 获取城市对应的代码
     */
    fun getCityCode(cityName: String): String {
        return getProvinces()
            .flatMap { it.cities }
            .find { it.name == cityName }
            ?.code ?: ""
    }

    /**
     * 获取区县对应的代码
     */
    fun getAreaCode(areaName: String): String {
        // The same first-match rule applies across every area of every city; an empty string means
        // either no such area or no loaded data.
        return getProvinces()
            .flatMap { it.cities }
            .flatMap { it.areas }
            .find { it.name == areaName }
            ?.code ?: ""
    }
}
