package com.coder.electricapp.activity

import com.coder.electricapp.components.shop.Product
import com.google.gson.reflect.TypeToken

// TypeToken 辅助类，用于解析 List<Product>
internal class ProductListType : TypeToken<List<Product>>()
