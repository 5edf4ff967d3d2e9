/*
 * Turns a talk topic and server progress into the five-chapter script: chapter texts, a
 * per-chapter example with fallbacks, the chapter to resume at, and a checked topic selection.
 */
package ru.ixnorix.pair.app

import ru.ixnorix.pair.app.net.TalkResponse
import ru.ixnorix.pair.app.net.TalkTopic

object TalkRules {
  const val CHAPTERS = 5
  val TITLES = listOf(
    "Выберите один случай",
    "Расскажите по очереди",
    "Проверьте, что услышали друг друга",
    "Выберите небольшой шаг",
    "Договоритесь, как поймёте результат",
  )
  val SHORT = listOf("один случай", "рассказать по очереди", "услышали ли друг друга", "небольшой шаг", "как поймём результат")

  /**
   * Puts the opening first, then the steps, capped at five: an opening plus two steps gives three
   * chapters, and any steps past five are dropped.
   */
  fun chapters(topic: TalkTopic): List<String> = (listOf(topic.opening) + topic.steps).take(CHAPTERS)

  // Returns null when the example would just repeat the chapter text.
  fun example(topic: TalkTopic, chapter: Int): String? {
    val own = topic.stepExamples.getOrNull(chapter)?.trim()?.takeIf { it.isNotEmpty() }
    val fromTopic = topic.interpretation?.takeIf { it.chain.isNotEmpty() }?.let {
      when (chapter) { 0 -> it.example; 3 -> it.action; 4 -> it.observation; else -> null }
    }
    // The order is the topic's non-blank step example, then interpretation fields for chapters 0,
    // 3 and 4 when its chain is non-empty, then EXAMPLES, then a generic prompt.
    val text = own ?: fromTopic ?: EXAMPLES.getOrNull(chapter) ?: "Приведите один пример из своей жизни и уточните, одинаково ли вы его поняли."
    return text.takeIf { it != chapters(topic).getOrNull(chapter) }
  }

  /**
   * A "complete" state yields CHAPTERS, which TalkUi.done reads as finished; any other position is
   * clamped, so 7 gives 4.
   */
  fun resume(data: TalkResponse): Int = if (data.memberProgress.state == "complete") CHAPTERS else data.memberProgress.position.coerceIn(0, CHAPTERS - 1)
  /**
   * Drops a stored id that matches no listed topic.
   */
  fun selected(data: TalkResponse): String? = data.selectedTopicId?.takeIf { id -> data.topics.any { it.id == id } }
  private val EXAMPLES = listOf("Например: «В субботу мы по-разному поняли план дня. Для меня было важно заранее знать, когда мы будем вместе».", "Говорящий: «Я вижу эту ситуацию так… Мне было важно…». Слушающий пока уточняет, затем вы меняетесь ролями.", "«Я правильно понимаю: тебе хотелось …, потому что …?» Партнёр может поправить формулировку.", "«На этой неделе попробуем … . Первый шаг сделает … до …» Выберите действие, которое каждый считает выполнимым.", "«Вернёмся к этому в … . Поймём, что стало удобнее, если …» Смотрите на конкретный эпизод, а не на оценку характера.")
}
