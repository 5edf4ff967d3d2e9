package ru.ixnorix.pair.app

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import java.net.ServerSocket
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * A start with nothing listening at the server's address. The package setting gives this class a
 * sandbox of its own, so BuildConfig and the HTTP client there read the unreachable endpoint.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["ru.ixnorix.pair.app.net"])
class AppViewModelOfflineTest {
    companion object {
        private val endpoint = System.getProperty("pair.endpoint")

        /** Before the sandbox's application (and so BuildConfig) starts. */
        @BeforeClass @JvmStatic
        fun unreachable() {
            val closed = ServerSocket(0).use { it.localPort }
            System.setProperty("pair.endpoint", "https://127.0.0.1:$closed/native")
        }

        @AfterClass @JvmStatic
        fun restore() {
            if (endpoint == null) System.clearProperty("pair.endpoint") else System.setProperty("pair.endpoint", endpoint)
        }
    }

    @Test
    fun offlineStartShowsFailedOffline() {
        val vm = AppViewModel(ApplicationProvider.getApplicationContext<Application>())
        val end = System.currentTimeMillis() + 20_000
        while (vm.screen.value == AppScreen.Starting && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals(AppScreen.Failed(offline = true), vm.screen.value)
    }
}
