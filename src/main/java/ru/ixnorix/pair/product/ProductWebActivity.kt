/*
 * The web shell that MainActivity opens: a WebView on the product's site. Every navigation goes
 * through ProductWebNavigationPolicy: internal pages load here, sign-in (and checkout when
 * PRODUCT_EXTERNAL_CHECKOUT is on) opens outside in a Custom Tab and ProductWebReturnGate reloads
 * the page on return, anything else is refused with a message. pair-analytics:// links are
 * analytics signals. Load, TLS and renderer failures show a retry screen.
 */
package ru.ixnorix.pair.product

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.webkit.RenderProcessGoneDetail
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import ru.ixnorix.pair.BuildConfig
import ru.ixnorix.pair.R
import ru.ixnorix.pair.analytics.PairAnalytics
import ru.ixnorix.pair.app.CustomTab

class ProductWebActivity : ComponentActivity() {
    private val returnGate = ProductWebReturnGate()
    private lateinit var root: FrameLayout
    private lateinit var webView: WebView
    private lateinit var loading: View
    private lateinit var failure: View
    private lateinit var failureText: TextView
    private var rendererGone = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.let { returnGate.restore(it.getBoolean(KEY_RETURN_PENDING)) }
        webView = WebView(this).apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            webViewClient = ShellClient()
            setDownloadListener { _, _, _, _, _ -> toast(R.string.product_download_blocked) }
        }
        loading = column(
            text(R.string.product_brand, 34f, bold = true),
            text(R.string.product_tagline, 16f),
            text(R.string.product_loading, 14f),
        )
        failureText = text(R.string.product_page_load_error, 16f)
        failure = column(
            text(R.string.product_page_load_title, 22f, bold = true),
            failureText,
            Button(this).apply { setText(R.string.product_retry); setOnClickListener { retry() } },
        ).apply { visibility = View.GONE }
        root = FrameLayout(this).apply {
            fitsSystemWindows = true
            addView(webView)
            addView(loading)
            addView(failure)
        }
        setContentView(root)
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (webView.canGoBack()) webView.goBack() else finish()
            }
        })
        webView.loadUrl(startUrl())
    }

    override fun onResume() {
        super.onResume()
        if (returnGate.consumeReload()) webView.reload()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(KEY_RETURN_PENDING, returnGate.pending)
    }

    override fun onDestroy() {
        webView.destroy()
        super.onDestroy()
    }

    // An app link (VIEW intent) to one of the product's app pages opens that page instead.
    private fun startUrl(): String {
        val link = intent.data?.takeIf { intent.action == Intent.ACTION_VIEW }
            ?: return ProductWebNavigationPolicy.START_URL
        val url = link.toString()
        return if (ProductWebNavigationPolicy.isProductAppLinkPath(link.path)
            && ProductWebNavigationPolicy.classify(url) == ProductWebDestination.INTERNAL
        ) url else ProductWebNavigationPolicy.START_URL
    }

    private fun openOutside(url: String) {
        try {
            startActivity(CustomTab.intent(url))
            returnGate.markLaunched()
        } catch (_: ActivityNotFoundException) {
            toast(R.string.product_browser_missing)
        }
    }

    // A web link to a site that is not the product's is an external link; other refused links
    // (other schemes, unsafe forms) do not open in the app at all.
    private fun blockedMessage(uri: Uri): Int =
        if ((uri.scheme == "https" || uri.scheme == "http") && !uri.host.isNullOrBlank()
            && !ProductWebNavigationPolicy.isTrustedOrigin("https://${uri.host}")
        ) R.string.product_external_links_disabled else R.string.product_navigation_blocked

    private fun showFailure(message: Int) {
        failureText.setText(message)
        loading.visibility = View.GONE
        failure.visibility = View.VISIBLE
    }

    // A gone renderer takes its WebView with it: the screen is built again with a new one.
    private fun retry() {
        if (rendererGone) return recreate()
        failure.visibility = View.GONE
        loading.visibility = View.VISIBLE
        webView.reload()
    }

    private inner class ShellClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            val url = request.url.toString()
            if (PairAnalytics.handleWebSignal(url)) return true
            when (ProductWebNavigationPolicy.classify(url)) {
                ProductWebDestination.INTERNAL -> return false
                ProductWebDestination.CHECKOUT ->
                    if (BuildConfig.PRODUCT_EXTERNAL_CHECKOUT) openOutside(url) else return false
                ProductWebDestination.EXTERNAL_AUTH -> openOutside(url)
                ProductWebDestination.BLOCKED -> toast(blockedMessage(request.url))
            }
            return true
        }

        override fun onPageFinished(view: WebView, url: String?) {
            loading.visibility = View.GONE
        }

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            if (request.isForMainFrame) showFailure(R.string.product_page_load_error)
        }

        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            handler.cancel()
            showFailure(R.string.product_tls_error)
        }

        override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail): Boolean {
            root.removeView(view)
            view.destroy()
            rendererGone = true
            showFailure(R.string.product_renderer_error)
            return true
        }
    }

    private fun toast(message: Int) = Toast.makeText(this, message, Toast.LENGTH_LONG).show()

    private fun text(res: Int, size: Float, bold: Boolean = false) = TextView(this).apply {
        setText(res)
        textSize = size
        gravity = Gravity.CENTER
        setTextColor(getColor(R.color.pair_navy))
        if (bold) setTypeface(typeface, Typeface.BOLD)
        setPadding(0, 0, 0, 24)
    }

    private fun column(vararg views: View) = LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER
        setPadding(48, 48, 48, 48)
        setBackgroundColor(getColor(R.color.pair_background))
        views.forEach { addView(it) }
    }

    private companion object {
        const val KEY_RETURN_PENDING = "product_web_return_pending"
    }
}
