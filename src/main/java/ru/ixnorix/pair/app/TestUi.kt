/*
 * Holds the whole state of the questionnaire screen as one immutable value, so changes are made by
 * copying it with new fields. The stage, current index, save state and draft conflict track
 * progress through the questionnaire. Screens are rebuilt from the schema and the answers each
 * time they are read, so they change as answers change.
 */
package ru.ixnorix.pair.app

import kotlinx.serialization.json.JsonElement
import ru.ixnorix.pair.app.net.DetailedQuestionnaire
import ru.ixnorix.pair.app.net.V6Schema

/**
 * The defaults describe a screen that has no questionnaire loaded, no answers and the introduction
 * stage.
 */
data class TestUi(
    val loading: Boolean = false,
    val error: String? = null,
    val questionnaire: DetailedQuestionnaire? = null,
    val stage: TestStage = TestStage.INTRO,
    val answers: Map<String, JsonElement> = emptyMap(),
    val index: Int = 0,
    val revision: Int = 0,
    val save: SaveState = SaveState.IDLE,
    val conflict: DraftConflict? = null,
    val busy: Boolean = false,
    val notice: String? = null,
    val justAnswered: Boolean = false,
    val expandDecision: Boolean = false,
    val intimacyChecked: Boolean = false,
    val submitted: Boolean = false,
) {
    val schema: V6Schema? get() = questionnaire?.schema
    /**
     * Not cached: every read calls V6Rules.screens again. It is empty until a questionnaire with a
     * schema arrives.
     */
    val screens: List<V6Screen> get() = schema?.let { V6Rules.screens(it, answers) } ?: emptyList()
    /**
     * True as soon as any answer exists, even if it is later left unchanged.
     */
    val started: Boolean get() = answers.isNotEmpty()

    // Начатая, но ещё не отправленная анкета текущей версии.
    val inProgress: Boolean
        get() = questionnaire != null &&
            !questionnaire.selfSubmitted &&
            !questionnaire.ready &&
            questionnaire.version == "pair_detailed_70_two_axes_v6" &&
            started
}
