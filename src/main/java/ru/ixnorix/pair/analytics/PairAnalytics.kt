/*
 * Gates AppMetrica analytics behind a consent flag stored in private shared preferences.
 * initialize records the application and key, then activates the SDK only if consent was already
 * granted. setConsent and consent web signals switch sending on or off later. report drops
 * anything sent before activation, without consent, or outside fixed event and parameter
 * whitelists. handleWebSignal turns pair-analytics URLs from web content into consent changes or
 * filtered events.
 */
package ru.ixnorix.pair.analytics

import android.app.Application
import android.content.Context
import android.net.Uri
import io.appmetrica.analytics.AppMetrica
import io.appmetrica.analytics.AppMetricaConfig

object PairAnalytics {
    private const val PREFERENCES = "pair_analytics_preferences"
    private const val CONSENT_GRANTED = "analytics_consent_granted"

    private val SAFE_EVENTS = setOf(
        "app_open", "app_opened", "analytics_consent_enabled",
        "start_free_clicked", "sverka_created", "invite_shared", "partner_joined", "questionnaire_started",
        "auth_viewed", "auth_phone_start", "auth_started",
        "auth_challenge_sent", "auth_success", "auth_succeeded", "auth_failure", "auth_failed",
        "auth_legal_accepted", "legal_accepted", "setup_open", "session_started", "questionnaire_completed",
        "free_result_viewed", "paywall_viewed", "plan_selected", "checkout_started", "checkout_redirected",
        "payment_succeeded", "payment_canceled", "payment_failed", "map_viewed", "conversation_started",
        "conversation_completed", "route_started", "route_step_completed", "route_completed", "report_viewed",
        "onb_view", "onb_answer", "onb_skip", "onb_login", "onb_invite_share", "onb_code_copy",
        "onb_push", "onb_mailing", "onb_trial_start", "onb_paywall_close", "first_qod_answer",
    )
    private val SAFE_PARAMETER_KEYS = setOf(
        "journey", "report_type", "plan", "provider", "channel", "stage", "failure_category", "step",
        "method", "choice", "granted",
    )
    /**
     * Values arriving from web signals must be 1 to 32 characters of lowercase letters, digits,
     * dot, underscore or hyphen, so "step_2" passes and "Step 2" is dropped.
     */
    private val SAFE_PARAMETER_VALUE = Regex("^[a-z0-9._-]{1,32}$")

    private var application: Application? = null
    private var apiKey: String? = null
    /**
     * Set once AppMetrica.activate has run and never cleared, so revoking consent pauses sending
     * instead of deactivating the SDK.
     */
    private var activated = false
    private var autoTrackingEnabled = false

    fun initialize(app: Application, apiKey: String) {
        application = app
        // A blank or whitespace-only key becomes null, which later stops activation entirely.
        this.apiKey = apiKey.trim().takeIf { it.isNotEmpty() }
        if (!isConsentGranted()) return
        activateAfterConsent(reportAppOpen = true)
    }

    fun isConsentGranted(): Boolean {
        val preferences = application?.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
            ?: return false
        return preferences.getBoolean(CONSENT_GRANTED, false)
    }

    fun setConsent(granted: Boolean) {
        application?.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
            ?.edit()
            ?.putBoolean(CONSENT_GRANTED, granted)
            ?.apply()
        if (!granted) {
            // Sending is switched off only if the SDK was already activated, because otherwise
            // storing false is enough to keep activation from ever happening.
            if (activated) {
                AppMetrica.setAdvIdentifiersTracking(false)
                AppMetrica.setDataSendingEnabled(false)
            }
            return
        }
        // app_open is reported only when this call performs the first activation, not when sending
        // is merely resumed. The consent event then goes through report, which drops it if
        // activation failed for lack of a key or application.
        activateAfterConsent(reportAppOpen = !activated)
        report("analytics_consent_enabled")
    }

    fun report(name: String, parameters: Map<String, Any> = emptyMap()) {
        // Consent is re-read from preferences on every call, so a revoked flag blocks events even
        // while the SDK stays active.
        if (!activated || !isConsentGranted() || name !in SAFE_EVENTS) return
        // Only whitelisted keys are sent, with values cut to 32 characters
        val safeParameters = parameters
            .filterKeys { it in SAFE_PARAMETER_KEYS }
            .mapValues { entry -> entry.value.toString().take(32) }
        if (safeParameters.isEmpty()) {
            AppMetrica.reportEvent(name)
        } else {
            AppMetrica.reportEvent(name, safeParameters)
        }
    }

    // Returns true when the URL is a pair-analytics signal and has been consumed
    fun handleWebSignal(rawUrl: String): Boolean {
        val uri = runCatching { Uri.parse(rawUrl) }.getOrNull() ?: return false
        if (uri.scheme != "pair-analytics") return false
        val host = uri.host ?: return true
        val name = uri.pathSegments.singleOrNull() ?: return true
        if (host == "consent") {
            when (name) {
                "granted" -> setConsent(true)
                "denied" -> setConsent(false)
            }
            return true
        }
        if (host == "event" && name in SAFE_EVENTS) {
            // Each parameter that fails the key whitelist or the value pattern is dropped on its
            // own, and the event is still reported.
            val parameters = uri.queryParameterNames.mapNotNull { key ->
                val value = uri.getQueryParameter(key) ?: return@mapNotNull null
                if (key !in SAFE_PARAMETER_KEYS || !value.matches(SAFE_PARAMETER_VALUE)) {
                    return@mapNotNull null
                }
                key to value
            }.toMap()
            report(name, parameters)
        }
        return true
    }

    private fun enableAutoTracking() {
        val app = application ?: return
        // This guard keeps auto tracking from being enabled twice when consent is granted again.
        if (autoTrackingEnabled) return
        AppMetrica.enableActivityAutoTracking(app)
        autoTrackingEnabled = true
    }

    private fun activateAfterConsent(reportAppOpen: Boolean) {
        val app = application ?: return
        val key = apiKey ?: return
        // Consent is checked here as well, so neither initialize nor setConsent can activate the
        // SDK without the stored flag.
        if (!isConsentGranted()) return
        if (!activated) {
            // The first activation turns on sending and crash reporting and turns off
            // advertising-identifier and location tracking.
            val configuration = AppMetricaConfig.newConfigBuilder(key)
                .withDataSendingEnabled(true)
                .withAdvIdentifiersTracking(false)
                .withLocationTracking(false)
                .withCrashReporting(true)
                .build()
            AppMetrica.activate(app.applicationContext, configuration)
            activated = true
        } else {
            // Later calls only resume sending and keep advertising identifiers off.
            AppMetrica.setAdvIdentifiersTracking(false)
            AppMetrica.setDataSendingEnabled(true)
        }
        enableAutoTracking()
        if (reportAppOpen) {
            report("app_open")
        }
    }
}
