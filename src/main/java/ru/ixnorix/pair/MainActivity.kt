/*
 * Launches ProductWebActivity in onCreate and finishes at once, so this activity shows no UI of
 * its own. With the web shell switched off (BuildConfig.PRODUCT_WEB_SHELL) it shows the
 * questionnaire flow instead.
 */
package ru.ixnorix.pair

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.Composable
import ru.ixnorix.pair.product.ProductWebActivity
import ru.ixnorix.pair.ui.theme.PairTheme

class MainActivity : ComponentActivity() {
    /**
     * The viewModels delegate is lazy, so PairViewModel.Factory builds the model only on first
     * access.
     */
    private val pairViewModel: PairViewModel by viewModels { PairViewModel.Factory() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!BuildConfig.PRODUCT_WEB_SHELL) {
            setContent { PairContent(this) }
            return
        }
        startActivity(Intent(this, ProductWebActivity::class.java))
        // Finishing removes this activity from the back stack, so Back does not return here.
        finish()
    }

    @Composable
    private fun PairContent(activity: MainActivity) {
        PairTheme {
            PairRoute(activity.pairViewModel)
        }
    }
}
