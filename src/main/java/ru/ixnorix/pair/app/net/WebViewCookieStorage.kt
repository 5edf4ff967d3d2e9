/*
 * Connects Ktor's client cookie storage to the process-wide WebView CookieManager, so HTTP
 * requests and WebViews share one cookie jar. Reads parse the manager's cookie header into RAW
 * cookies, and writes render a Set-Cookie header and then flush.
 */
package ru.ixnorix.pair.app.net

import android.webkit.CookieManager
import io.ktor.client.plugins.cookies.CookiesStorage
import io.ktor.http.Cookie
import io.ktor.http.CookieEncoding
import io.ktor.http.Url
import io.ktor.http.parseClientCookiesHeader
import io.ktor.http.renderSetCookieHeader

/**
 * Хранилище, которое читает/пишет cookies из единого CookieManager WebView.
 */
class WebViewCookieStorage : CookiesStorage {
    /**
     * Fetched again on every access, which also turns cookie acceptance back on each time.
     */
    private val manager: CookieManager
        get() = CookieManager.getInstance().apply { setAcceptCookie(true) }

    override suspend fun get(requestUrl: Url): List<Cookie> {
        // A null header means there are no cookies for this URL.
        val raw = manager.getCookie(requestUrl.toString()) ?: return emptyList()
        return parseClientCookiesHeader(raw).map { (name, value) ->
            Cookie(name = name, value = value, encoding = CookieEncoding.RAW)
        }
    }

    override suspend fun addCookie(requestUrl: Url, cookie: Cookie) {
        manager.setCookie(
            requestUrl.toString(),
            renderSetCookieHeader(cookie.copy(encoding = CookieEncoding.RAW)),
        )
        manager.flush()
    }

    override fun close() {}
}
