/*
 * Hosts the app's Compose UI and passes incoming intents to AppViewModel. The theme follows the
 * view model's settings flow, which is collected with lifecycle awareness. The root screen gets
 * callbacks to leave the app and to toggle screen security. Links reach handleLink both at first
 * creation and on later intents, and each link leads to at most one view model call.
 */
package ru.ixnorix.pair.app

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ru.ixnorix.pair.app.ui.PairBackground
import ru.ixnorix.pair.ui.theme.app.PairAppTheme

class AppActivity : ComponentActivity() {
    private val viewModel: AppViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        // Skipped on recreation, such as after rotation, so a link that was already handled is not
        // acted on again.
        if (savedInstanceState == null) handleLink(intent)
        setContent {
            val settings by viewModel.settings.collectAsStateWithLifecycle()
            PairAppTheme(themeId = settings.theme) {
                PairBackground {
                    AppRoot(
                        viewModel = viewModel,
                        onLeaveApp = ::leaveApp,
                        onSecureChanged = ::setSecure,
                    )
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later reads of intent see this one.
        setIntent(intent)
        handleLink(intent)
    }

    private fun handleLink(intent: Intent?) {
        if (intent != null) {
            val link = intent.getStringExtra("ru.ixnorix.pair.app.OPEN")
            if (link != null) {
                viewModel.requestOpen(link)
                // Removed after use so the stored intent cannot reopen the same target if it is
                // read again.
                intent.removeExtra("ru.ixnorix.pair.app.OPEN")
                return
            }
        }
        // Otherwise only view links under the app's own prefix are considered, and a payment
        // parameter takes priority over invite and sign-in handling.
        if (intent == null || intent.action != Intent.ACTION_VIEW) return
        val raw = intent.dataString ?: return
        if (!raw.startsWith("https://app.couples.example/app")) return
        val payment = Uri.parse(raw).getQueryParameter("payment")
        if (payment != null) {
            // Passes true for any payment value other than success.
            viewModel.paymentReturned(payment != "success")
            return
        }
        val code = AppViewModel.joinCodeFromLink(raw)
        // Without a join code the link goes to social sign-in first, and to email sign-in only if
        // that call returns false.
        if (code != null) viewModel.openInviteLink(code)
        else if (!viewModel.completeSocialLink(raw)) viewModel.completeEmailLink(raw)
    }

    fun leaveApp() {
        // Opens the home screen in a new task, then finishes this activity and removes its task
        // from recents.
        startActivity(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        finishAndRemoveTask()
    }

    fun setSecure(secure: Boolean) {
        // FLAG_SECURE keeps the window's content out of screenshots and the recents preview.
        if (secure) window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        else window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }
}
