package com.coder.electricapp.components.shop

import com.coder.electricapp.R

/**
 * 预览用的示例商品（本地图片），ProductCard 的预览取前三个。
 */
val sampleProducts: List<Product> = listOf(
    Product(id = 1, name = "智能电表", description = "单相导轨式", price = "199", imageResource = R.drawable.img_meter1, category = "电表"),
    Product(id = 2, name = "三相电表", description = "三相四线", price = "399", imageResource = R.drawable.img_meter2, category = "电表"),
    Product(id = 3, name = "预付费电表", description = "远程抄表", price = "299", imageResource = R.drawable.img_meter3, category = "电表")
)
