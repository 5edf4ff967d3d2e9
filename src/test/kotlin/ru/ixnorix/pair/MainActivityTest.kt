/*
 * Checks that a launcher start of MainActivity, with the web shell setting left at its default,
 * forwards to ProductWebActivity and closes itself.
 */
package ru.ixnorix.pair

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.ixnorix.pair.product.ProductWebActivity

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun launcherOpensTheWebShellAndFinishes() {
        // setup() drives create, start and resume, so any forwarding done in those callbacks has
        // already happened when the asserts run.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(ProductWebActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(activity.isFinishing)
    }
}
