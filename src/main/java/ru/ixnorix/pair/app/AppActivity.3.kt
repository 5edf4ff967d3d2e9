/*
 * SetupRoot reads the setup UI state from the model's setup component and passes SetupScreen a
 * SetupActions bundle. Most callbacks in that bundle simply forward to the setup component. The
 * share and copy callbacks do their work here instead: they open a chooser or write to the
 * clipboard, and both report analytics. Sharing also schedules an invite reminder, but only when
 * not joining.
 */
package ru.ixnorix.pair.app

import android.Manifest
import android.content.Intent
import android.os.Build
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ru.ixnorix.pair.analytics.PairAnalytics
import ru.ixnorix.pair.app.ui.SetupActions
import ru.ixnorix.pair.app.ui.SetupScreen

// Setup screen root: wires the setup flow callbacks, the share and copy actions
// and the back handling into SetupScreen.
@Composable
private fun SetupRoot(model: AppViewModel) {
    // The state is collected only while the lifecycle is at least STARTED. Each new value
    // recomposes this function, which rebuilds inviteLink and the action lambdas with the current
    // ui.
    val ui by model.setup.ui.collectAsStateWithLifecycle()
    val s = model.setup
    val context = LocalContext.current
    val clipboard = LocalClipboardManager.current
    // Launcher registration has to happen during composition. Its callback passes the
    // granted/denied boolean straight to pushAnswered.
    val notifPermissionLauncher = androidx.activity.compose.rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { s.pushAnswered(it) }
    // This catches system back so it steps the setup flow back instead of finishing the activity.
    BackHandler { s.back() }
    // The link embeds the current pair code. The share lambda captures the value from this
    // composition.
    val inviteLink = "https://app.couples.example/app/join#join=${ui.pairCode}"

    SetupScreen(
        ui = ui,
        actions = SetupActions(
            onBack = s::back,
            onNext = s::next,
            onPartnerName = s::partnerName,
            onSince = s::since,
            onStatus = s::status,
            onLiving = s::living,
            onChildren = s::children,
            onToggleWish = s::toggleWish,
            onSaveWishes = s::saveWishes,
            onShare = {
                val text = "Приглашаю в «Пару» - приложение для нас двоих: вопрос дня, игры и свидания. " +
                    "Ссылка: $inviteLink · код пары ${ui.pairCode}"
                context.startActivity(
                    Intent.createChooser(
                        Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text),
                        "Пригласить партнёра",
                    )
                )
                if (!ui.joining) Reminders.scheduleInvite(context)
                PairAnalytics.report("onb_invite_share")
            },
            onCopy = {
                clipboard.setText(AnnotatedString(ui.pairCode))
                Toast.makeText(context, "Скопировано", Toast.LENGTH_SHORT).show()
                PairAnalytics.report("onb_code_copy")
            },
            onHaveCode = model::setupHaveCode,
            onPermission = {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // From API 33, posting notifications needs a runtime grant. On older versions
                    // nothing is asked and next is called, so pushAnswered is never invoked.
                    notifPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                } else s.next()
            },
            onMailingChoice = s::chooseMailing,
            onMailingNext = s::saveMailing,
            onSource = s::source,
            onEdit = s::edit,
            onEnd = s::openConfirm,
            onCancelEnd = s::closeConfirm,
            onStartTrial = s::startTrial,
            onFinish = s::finish,
            termsUrl = model.mailingUrl(),
            privacyUrl = ui.access?.offerUrl,
        ),
    )
}
