/*
 * Immutable talk screen state, starting in LOADING with no data.
 */
package ru.ixnorix.pair.app

import ru.ixnorix.pair.app.net.TalkResponse
import ru.ixnorix.pair.app.net.TalkTopic

data class TalkUi(
  val stage: TalkStage = TalkStage.LOADING,
  val offline: Boolean = false,
  val data: TalkResponse? = null,
  val topicId: String? = null,
  val chapter: Int = 0,
  val recommended: String? = null,
  val busy: Boolean = false,
  val error: String? = null,
  val notice: String? = null,
  val closed: String? = null,
  val requested: Boolean = false,
) {
  /**
   * Null when topicId is unset or missing from the loaded topics.
   */
  val topic: TalkTopic? get() = data?.topics?.firstOrNull { it.id == topicId }
  /**
   * True once chapter reaches CHAPTERS, as resume returns for a complete state.
   */
  val done: Boolean get() = chapter >= TalkRules.CHAPTERS
}
