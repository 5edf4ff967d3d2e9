/*
 * Keeps the map tab's UI state in one MutableStateFlow and exposes it read-only through ui. load
 * fetches the pair map, and for a locked or visual-only map also a level-2 catalog offer. It
 * merges both into state and turns API errors into user-facing text. The word-sharing and resume
 * actions call the API, record any failure text, then reload. Every network action needs pairId()
 * to return non-null; otherwise it does nothing.
 */
package ru.ixnorix.pair.app

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ru.ixnorix.pair.app.net.CatalogProduct
import ru.ixnorix.pair.app.net.MapResponse
import ru.ixnorix.pair.app.net.PairApiError
import ru.ixnorix.pair.app.net.PairAppApi
import ru.ixnorix.pair.app.net.PairOfflineError

/**
 * Состояние вкладки «Карта пары» и перевод ошибок API в понятные тексты.
 */
class MapFlow(
  private val api: PairAppApi,
  private val scope: CoroutineScope,
  private val pairId: () -> String?,
  private val onLoaded: (MapResponse) -> Unit = {},
) {
  private val _ui = MutableStateFlow(MapUi())
  val ui: StateFlow<MapUi> = _ui.asStateFlow()

  fun load(quiet: Boolean = false) {
    val id = pairId() ?: return
    if (!quiet) _ui.update { it.copy(loading = true, error = null) }
    scope.launch {
      try {
        // A quiet load also asks for the visual variant through the visual flag.
        val map = api.map(id, background = quiet)
        var offer: CatalogProduct? = null
        // Для закрытой карты подтягиваем из каталога предложение уровня 2.
        if (map.pairMapLocked || map.visualOnly) {
          // A catalog failure becomes null, so the map still shows and the earlier offer is kept.
          offer = runCatching { api.catalog().products.firstOrNull { it.level == 2 } }.getOrNull()
        }
        // The own view stays on only while the reloaded map is still shared; otherwise it falls
        // back to false.
        _ui.update {
          it.copy(
            loading = false,
            error = null,
            data = map,
            ownView = it.ownView && map.shared,
            offer = offer ?: it.offer,
          )
        }
        onLoaded(map)
      } catch (e: PairApiError) {
        _ui.update {
          // Quiet reloads never show an error. Statuses 409, 402 and 503 get their own texts, and
          // any other status gets a generic one. Loaded data is left in place.
          it.copy(
            loading = false,
            error = if (quiet) null else when (e.status) {
              409 -> "Карта откроется после вашего теста."
              402 -> "Карта откроется после оплаты разбора для двоих. С подпиской «Вдвоём» она уже входит."
              503 -> "Карта пары готовится. Ваши ответы сохранены - откройте её чуть позже."
              else -> "Карта не загрузилась. Попробуйте ещё раз."
            },
          )
        }
      } catch (e: PairOfflineError) {
        _ui.update { it.copy(loading = false, error = if (quiet) null else "Нет соединения. Проверьте интернет и попробуйте ещё раз.") }
      }
    }
  }

  fun setTab(tab: MapTab) = _ui.update { it.copy(tab = tab, domain = null) }
  fun toggleNumbers() = _ui.update { it.copy(numbers = !it.numbers) }
  fun toggle(key: String) = _ui.update {
    // The key is removed if present and added if absent, so a section's expansion flips: expanded
    // {a} with key a becomes {}.
    val next = if (key in it.expanded) it.expanded - key else it.expanded + key
    it.copy(expanded = next)
  }
  fun showOwn(own: Boolean) = _ui.update { it.copy(tab = MapTab.MAIN, ownView = own, domain = null) }
  fun openDomain(id: String?) = _ui.update { it.copy(domain = id) }

  /** Переключает согласие показывать слова и тихо перезагружает карту. */
  fun toggleWords() {
    val id = pairId() ?: return
    // Without loaded word-sharing info there is no consent to flip.
    val current = _ui.value.data?.wordSharing ?: return
    val next = !current.selfConsented
    _ui.update { it.copy(busy = true) }
    scope.launch {
      runCatching { api.wordSharing(id, next) }.onFailure {
        _ui.update { s -> s.copy(notice = "Не удалось сохранить выбор. Попробуйте ещё раз.") }
      }
      // busy is cleared after success or failure, and the quiet reload then picks up the
      // saved consent.
      _ui.update { it.copy(busy = false) }
      load(quiet = true)
    }
  }

  /** Снимает паузу совместного доступа и перезагружает карту. */
  fun resumeSharing() {
    val id = pairId() ?: return
    scope.launch {
      runCatching { api.sharingPause(id, false) }.onFailure {
        _ui.update { s -> s.copy(notice = "Не удалось вернуть совместные шаги. Попробуйте ещё раз.") }
      }
      // This is a full load, so the spinner shows and errors get text.
      load()
    }
  }

  // Clearing notice lets a notice appear once.
  fun noticeShown() = _ui.update { it.copy(notice = null) }

  fun reset() {
    // Replaces the whole state with defaults, dropping loaded data, the offer and any errors.
    _ui.value = MapUi()
  }
}
