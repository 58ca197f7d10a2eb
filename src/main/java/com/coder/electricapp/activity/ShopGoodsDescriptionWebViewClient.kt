/*
 * Declares the WebView client for goods descriptions; its page-finished hook only runs the base
 * behavior.
 */
package com.coder.electricapp.activity

import android.webkit.WebView
import android.webkit.WebViewClient

// ── Description WebView client ──────────────────────────────────────

internal class ShopGoodsDescriptionWebViewClient : WebViewClient() {
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
    }
}
