package ru.ixnorix.pair.app

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import ru.ixnorix.pair.app.net.PairApiError
import ru.ixnorix.pair.app.net.PairAppApi
import ru.ixnorix.pair.app.net.PairOfflineError
import ru.ixnorix.pair.app.net.Season

/** Состояние сезона пары: контракт сезона и фича-флаг «Продолжить» из pair-api. */
class SeasonFlow(
    private val api: PairAppApi,
    private val scope: CoroutineScope,
    private val pairId: () -> String?,
) {

    private val _ui = MutableStateFlow(SeasonUi(SeasonRules.builtIn()))
    val ui: StateFlow<SeasonUi> = _ui.asStateFlow()

    /** Загрузить сезон и фича-флаги. Офлайн или ошибка сезона кроме 404 — состояние не меняется.
     *  При 404 сезона: встроенный сезон, если фича-флаги тоже недоступны (404 или офлайн), иначе без сезона. */
    fun load() {
        val p = pairId() ?: return
        scope.launch {
            val season: Season? = try {
                api.season(p).season
            } catch (_: PairOfflineError) {
                return@launch
            } catch (e: PairApiError) {
                if (e.status != 404) return@launch
                try {
                    api.features(p)
                    null
                } catch (e2: PairApiError) {
                    if (e2.status == 404) SeasonRules.builtIn() else null
                } catch (_: PairOfflineError) {
                    SeasonRules.builtIn()
                }
            }
            val continueOn = try {
                api.features(p).features.continueOn
            } catch (_: PairApiError) {
                false
            } catch (_: PairOfflineError) {
                // офлайн: сохраняем прежнее значение флага
                _ui.value.continueOn
            }
            _ui.value = SeasonUi(season, true, continueOn)
        }
    }

    fun reset() {
        _ui.value = SeasonUi(SeasonRules.builtIn())
    }
}
