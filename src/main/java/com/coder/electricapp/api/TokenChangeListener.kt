/*
 * Callback contract for being told when a token is saved or cleared.
 */
package com.coder.electricapp.api

/**
 * Token变化监听器
 */
interface TokenChangeListener {
    fun onTokenSaved(token: String)
    fun onTokenCleared()
}
