/*
 * Stores the access token, refresh token, token type, lifetime and save time, plus a
 * Gson-serialized user profile, in one private SharedPreferences file behind a process-wide
 * singleton. Writes use apply(), so they reach disk in the background, but later reads on the same
 * preferences object see them at once. Saving or clearing a token calls the registered listeners
 * synchronously, on the caller's thread, while the listener set is locked. A token counts as valid
 * when it is present and its save time plus expires_in seconds has not passed. The logout helpers
 * clear everything, then either finish the given activity with a logout result or bring
 * MainActivity to the front.
 */
package com.coder.electricapp.api

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import androidx.activity.ComponentActivity
import com.coder.electricapp.MainActivity
import com.coder.electricapp.api.model.TokenInfo
import com.coder.electricapp.api.model.UserInfo
import com.google.gson.Gson

/**
 * Token管理器
 * 负责保存、获取和清理用户的认证token
 */
class TokenManager private constructor(context: Context) {
    
    companion object {
        private const val PREF_NAME = "electric_app_prefs"
        private const val KEY_ACCESS_TOKEN = "access_token"
        private const val KEY_REFRESH_TOKEN = "refresh_token"
        private const val KEY_TOKEN_TYPE = "token_type"
        private const val KEY_EXPIRES_IN = "expires_in"
        private const val KEY_TOKEN_SAVE_TIME = "token_save_time"
        private const val KEY_USER_INFO = "user_info"
        
        /**
         * Volatile makes an instance created inside the lock visible to the unlocked first read in
         * getInstance, so other threads do not see a half-built object.
         */
        @Volatile
        private var INSTANCE: TokenManager? = null
        
        /**
         * Uses double-checked locking, so only the first call builds the instance, and later calls
         * ignore their context argument. The application context is kept so a passed Activity is
         * not held for the life of the process.
         */
        fun getInstance(context: Context): TokenManager {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: TokenManager(context.applicationContext).also { INSTANCE = it }
            }
        }
    }
    
    private val sharedPreferences: SharedPreferences = 
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    private val gson = Gson()
    
    // Token变化监听器集合
    private val tokenChangeListeners = mutableSetOf<TokenChangeListener>()
    
    /**
     * 添加Token变化监听器
     */
    fun addTokenChangeListener(listener: TokenChangeListener) {
        // The backing set is not thread-safe, so every access locks on the set itself. Adding a
        // listener that is already present does nothing, because set membership uses equality.
        synchronized(tokenChangeListeners) {
            tokenChangeListeners.add(listener)
        }
    }
    
    /**
     * 移除Token变化监听器
     */
    fun removeTokenChangeListener(listener: TokenChangeListener) {
        synchronized(tokenChangeListeners) {
            tokenChangeListeners.remove(listener)
        }
    }
    
    /**
     * 通知所有监听器Token已保存
     */
    private fun notifyTokenSaved(token: String) {
        // Each callback runs in its own try, so an exception from one listener is logged and the
        // remaining listeners are still notified.
        synchronized(tokenChangeListeners) {
            tokenChangeListeners.forEach { listener ->
                try {
                    listener.onTokenSaved(token)
                } catch (e: Exception) {
                    android.util.Log.e("TokenManager", "通知Token保存失败", e)
                }
            }
        }
    }
    
    /**
     * 通知所有监听器Token已清除
     */
    private fun notifyTokenCleared() {
        synchronized(tokenChangeListeners) {
            tokenChangeListeners.forEach { listener ->
                try {
                    listener.onTokenCleared()
                } catch (e: Exception) {
                    android.util.Log.e("TokenManager", "通知Token清除失败", e)
                }
            }
        }
    }
    
    /**
     * 保存完整的token信息
     * @param tokenInfo token信息
     */
    fun saveTokenInfo(tokenInfo: TokenInfo) {
        // Overwrites all five token keys, refresh token and expires_in included. The save time is
        // the device clock at this moment, which is what isTokenExpired measures the lifetime
        // from.
        val currentTime = System.currentTimeMillis()
        sharedPreferences.edit()
            .putString(KEY_ACCESS_TOKEN, tokenInfo.accessToken)
            .putString(KEY_REFRESH_TOKEN, tokenInfo.refreshToken)
            .putString(KEY_TOKEN_TYPE, tokenInfo.tokenType)
            .putString(KEY_EXPIRES_IN, tokenInfo.expiresIn)
            .putLong(KEY_TOKEN_SAVE_TIME, currentTime)
            .apply()
        
        // 通知监听器Token已保存
        notifyTokenSaved(tokenInfo.accessToken)
    }
    
    /**
     * 保存token字符串
     * @param token 认证token
     */
    fun saveToken(token: String) {
        // Writes only the access token, the "Bearer" type and a new save time. Any refresh token
        // and expires_in from an earlier saveTokenInfo stay stored, so the old lifetime now counts
        // from this new save time.
        sharedPreferences.edit()
            .putString(KEY_ACCESS_TOKEN, token)
            .putString(KEY_TOKEN_TYPE, "Bearer")
            .putLong(KEY_TOKEN_SAVE_TIME, System.currentTimeMillis())
            .apply()
        
        // 通知监听器Token已保存
        notifyTokenSaved(token)
    }
    
    /**
     * 获取访问token
     * @return 访问token，如果不存在则返回null
     */
    fun getAccessToken(): String? {
        return sharedPreferences.getString(KEY_ACCESS_TOKEN, null)
    }
    
    /**
     * 获取刷新token
     * @return 刷新token，如果不存在则返回null
     */
    fun getRefreshToken(): String? {
        return sharedPreferences.getString(KEY_REFRESH_TOKEN, null)
    }
    
    /**
     * 获取token类型
     * @return token类型，如果不存在则返回"Bearer"
     */
    fun getTokenType(): String {
        // The second fallback is needed because Kotlin sees getString as returning a nullable
        // String even when the default is not null.
        return sharedPreferences.getString(KEY_TOKEN_TYPE, "Bearer") ?: "Bearer"
    }

    /**
     * 获取token过期时间（秒）
     * @return 过期时间字符串，如果不存在则返回null
     */
    fun getExpiresIn(): String? {
        return sharedPreferences.getString(KEY_EXPIRES_IN, null)
    }

    /**
     * 获取token保存时间
     * @return token保存时间戳
     */
    fun getTokenSaveTime(): Long {
        // 0L means no save time is stored, and isTokenExpired treats that as expired.
        return sharedPreferences.getLong(KEY_TOKEN_SAVE_TIME, 0L)
    }

    /**
     * 获取访问token
     * @return 访问token，如果不存在则返回null
     */
    fun getToken(): String? {
        return getAccessToken()
    }
    
    /**
     * 检查token是否过期
     * @return true表示已过期，false表示未过期
     */
    fun isTokenExpired(): Boolean {
        // A non-numeric expires_in counts as expired. A missing one sets no expiry: saveToken
        // writes no expires_in, so it keeps any earlier value, or never expires when there is none.
        val expiresIn = (getExpiresIn() ?: return false).toLongOrNull() ?: return true
        val saveTime = getTokenSaveTime()
        
        if (saveTime == 0L) return true
        
        // The lifetime is in seconds and is converted to milliseconds. For example, saveTime
        // 1_000_000 and expires_in "3600" give 1_000_000 + 3_600_000 = 4_600_000, and from that
        // millisecond on the token is expired.
        val expirationTime = saveTime + (expiresIn * 1000L)
        return System.currentTimeMillis() >= expirationTime
    }
    
    /**
     * 清除所有token信息
     */
    fun clearToken() {
        // Removes only the token keys; the stored user info stays until clearUserInfo runs, as it
        // does in clearAll.
        sharedPreferences.edit()
            .remove(KEY_ACCESS_TOKEN)
            .remove(KEY_REFRESH_TOKEN)
            .remove(KEY_TOKEN_TYPE)
            .remove(KEY_EXPIRES_IN)
            .remove(KEY_TOKEN_SAVE_TIME)
            .apply()
        
        // 通知监听器Token已清除
        notifyTokenCleared()
    }
    
    /**
     * 检查是否有有效的token
     * @return true表示有有效的token，false表示没有
     */
    fun hasToken(): Boolean {
        // An empty stored token counts the same as a missing one, and an unexpired lifetime is
        // also required.
        return getToken()?.isNotEmpty() == true && !isTokenExpired()
    }
    
    /**
     * 获取Bearer token字符串
     * @return Bearer token字符串，如果token无效则返回null
     */
    fun getBearerToken(): String? {
        val token = getToken()
        val tokenType = getTokenType()
        // Joins type and token with one space, so "Bearer" and "abc" give "Bearer abc". It returns
        // null when no token is stored or the token has expired.
        return if (token != null && !isTokenExpired()) {
            "$tokenType $token"
        } else {
            null
        }
    }
    
    /**
     * 保存用户信息到本地
     * @param userInfo 用户信息
     */
    fun saveUserInfo(userInfo: UserInfo) {
        val userInfoJson = gson.toJson(userInfo)
        sharedPreferences.edit()
            .putString(KEY_USER_INFO, userInfoJson)
            .apply()
    }
    
    /**
     * 获取本地保存的用户信息
     * @return 用户信息，如果不存在则返回null
     */
    fun getUserInfo(): UserInfo? {
        val userInfoJson = sharedPreferences.getString(KEY_USER_INFO, null)
        return if (userInfoJson != null) {
            try {
                // Malformed JSON gives null instead of throwing, and the bad entry is left in
                // storage.
                gson.fromJson(userInfoJson, UserInfo::class.java)
            } catch (e: Exception) {
                null
            }
        } else {
            null
        }
    }
    
    /**
     * 清除本地保存的用户信息
     */
    fun clearUserInfo() {
        sharedPreferences.edit()
            .remove(KEY_USER_INFO)
            .apply()
    }
    
    /**
     * 清除所有数据（包括token和用户信息）
     */
    fun clearAll() {
        clearToken()
        clearUserInfo()
    }
    
    // ==================== 401错误处理 ====================
    
    /**
     * 处理401错误，清理token和用户信息
     */
    fun handleUnauthorized() {
        android.util.Log.w("TokenManager", "检测到401错误，Token已过期，正在清理...")
        // Listeners receive onTokenCleared from clearToken before the user info is removed.
        clearAll()
        android.util.Log.i("TokenManager", "Token和用户信息已清理完成")
    }
    
    // ==================== 平滑退出登录处理 ====================
    
    /**
     * 平滑退出登录，关闭当前页面并通知前一个页面
     * @param activity 当前Activity
     */
    fun logoutSmoothly(activity: ComponentActivity) {
        android.util.Log.i("TokenManager", "执行平滑退出登录操作...")
        clearAll()
        
        // 设置结果并关闭当前页面
        val resultIntent = Intent().apply {
            putExtra("logout", true)
        }
        // The "logout" extra and RESULT_OK reach the previous activity only if it started this one
        // for a result.
        activity.setResult(android.app.Activity.RESULT_OK, resultIntent)
        activity.finish()
        
        android.util.Log.i("TokenManager", "平滑退出登录完成，已关闭当前页面")
    }
    
    /**
     * 退出登录并返回主页面
     * @param context 上下文
     */
    fun logoutAndReturnToHome(context: Context) {
        android.util.Log.i("TokenManager", "执行退出登录操作...")
        clearAll()
        
        // 跳转到主页面
        val intent = Intent(context, MainActivity::class.java).apply {
            // CLEAR_TOP finishes the activities above an existing MainActivity in the task.
            // SINGLE_TOP then delivers the intent to that instance instead of creating a new one.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        context.startActivity(intent)
        android.util.Log.i("TokenManager", "退出登录完成，已跳转到主页面")
    }
}
