/*
 * Decides where an embedded web view may navigate by parsing each URL with java.net.URI and
 * mapping it to a ProductWebDestination. classify first rejects anything that is not HTTPS on the
 * default port without user info. It then accepts the internal hosts outright and tests the two
 * OAuth authorization endpoints. After that it tests the checkout host's invoice and test-checkout
 * paths, and everything else is BLOCKED. The authorization and test-checkout checks demand an
 * exact set of query keys, each present once, and validate every decoded value against a fixed
 * pattern or literal. The object holds no mutable state, so calls need no particular order.
 */
package ru.ixnorix.pair.product

import java.math.BigDecimal
import java.net.URI
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

object ProductWebNavigationPolicy {
    /**
     * The host of this URL also defines PRIMARY_HOST, so changing it changes which host counts as
     * internal; the OAuth redirect URIs in isSafeAuthorization are literals and do not follow it.
     */
    val START_URL = "https://primary.example/app/map"

    /**
     * Matched exactly, so a trailing slash or a deeper subpath is not an app link path.
     */
    private val APP_LINK_PATHS = setOf("/app", "/app/pulse", "/app/map", "/app/cabinet")

    private val PRIMARY_HOST = URI(START_URL).host

    private val INTERNAL_HOSTS = setOf(PRIMARY_HOST, "secondary.example")

    private const val YANDEX_AUTH_HOST = "oauth.yandex.ru"

    private const val YANDEX_AUTH_PATH = "/authorize"

    private const val VK_AUTH_HOST = "id.vk.ru"

    private const val VK_AUTH_PATH = "/authorize"

    private const val CHECKOUT_HOST = "auth.robokassa.ru"

    private const val CHECKOUT_PATH_PREFIX = "/merchant/Invoice/"

    private const val TEST_CHECKOUT_PATH = "/Merchant/Index.aspx"

    /**
     * Only letters, digits, underscore and hyphen are allowed, so a token can never contain a
     * slash or a dot segment.
     */
    private val invoiceTokenPattern = Regex("^[A-Za-z0-9_-]{1,256}$")

    private val merchantPattern = Regex("^[A-Za-z0-9._-]{1,128}$")

    /**
     * Two decimal places are mandatory: "150.00" passes, while "150" and "150.5" fail.
     */
    private val amountPattern = Regex("^\\d{1,9}\\.\\d{2}$")

    /**
     * A positive integer without leading zeros, up to 19 digits: "42" passes, while "0" and "042"
     * fail.
     */
    private val invoiceIdPattern = Regex("^[1-9]\\d{0,18}$")

    /**
     * Exactly 64 lowercase hex digits; uppercase hex fails.
     */
    private val signaturePattern = Regex("^[0-9a-f]{64}$")

    /**
     * A loose shape check: one @, no whitespace, and at least one dot after the @.
     */
    private val emailPattern = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")

    private val oauthValuePattern = Regex("^[A-Za-z0-9_-]{1,256}$")

    /**
     * Length 43 to 128 from the URL-safe alphabet; it is applied to both state and code_challenge.
     */
    private val pkceValuePattern = Regex("^[A-Za-z0-9_-]{43,128}$")

    private val yandexAuthKeys = setOf(
        "response_type", "client_id", "redirect_uri", "scope", "state",
        "code_challenge", "code_challenge_method",
    )

    /**
     * The same six keys without scope.
     */
    private val vkAuthKeys = yandexAuthKeys - "scope"

    /**
     * Nine keys; the query must contain exactly these, once each.
     */
    private val testCheckoutKeys = setOf(
        "MerchantLogin", "OutSum", "InvId", "Description", "SignatureValue",
        "IsTest", "Culture", "Email", "Receipt",
    )

    /**
     * A null path is never in the set, so it yields false.
     */
    fun isProductAppLinkPath(path: String?): Boolean = path in APP_LINK_PATHS

    /**
     * Runs the full classify, so the scheme, port and user-info rules apply before the endpoint
     * check.
     */
    fun isSocialAuthorization(rawUrl: String): Boolean =
        classify(rawUrl) == ProductWebDestination.EXTERNAL_AUTH

    /**
     * Accepts only the origin form, scheme plus host with an empty or "/" path. Any query,
     * fragment, user info or port other than 443 gives false. Kotlin's nullable equals returns
     * false for a null scheme, so relative input fails.
     */
    fun isTrustedOrigin(rawOrigin: String): Boolean {
        val uri = runCatching { URI(rawOrigin) }.getOrNull() ?: return false
        return uri.scheme.equals("https", ignoreCase = true)
            && uri.rawUserInfo == null
            && !uri.host.isNullOrBlank()
            && (uri.port == -1 || uri.port == 443)
            && (uri.rawPath.isNullOrEmpty() || uri.rawPath == "/")
            && uri.rawQuery == null
            && uri.rawFragment == null
            && INTERNAL_HOSTS.any { uri.host.equals(it, ignoreCase = true) }
    }

