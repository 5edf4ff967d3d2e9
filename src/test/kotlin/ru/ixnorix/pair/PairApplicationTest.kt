package ru.ixnorix.pair

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import ru.ixnorix.pair.analytics.PairAnalytics

/**
 * AppMetrica, once activated, stays bound to that test's Application for the rest of its sandbox:
 * the extra instrumented package gives this process-start test a sandbox of its own.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["ru.ixnorix.pair.start"])
class PairApplicationTest {
    private fun activated(): Boolean =
        PairAnalytics::class.java.getDeclaredField("activated").apply { isAccessible = true }.getBoolean(PairAnalytics)

    @Test
    fun processStartActivatesAnalyticsOnlyWithStoredConsent() {
        val app = ApplicationProvider.getApplicationContext<PairApplication>()
        PairAnalytics::class.java.getDeclaredField("activated").apply { isAccessible = true }.setBoolean(PairAnalytics, false)
        app.onCreate()
        assertFalse(PairAnalytics.isConsentGranted())
        assertFalse(activated())

        app.getSharedPreferences("pair_analytics_preferences", Context.MODE_PRIVATE).edit()
            .putBoolean("analytics_consent_granted", true).commit()
        app.onCreate()
        assertTrue(activated())
    }
}
