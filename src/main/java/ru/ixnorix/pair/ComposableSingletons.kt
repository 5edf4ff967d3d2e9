package ru.ixnorix.pair

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Holds composable lambdas for a close-session dialog: the confirm and dismiss button labels, the
 * question and a storage notice.
 */
object ComposableSingletons {
    /**
     * The RowScope receiver lets this lambda fill a Material button's content slot, and its text
     * is drawn in the theme's error colour.
     */
    val closeSessionButtonText: @Composable (RowScope.() -> Unit) = {
        Text(
            "Закрыть сессию",
            color = MaterialTheme.colorScheme.error,
        )
    }

    val stayButtonText: @Composable (RowScope.() -> Unit) = {
        Text("Остаться")
    }

    val closeSessionQuestion: @Composable (() -> Unit) = {
        Text("Закрыть текущую сессию?")
    }

    /**
     * Tells the user that access lives only in app memory, so leaving for the main screen loses
     * this session.
     */
    val sessionStorageNotice: @Composable (() -> Unit) = {
        Text(
            "Доступ хранится только в памяти приложения. Если вернуться на главную, " +
                "вернуться к этой сессии не получится; сервер удалит её по сроку хранения.",
        )
    }
}