    fun classify(rawUrl: String): ProductWebDestination {
        // URI syntax errors become BLOCKED rather than propagating.
        val uri = runCatching { URI(rawUrl) }.getOrNull() ?: return ProductWebDestination.BLOCKED
        if (!uri.scheme.equals("https", ignoreCase = true) || uri.rawUserInfo != null) return ProductWebDestination.BLOCKED
        val host = uri.host
        if (host.isNullOrBlank()) return ProductWebDestination.BLOCKED
        if (uri.port != -1 && uri.port != 443) return ProductWebDestination.BLOCKED
        return when {
            // Internal hosts are accepted before any path, query or fragment check, so every URL
            // on them is INTERNAL.
            INTERNAL_HOSTS.any { host.equals(it, ignoreCase = true) } -> ProductWebDestination.INTERNAL
            isSafeAuthorization(uri) -> ProductWebDestination.EXTERNAL_AUTH
            // Reaching this line means the host is neither internal nor a valid authorization
            // request; only the checkout host without a fragment continues.
            !host.equals(CHECKOUT_HOST, ignoreCase = true) || uri.rawFragment != null -> ProductWebDestination.BLOCKED
            else -> {
                val path = uri.rawPath ?: return ProductWebDestination.BLOCKED
                // The comparison is case-sensitive on the raw, undecoded path.
                if (path == TEST_CHECKOUT_PATH) {
                    if (isSafeTestCheckout(uri)) ProductWebDestination.CHECKOUT
                    else ProductWebDestination.BLOCKED
                } else if (uri.rawQuery != null || !path.startsWith(CHECKOUT_PATH_PREFIX)) {
                    ProductWebDestination.BLOCKED
                } else {
                    // Example: "/merchant/Invoice/ab-12_C" leaves the token "ab-12_C", which
                    // matches. "/merchant/Invoice/" leaves "", which is blocked because the
                    // pattern needs at least one character.
                    val token = path.substring(CHECKOUT_PATH_PREFIX.length)
                    if (invoiceTokenPattern.matches(token)) ProductWebDestination.CHECKOUT
                    else ProductWebDestination.BLOCKED
                }
            }
        }
    }

    private fun isSafeAuthorization(uri: URI): Boolean {
        if (uri.rawFragment != null) return false
        // The host is compared case-insensitively, but the raw path must equal the constant
        // exactly, so "/authorize/" or a percent-encoded variant fails.
        val yandex = uri.host.equals(YANDEX_AUTH_HOST, ignoreCase = true) && uri.rawPath == YANDEX_AUTH_PATH
        val vk = uri.host.equals(VK_AUTH_HOST, ignoreCase = true) && uri.rawPath == VK_AUTH_PATH
        if (!yandex && !vk) return false
        // Any missing, extra, duplicated or undecodable parameter makes parseExactQuery return
        // null, which becomes false here.
        val query = parseExactQuery(uri, if (yandex) yandexAuthKeys else vkAuthKeys) ?: return false
        val expectedRedirect = if (yandex) {
            "https://primary.example/api/auth/oauth/yandex/callback"
        } else {
            "https://primary.example/api/auth/oauth/vk/callback"
        }
        // Values are compared after one round of URL decoding; scope is checked only for the key
        // set that includes it.
        return query["response_type"] == "code"
            && query["redirect_uri"] == expectedRedirect
            && query["code_challenge_method"] == "S256"
            && oauthValuePattern.matches(query["client_id"].orEmpty())
            && pkceValuePattern.matches(query["state"].orEmpty())
            && pkceValuePattern.matches(query["code_challenge"].orEmpty())
            && (!yandex || query["scope"] == "login:info")
    }

    // Decoded query parameters, only when each expected key appears exactly once and nothing else is present.
    private fun parseExactQuery(uri: URI, expectedKeys: Set<String>): Map<String, String>? {
        val raw = uri.rawQuery ?: return null
        // Splitting keeps empty segments, so "a=1&&b=2" yields an empty pair that the index check
        // below rejects.
        val pairs = raw.split("&")
        // Once the counts are equal and every key is unique, the final key-set comparison is
        // enough to catch unknown names.
        if (pairs.size != expectedKeys.size) return null
        val map = mutableMapOf<String, String>()
        pairs.forEach { pair ->
            val index = pair.indexOf('=')
            // -1 means the pair has no '=', and 0 means the key is empty.
            if (index <= 0) return null
            val key = decode(pair.substring(0, index)) ?: return null
            // Only the first '=' splits the pair, so the value may contain further '=' characters.
            val value = decode(pair.substring(index + 1)) ?: return null
            // A repeated key makes put return the earlier value, which rejects the whole query.
            if (map.put(key, value) != null) return null
        }
        // Example: with expected keys {a, b}, the query "a=1&c=2" has the right count but fails
        // here.
        return map.takeIf { it.keys == expectedKeys }
    }

