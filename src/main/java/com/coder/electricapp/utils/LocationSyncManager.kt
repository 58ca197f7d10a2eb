/*
 * Reports the device location to the server on a timer, but only while a user is signed in and
 * their profile's ecApplyStatus equals 1. init registers the object as a token listener and starts
 * a monitor coroutine. That coroutine first reads the upload interval from the init data, then
 * every 60 seconds checks the token and profile and starts or cancels a separate upload coroutine.
 * Saving a token restarts both jobs; clearing it cancels them and resets the approval flag, which
 * the upload loop also polls.
 */
package com.coder.electricapp.utils

import android.content.Context
import android.util.Log
import com.coder.electricapp.api.ApiResult
import com.coder.electricapp.api.TokenChangeListener
import com.coder.electricapp.api.TokenManager
import com.coder.electricapp.api.repository.InitRepository
import com.coder.electricapp.api.repository.UserProfileRepository
import com.coder.electricapp.api.repository.LocationRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * 全局位置同步管理器。
 *
 * 监听电工审核状态：
 * - 审核通过 → 定时上报位置
 * - 审核未通过 → 停止上报
 * - 未登录/退出登录 → 停止上报，停止监控
 */
object LocationSyncManager : TokenChangeListener {
    private const val TAG = "LocationSyncManager"

    /**
     * Only the individual jobs are cancelled, never this scope, so the same scope can launch new
     * jobs after each restart.
     */
    private val scope = CoroutineScope(Dispatchers.Default)

    private lateinit var appContext: Context

    /**
     * Written by the monitor and read in the upload loop's condition on other threads, so clearing
     * it ends that loop at its next check.
     */
    @Volatile
    private var isElectricianApproved = false

    private var monitorJob: Job? = null
    private var uploadJob: Job? = null

    /**
     * For example, syncLocationTimer 30 gives 30_000 ms, while a missing, zero or negative value
     * gives 10 s.
     */
    @Volatile
    private var uploadIntervalMs = 10_000L

    /** 每 60 秒重新检查一次审核状态 */
    private val statusCheckIntervalMs = 60_000L

    /** 初始化（全局调用一次） */
    fun init(context: Context) {
        appContext = context.applicationContext
        // 监听 Token 变化，登录/退出时启动/停止定位监控
        TokenManager.getInstance(appContext).addTokenChangeListener(this)
        startMonitor()
    }

    override fun onTokenSaved(token: String) {
        Log.d(TAG, "Token保存，重启定位监控")
        // Because the old jobs are stopped first, a new token re-fetches the init settings and
        // starts again from unapproved.
        restartAll()
    }

    override fun onTokenCleared() {
        Log.d(TAG, "Token清除，停止定位监控")
        stopAll()
    }

    /** 重启所有监控和上报 */
    private fun restartAll() {
        stopAll()
        startMonitor()
    }

    /** 停止所有监控和上报 */
    @Synchronized
    private fun stopAll() {
        monitorJob?.cancel()
        monitorJob = null
        uploadJob?.cancel()
        uploadJob = null
        // Clearing the flag also stops any upload loop that outlives the cancel, at its next
        // condition check.
        isElectricianApproved = false
    }

    /** 启动审核状态监控（启动时拉取位置设置，每 60 秒重新检查审核状态） */
    private fun startMonitor() {
        // Reading appContext before init would throw, so startMonitor does nothing until init has
        // run.
        if (!::appContext.isInitialized) return

        monitorJob = scope.launch {
            val userProfileRepository = UserProfileRepository.getInstance(appContext)
            val tokenManager = TokenManager.getInstance(appContext)

            // 启动时从 init 接口获取 syncLocationTimer 并应用
            try {
                val initResult = InitRepository.getInstance(appContext).getInitData()
                when (initResult) {
                    is ApiResult.Success -> {
                        val timer = initResult.data?.settings?.syncLocationTimer ?: 10
                        val validTimer = if (timer > 0) timer else 10
                        uploadIntervalMs = validTimer * 1000L
                        Log.d(TAG, "从init获取位置上报间隔: ${validTimer}s")
                    }
                    is ApiResult.Error -> {
                        Log.w(TAG, "获取init设置失败，使用默认10秒: ${initResult.message}")
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "获取init设置异常", e)
            }

            while (isActive) {
                try {
                    // 未登录，停止所有上报
                    if (!tokenManager.hasToken()) {
                        Log.d(TAG, "未登录，跳过监控")
                        stopUpload()
                        delay(statusCheckIntervalMs)
                        continue
                    }

                    // 请求 webapi 获取审核状态
                    val result = userProfileRepository.getUserProfile()
                    // Taking the object's lock orders this update against stopAll, and the
                    // isActive check skips it if the job was cancelled during the profile request.
                    synchronized(LocationSyncManager) {
                    if (!isActive) return@synchronized
                    when (result) {
                        is ApiResult.Success -> {
                            // Null data or any status other than 1 counts as not approved.
                            val approved = result.data?.ecApplyStatus == 1
                            // 审核状态变化处理：审核通过开始上报，未通过停止上报
                            if (approved != isElectricianApproved) {
                                Log.d(TAG, "电工审核状态变化: $isElectricianApproved -> $approved")
                                isElectricianApproved = approved
                            }
                        }
                        is ApiResult.Error -> {
                            // On a failed request the previous approval value is kept, so an
                            // upload that is already running continues.
                            Log.w(TAG, "获取用户资料失败: ${result.message}")
                        }
                    }

                    // 审核通过则确保上报协程运行
                    if (isElectricianApproved) {
                        // startUpload returns early while the job is active, so calling it every
                        // cycle still leaves a single uploader.
                        startUpload()
                    } else {
                        stopUpload()
                    }
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "监控循环异常", e)
                }
                // A cycle that fails is logged and still waits the full interval, so errors cannot
                // make the loop spin.
                delay(statusCheckIntervalMs)
            }
        }
    }

    /** 启动定位上报（审核通过才上报） */
    private fun startUpload() {
        if (uploadJob?.isActive == true) return

        uploadJob = scope.launch {
            val locationRepository = LocationRepository(appContext)
            // Checking the flag in the condition lets the loop end by itself, within one interval
            // of approval being lost.
            while (isActive && isElectricianApproved) {
                try {
                    val location = LocationUtils.getCurrentLocation(appContext)
                    // When no location is available, only this cycle is skipped.
                    if (location == null) {
                        Log.w(TAG, "未获取到定位，跳过本次上报")
                    } else {
                        val (lat, lng) = location
                        // The result arrives only through these callbacks, which just log it, so a
                        // failed sync never stops the loop.
                        locationRepository.syncLocation(
                            lat, lng,
                            onSuccess = {
                                Log.d(TAG, "位置上报成功: ($lat,$lng)")
                            },
                            onError = { msg ->
                                Log.w(TAG, "位置上报失败: $msg")
                            }
                        )
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "位置上报异常", e)
                }
                // The interval is read again on every cycle, so a new value from a restart applies
                // to the next wait.
                delay(uploadIntervalMs)
            }
        }
    }

    /** 停止定位上报 */
    private fun stopUpload() {
        uploadJob?.cancel()
        uploadJob = null
    }
}
