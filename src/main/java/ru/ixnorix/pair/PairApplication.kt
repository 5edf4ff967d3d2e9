/*
 * Sets up process-wide state by initializing PairAnalytics.
 */
package ru.ixnorix.pair

import android.app.Application
import ru.ixnorix.pair.analytics.PairAnalytics

class PairApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // This runs once per process, before any activity is created.
        PairAnalytics.initialize(this, BuildConfig.APPMETRICA_API_KEY)
    }
}
