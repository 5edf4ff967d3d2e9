/*
 * Checks the activity that hosts the product's web pages in a WebView, under Robolectric. Most
 * tests act on the WebViewClient and download listener that the activity installed, called through
 * the shadow WebView, as a page's navigation or load failure would call them. The results are read
 * as the value the client returns, the next started activity, the latest toast, the reload count
 * and the texts shown in the activity's views. Routing is checked for the start URL, app links,
 * internal links, sign-in, checkout, blocked schemes and hosts, downloads and analytics consent
 * signals, as are the three failure screens.
 */
package ru.ixnorix.pair.product

import android.content.Intent
import android.net.Uri
import android.net.http.SslCertificate
import android.net.http.SslError
import android.webkit.RenderProcessGoneDetail
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import ru.ixnorix.pair.BuildConfig
import ru.ixnorix.pair.R
import ru.ixnorix.pair.analytics.PairAnalytics
import ru.ixnorix.pair.find
import ru.ixnorix.pair.shownTexts

@RunWith(RobolectricTestRunner::class)
class ProductWebActivityTest {
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()

    /** Started as MainActivity starts it: an explicit Intent. */
    private fun launch(intent: Intent = Intent(app, ProductWebActivity::class.java)): ActivityController<ProductWebActivity> =
        Robolectric.buildActivity(ProductWebActivity::class.java, intent).setup()

    /**
     * find is asked for a WebView through the declared return type and searches the activity's
     * views.
     */
    private fun web(c: ActivityController<ProductWebActivity>): WebView = find(c.get().window.decorView)!!
    private fun texts(c: ActivityController<ProductWebActivity>) = shownTexts(c.get().window.decorView)
    private fun s(id: Int) = app.getString(id)

