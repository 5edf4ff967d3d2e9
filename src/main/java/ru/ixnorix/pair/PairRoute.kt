/*
 * Joins PairViewModel to the screen: draws PairApp from its state with its callbacks, carries out
 * its one-off events (share chooser, save-as for the export, messages), asks it first about system
 * back and then offers the close-session dialog, and tells it when the app is in the foreground.
 */
package ru.ixnorix.pair

import android.content.Intent
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.LifecycleStartEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ru.ixnorix.pair.ui.app.PairApp
import ru.ixnorix.pair.ui.model.HomeUiState

@Composable
fun PairRoute(viewModel: PairViewModel) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    val context = LocalContext.current
    var exportContent by rememberSaveable { mutableStateOf<String?>(null) }
    var closeDialogVisible by rememberSaveable { mutableStateOf(false) }
    val saveExport = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/json")) { uri ->
        val content = exportContent
        exportContent = null
        if (uri != null && content != null) {
            context.contentResolver.openOutputStream(uri)?.use { it.write(content.toByteArray()) }
        }
    }

    // An export is taken from the model, so one that no collector saw is still saved once.
    fun save(export: PairUiEvent.SaveExport) {
        exportContent = export.content
        saveExport.launch(export.fileName)
    }
    LaunchedEffect(viewModel) {
        viewModel.takePendingExport()?.let(::save)
        viewModel.events.collect { event ->
            when (event) {
                is PairUiEvent.ShareInvite -> context.startActivity(
                    Intent.createChooser(
                        Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, event.text),
                        null,
                    ),
                )
                is PairUiEvent.SaveExport -> viewModel.takePendingExport()?.let(::save)
                is PairUiEvent.Message -> Toast.makeText(context, event.text, Toast.LENGTH_LONG).show()
            }
        }
    }
    LifecycleStartEffect(viewModel) {
        viewModel.onForegroundChanged(true)
        onStopOrDispose { viewModel.onForegroundChanged(false) }
    }
    // On Home, back leaves the app as usual.
    BackHandler(enabled = state.screen !is HomeUiState) {
        if (viewModel.handleSystemBack()) closeDialogVisible = true
    }

    PairApp(state, viewModel.callbacks)

    if (closeDialogVisible) {
        AlertDialog(
            onDismissRequest = { closeDialogVisible = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        closeDialogVisible = false
                        viewModel.abandonCurrentSession()
                    },
                    content = ComposableSingletons.closeSessionButtonText,
                )
            },
            dismissButton = {
                TextButton(onClick = { closeDialogVisible = false }, content = ComposableSingletons.stayButtonText)
            },
            title = ComposableSingletons.closeSessionQuestion,
            text = ComposableSingletons.sessionStorageNotice,
        )
    }
}