    /**
     * Repeats the exact-key parsing of parseExactQuery and then validates each test-checkout
     * field.
     */
    private fun isSafeTestCheckout(uri: URI): Boolean {
        val raw = uri.rawQuery ?: return false
        val pairs = raw.split("&")
        if (pairs.size != testCheckoutKeys.size) return false
        val values = mutableMapOf<String, String>()
        for (pair in pairs) {
            val index = pair.indexOf('=')
            if (index <= 0) return false
            val key = decode(pair.substring(0, index)) ?: return false
            val value = decode(pair.substring(index + 1)) ?: return false
            if (values.put(key, value) != null) return false
        }
        // After this check, getValue below cannot throw.
        if (values.keys != testCheckoutKeys) return false
        val merchant = values.getValue("MerchantLogin")
        val outSum = values.getValue("OutSum")
        val invoiceId = values.getValue("InvId")
        val description = values.getValue("Description")
        val signature = values.getValue("SignatureValue")
        val email = values.getValue("Email")
        val receipt = values.getValue("Receipt")
        // The description must be 1 to 100 UTF-16 chars with no control characters. IsTest must be
        // "1" and Culture must be "ru". The email must be at most 254 chars.
        if (!merchantPattern.matches(merchant)
            || !amountPattern.matches(outSum)
            || !invoiceIdPattern.matches(invoiceId)
            || description.isEmpty()
            || description.length > 100
            || description.any { it.code < 0x20 || it.code == 0x7f }
            || !signaturePattern.matches(signature)
            || values["IsTest"] != "1"
            || values["Culture"] != "ru"
            || email.length > 254
            || !emailPattern.matches(email)
            || !isSafeReceipt(receipt, description, outSum)
        ) return false
        return true
    }

    // The receipt must hold a single service item whose name and sum match the invoice.
    private fun isSafeReceipt(encodedReceipt: String, description: String, amount: String): Boolean {
        // This runs on the value already decoded once, and the string is decoded again below. So
        // the JSON arrives percent-encoded twice in the raw query, and at this stage it must still
        // hold no literal & or =.
        if (encodedReceipt.length !in 8..4096 || encodedReceipt.contains('&') || encodedReceipt.contains('=')) return false
        val json = decode(encodedReceipt) ?: return false
        val root = runCatching { Json.parseToJsonElement(json).jsonObject }.getOrNull() ?: return false
        // The root must be an object whose only key is "items".
        if (root.keys != setOf("items")) return false
        val items = runCatching { root.getValue("items").jsonArray }.getOrNull() ?: return false
        if (items.size != 1) return false
        // runCatching turns an element that is not a JSON object into false.
        val item = runCatching { items.single().jsonObject }.getOrNull() ?: return false
        val itemKeys = setOf("name", "quantity", "sum", "tax", "payment_method", "payment_object")
        // The item needs exactly these six keys. Its name must equal the invoice Description, and
        // quantity must parse as the integer 1.
        if (item.keys != itemKeys
            || item["name"]?.jsonPrimitive?.contentOrNull != description
            || item["quantity"]?.jsonPrimitive?.intOrNull != 1
            || item["tax"]?.jsonPrimitive?.contentOrNull != "none"
            || item["payment_method"]?.jsonPrimitive?.contentOrNull != "full_payment"
            || item["payment_object"]?.jsonPrimitive?.contentOrNull != "service"
        ) return false
        val sum = item["sum"]?.jsonPrimitive ?: return false
        // A quoted "150.00" is rejected; the sum must be a JSON number.
        if (sum.isString) return false
        val receiptAmount = runCatching { BigDecimal(sum.content) }.getOrNull() ?: return false
        val expectedAmount = runCatching { BigDecimal(amount) }.getOrNull() ?: return false
        // compareTo ignores scale, so a receipt sum of 150 or 150.0 equals an OutSum of "150.00",
        // where BigDecimal.equals would not.
        return receiptAmount.compareTo(expectedAmount) == 0
    }

    /**
     * URLDecoder maps '+' to a space and throws on malformed % escapes, which becomes null here.
     */
    private fun decode(value: String): String? =
        runCatching { URLDecoder.decode(value, StandardCharsets.UTF_8.name()) }.getOrNull()
}