    /**
     * A main-frame GET with a user gesture and no redirect; only the URL differs between taps.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /** A link tapped in the page: true when the shell takes it over, false when the view loads it. */
    private fun tap(web: WebView, url: String) = shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, request(url))

    @Test
    fun launcherOpensTheShellOnItsStartUrl() {
        val shell = launch()
        assertEquals(ProductWebNavigationPolicy.START_URL, shadowOf(web(shell)).lastLoadedUrl)
        assertTrue(web(shell).settings.javaScriptEnabled && web(shell).settings.domStorageEnabled)
        // While loading, the shell shows exactly these three texts, in this order.
        assertEquals(listOf(s(R.string.product_brand), s(R.string.product_tagline), s(R.string.product_loading)), texts(shell))
        // an app link to one of the product's pages resolves to the shell, which opens that page
        val link = "https://primary.example/app/pulse"
        // The same query a browser makes for a tapped link; it gives null when no manifest filter
        // accepts the URL.
        fun resolve(url: String) = app.packageManager.resolveActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE), 0)?.activityInfo
        val target = resolve(link)!!
        assertEquals(ProductWebActivity::class.java.name, target.name)
        // A deeper path under the same page is not claimed by the shell.
        assertNull(resolve("https://primary.example/app/pulse/deeper"))
        val linked = launch(Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClassName(target.packageName, target.name))
        assertEquals(link, shadowOf(web(linked)).lastLoadedUrl)
    }

    @Test
    fun internalLinkLoadsInTheView() {
        val shell = launch()
        // false means the WebView loads the page itself, and no activity is started.
        assertFalse(tap(web(shell), "https://primary.example/app/cabinet?tab=1"))
        assertNull(shadowOf(shell.get()).nextStartedActivity)
    }

    @Test
    fun signInOpensOutsideAndReturnReloads() {
        val shell = launch()
        assertTrue(tap(web(shell), AUTH))
        val opened = shadowOf(shell.get()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(AUTH, opened.dataString)
        // The session extra marks the intent as a custom tab rather than a plain browser view.
        assertTrue(opened.extras!!.containsKey("android.support.customtabs.extra.SESSION"))
        // Coming back after a full stop reloads the page once, so the signed-in session shows.
        shell.pause().stop().restart().start().resume()
        assertEquals(1, shadowOf(web(shell)).reloadInvocations)
        // A pause without a stop does not reload again.
        shell.pause().resume()
        assertEquals(1, shadowOf(web(shell)).reloadInvocations)
        // the return may come to a recreated activity: the gate survives it
        tap(web(shell), AUTH)
        shell.recreate()
        // The recreated activity's WebView has reloaded once, so the pending sign-in return
        // outlived the old instance.
        assertEquals(1, shadowOf(web(shell)).reloadInvocations)
    }

    @Test
    fun checkoutFollowsTheFlag() {
        val shell = launch()
        val checkout = "https://auth.robokassa.ru/merchant/Invoice/ab-12_C"
        // The build flag decides: when true the checkout leaves for an outside activity; when
        // false the view loads it and nothing starts.
        assertEquals(BuildConfig.PRODUCT_EXTERNAL_CHECKOUT, tap(web(shell), checkout))
        val opened = shadowOf(shell.get()).nextStartedActivity
        assertEquals(if (BuildConfig.PRODUCT_EXTERNAL_CHECKOUT) checkout else null, opened?.dataString)
        println("checkout with PRODUCT_EXTERNAL_CHECKOUT=${BuildConfig.PRODUCT_EXTERNAL_CHECKOUT}: ${opened?.action ?: "loads in the view"}")
    }

    @Test
    fun blockedLinksAndDownloadsAreRefusedWithTheirMessage() {
        val shell = launch()
        // An intent: link is refused with the blocked-navigation toast.
        assertTrue(tap(web(shell), "intent://scan/#Intent;scheme=zxing;end"))
        assertEquals(s(R.string.product_navigation_blocked), ShadowToast.getTextOfLatestToast())
        // A host outside the product is refused with its own, different toast.
        assertTrue(tap(web(shell), "https://example.org/page"))
        assertEquals(s(R.string.product_external_links_disabled), ShadowToast.getTextOfLatestToast())
        shadowOf(web(shell)).downloadListener.onDownloadStart("https://primary.example/a.pdf", "", "", "application/pdf", 1)
        assertEquals(s(R.string.product_download_blocked), ShadowToast.getTextOfLatestToast())
        // None of the three refusals started an activity.
        assertNull(shadowOf(shell.get()).nextStartedActivity)
    }

    @Test
    fun consentSignalChangesAnalyticsConsent() {
        val shell = launch()
        // These links change the analytics consent and are never loaded by the view.
        assertTrue(tap(web(shell), "pair-analytics://consent/granted"))
        assertTrue(PairAnalytics.isConsentGranted())
        assertTrue(tap(web(shell), "pair-analytics://consent/denied"))
        assertFalse(PairAnalytics.isConsentGranted())
    }

    @Test
    fun failuresShowTheRetryScreenAndRetryReloads() {
        val shell = launch()
        val web = web(shell)
        val client = shadowOf(web).webViewClient
        // A host-lookup failure of the main frame replaces the page with the error screen.
        client.onReceivedError(web, request(ProductWebNavigationPolicy.START_URL), object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        })
        val retry = s(R.string.product_retry)
        assertEquals(listOf(s(R.string.product_page_load_title), s(R.string.product_page_load_error), retry), texts(shell))
        // The retry button is the only Button the test looks for; clicking it reloads once and
        // shows the loading text again.
        find<Button>(shell.get().window.decorView)!!.performClick()
        assertEquals(1, shadowOf(web).reloadInvocations)
        assertEquals(s(R.string.product_loading), texts(shell).last())

        var cancelled = false
        // The handler records a cancel; the shell has to cancel the TLS error rather than proceed.
        client.onReceivedSslError(web, object : SslErrorHandler() {
            override fun cancel() { cancelled = true }
        }, SslError(SslError.SSL_UNTRUSTED, null as SslCertificate?, ProductWebNavigationPolicy.START_URL))
        assertTrue(cancelled)
        assertTrue(texts(shell).contains(s(R.string.product_tls_error)))

        // Returning true tells the WebView that the crash was handled; the error screen then names
        // the renderer.
        assertTrue(client.onRenderProcessGone(web, object : RenderProcessGoneDetail() {
            override fun didCrash() = true
            override fun rendererPriorityAtExit() = 0
        }))
        assertEquals(listOf(s(R.string.product_page_load_title), s(R.string.product_renderer_error), retry), texts(shell))
    }

    private companion object {
        /**
         * The same 45-character value fills both state and code_challenge in the sign-in URL.
         */
        const val PKCE = "abcdefghijklmnopqrstuvwxyz0123456789_-ABCDEFG"
        /**
         * An authorize link that uses an S256 code challenge and redirects to the product's
         * callback; the shell treats it as sign-in and opens it outside.
         */
        const val AUTH = "https://oauth.yandex.ru/authorize?response_type=code&client_id=pair-app" +
            "&redirect_uri=https%3A%2F%2Fprimary.example%2Fapi%2Fauth%2Foauth%2Fyandex%2Fcallback" +
            "&scope=login%3Ainfo&state=$PKCE&code_challenge=$PKCE&code_challenge_method=S256"
    }
}
