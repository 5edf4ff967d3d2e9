/*
 * Turns a decoded couple-map response into display pieces: the ordered pair of participants, the
 * style of each person's mark, tags with a tone, wording for scores and decision positions, and
 * fallback explanation blocks for scales and life domains. Everything is computed on demand from
 * the arguments; the only state is the constant lists and the MEANINGS table. The functions build
 * on each other: people feeds markStyle, title and leadMarks; score feeds scaleFallback and
 * leadMarks; decisionText feeds domainFallback; topicIds feeds tag. Scores are read as 0..100
 * values, and fallback builders return heading-and-text pairs.
 */
package ru.ixnorix.pair.app

import kotlin.math.abs
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonPrimitive
import ru.ixnorix.pair.app.net.MapDomain
import ru.ixnorix.pair.app.net.MapResponse
import ru.ixnorix.pair.app.net.MapResult
import ru.ixnorix.pair.app.net.MapRow

object MapRules {

    val SCALE_ORDER = listOf("", "", "", "", "", "", "", "")

    val FACET_ORDER = listOf("", "", "", "")

    // Для каждой шкалы: заголовок, пояснение, пример и что попробовать.
    private val MEANINGS = mapOf(
        "" to listOf(
            "Кто чаще берёт инициативу",
            "Высокая отметка означает, что вам привычнее задавать направление; низкая - что вам комфортнее поддерживать инициативу партнёра.",
            "Например, при выборе поездки один предлагает маршрут, а другой помогает его уточнить.",
            "Выберите ближайшее общее решение и заранее назовите, кто предлагает варианты, а кто помогает выбрать.",
        ),
        "" to listOf(
            "Насколько подходит привычная роль",
            "Здесь важно, насколько ваша роль ощущается собственным выбором. Низкая отметка может отражать желание распределить участие иначе.",
            "Например, человек умеет организовывать семейные дела, но устал постоянно быть тем, кто обо всём помнит.",
            "Назовите одно дело, которое вам хочется сохранить за собой, и одно, где нужна помощь.",
        ),
        "" to listOf(
            "Отношение к инициативе партнёра",
            "Шкала показывает, насколько легко вам принимать вклад и самостоятельную позицию партнёра, в том числе когда решение расходится с вашим.",
            "Например, партнёр предлагает другой способ распределить выходные, и вам важно сначала понять его основания.",
            "На следующем обсуждении перескажите аргумент партнёра своими словами перед собственным предложением.",
        ),
        "" to listOf(
            "Что вызывает уважение",
            "Отметка показывает, насколько для вашего притяжения важны знания, умения и достижения партнёра.",
            "Например, уважение усиливается, когда вы видите, как партнёр справляется со сложной задачей или помогает другим.",
            "Приведите один конкретный поступок партнёра, который вы цените, и объясните почему.",
        ),
        "" to listOf(
            "Отношение к твёрдости",
            "Здесь отражается притягательность напора и умения настаивать на своём. Сама отметка не показывает, комфортны ли вам все проявления этой твёрдости.",
            "Например, решительность при переговорах может нравиться, а тот же тон в домашнем споре - утомлять.",
            "Разделите два примера: где твёрдость помогает вам двоим и где вам нужен более мягкий способ обсуждения.",
        ),
        "" to listOf(
            "Значение внешнего мнения",
            "Шкала показывает, насколько впечатление окружающих связано с вашим восприятием партнёра и пары.",
            "Например, замечание знакомых может повлиять на настроение, даже когда наедине вам было комфортно.",
            "Вспомните такую ситуацию и отделите собственное желание от ожиданий окружающих.",
        ),
        "" to listOf(
            "Как успехи партнёра откликаются вам",
            "Отметка показывает связь между достижениями партнёра и вашим самоощущением. Здесь нет правильной степени вовлечённости.",
            "Например, повышение партнёра может восприниматься как общий успех или как важное личное событие другого человека.",
            "Спросите, какой поддержки партнёр хочет в своём деле, и назовите комфортную для себя роль.",
        ),
        "" to listOf(
            "Возможность рассчитывать друг на друга",
            "Здесь отражается ощущение устойчивости и поддержки в последние недели. Низкая оценка предлагает уточнить, какой именно поддержки сейчас не хватает.",
            "Например, после трудного дня одному важно выговориться, а другой сразу предлагает решения.",
            "",
        ),
        "" to listOf(
            "Ощущение ценности своего вклада",
            "Шкала показывает, насколько вы замечаете заботу друг друга и чувствуете, что ваш вклад виден.",
            "Например, повседневные дела могут оставаться незаметными, пока их кто-нибудь не перестанет делать.",
            "Каждый назовите один вклад партнёра, который помог вам на этой неделе, и один свой, который хочется сделать видимым.",
        ),
        "" to listOf(
            "Возвращение к контакту после спора",
            "Результат описывает, насколько удаётся останавливаться и возвращаться к важным темам после разногласий.",
            "Например, пауза помогает остыть, но без оговорённого возвращения другой человек может воспринимать её как уход от темы.",
            "Выберите фразу для паузы и конкретное время возвращения: «Мне нужно 20 минут, давай продолжим в восемь».",
        ),
        "" to listOf(
            "Вес вашего мнения",
            "Здесь отражается ощущение, что ваши интересы действительно учитываются. Оно может отличаться от того, кто формально принимает решения.",
            "Например, один бронирует отдых, но вам двоим комфортно, если бюджет и важные условия обсуждались заранее.",
            "Перед следующим решением каждый назовите одно обязательное условие и один пункт, где готовы уступить.",
        ),
    )

    // Словесная оценка самочувствия по шкале 0..100.
    fun wellbeingWord(score: Double?): String = when {
        // Null is checked first, so a missing score never reaches the numeric thresholds; for
        // example 66.9 gives the middle wording and 33.9 gives the last one.
        score == null -> "пока нет ответа"
        score >= 67.0 -> "скорее хорошо"
        score >= 34.0 -> "где-то хорошо, где-то непросто"
        else -> "сейчас непросто"
    }

    /**
     * Accepts either a bare number or an object carrying a "score" field. Because doubleOrNull
     * parses the primitive's content, a quoted "42" also yields 42.0, while arrays and non-numeric
     * text yield null.
     */
    fun score(value: JsonElement?): Double? = when (value) {
        is JsonPrimitive -> value.doubleOrNull
        is JsonObject -> (value["score"] as? JsonPrimitive)?.doubleOrNull
        else -> null
    }

    /**
     * Only objects carry a label; if "label" holds an object or array, jsonPrimitive throws
     * instead of returning null.
     */
    fun label(value: JsonElement?): String? = (value as? JsonObject)?.get("label")?.jsonPrimitive?.content

    /**
     * Looks up the two fixed roles in participants, dropping any that are absent, and marks as
     * "me" the role equal to selfMember.
     */
    fun people(data: MapResponse): List<MapPerson> {
        val raw = listOf("", "").mapNotNull { role ->
            val participant = data.participants[role] ?: return@mapNotNull null
            MapPerson(
                role = role,
                // Пустое имя заменяем запасной подписью.
                name = participant.name.orEmpty().ifBlank { if (role == data.selfMember) "" else "" },
                gender = participant.gender,
                isMe = role == data.selfMember,
            )
        }
        // With fewer than two people there is nothing to order, so the list comes back in role
        // order.
        if (raw.size < 2) return raw
        // Одинаковый пол - по первой букве; разный или пустой - мужчина слева, женщина справа.
        return raw.sortedWith(
            if (raw[0].gender != null && raw[0].gender == raw[1].gender) {
                // Used only when both genders are known and equal; sortedWith is stable, so two
                // names starting with the same letter keep role order.
                compareBy { it.name.first().lowercaseChar() }
            } else {
                // Covers mixed, partly unknown and fully unknown genders: "male" sorts first and
                // every other value, null included, after it; with two nulls both keys are 1 and
                // role order stays.
                compareBy { if (it.gender == "male") 0 else 1 }
            }
        )
    }

    fun markStyle(person: MapPerson, people: List<MapPerson>): MarkStyle {
        // A same-gender pair needs exactly two people with equal non-null genders, matching the
        // rule used for ordering in people.
        val samePair = people.size == 2 && people[0].gender != null && people[0].gender == people[1].gender
        // When gender cannot tell the marks apart, both flags follow whether the person is someone
        // other than the viewer; otherwise the first flag is false and the second is true only for
        // "male", so in a mixed pair a male partner gets (male, false, true).
        return if (samePair || person.gender == null) {
            // Однополая пара или неизвестный пол: отметки различаются по ролям.
            MarkStyle(person.gender, !person.isMe, !person.isMe)
        } else {
            MarkStyle(person.gender, false, person.gender == "male")
        }
    }

    fun title(data: MapResponse): String {
        val names = people(data).map { RuNames.genitive(it.name, it.gender) }
        // Builds the title from genitive name forms only when both people are present; with one or
        // none it falls back to the generic map title.
        return if (names.size == 2) "" + names[0] + "" + names[1] else "Карта пары"
    }

    /**
     * The set is rebuilt on every call, so callers checking many keys repeat the work.
     */
    fun topicIds(result: MapResult): Set<String> = result.topics.map { it.id }.toSet()

    /**
     * Order matters: on a shared map, a key listed among the topics gets the caution tag even when
     * its row has a label. Otherwise the row label is used with its first letter lowercased, so
     * "Видите по-разному" becomes "видите по-разному" with the CAUTION tone.
     */
    fun tag(key: String, row: MapRow?, result: MapResult, shared: Boolean): MapTag? = when {
        shared && topicIds(result).contains(key) -> MapTag("стоит обсудить", Tone.CAUTION)
        row?.label != null -> {
            val label = row.label.replaceFirstChar { it.lowercase() }
            MapTag(label, when (label) {
                "" -> Tone.GOOD
                "видите по-разному" -> Tone.CAUTION
                else -> Tone.NEUTRAL
            })
        }
        else -> null
    }

    /**
     * Only the four known statuses produce a tag; a null or unknown status leaves the domain
     * untagged.
     */
    fun domainTag(domain: MapDomain): MapTag? = when (domain.status) {
        "not_applicable" -> MapTag("не относится", Tone.NEUTRAL)
        "discuss" -> MapTag("стоит обсудить", Tone.CAUTION)
        "review_signal" -> MapTag("договориться о пересмотре", Tone.NEUTRAL)
        "clarify" -> MapTag("стоит уточнить", Tone.CAUTION)
        else -> null
    }

    // Строка сценария. Имя берём из участника; без имени - запасная подпись.
    fun patternLabel(pattern: String?, data: MapResponse): String? {
        // Uses the participant's name when it is not blank, otherwise a fallback chosen by whether
        // the role belongs to the viewer.
        fun who(role: String): String {
            val participant = data.participants[role]
            return participant?.name?.takeIf { it.isNotBlank() }
                ?: if (role == data.selfMember) "" else ""
        }
        // A null or unrecognised pattern returns null, so the caller can omit the line.
        return when (pattern) {
            "personal_vs_shared" -> "Вы по-разному проводите границу между личным и общим"
            "a_leads" -> "Чаще решение принимает: ${who("")}"
            "b_leads" -> "Чаще решение принимает: ${who("")}"
            "both_claim_lead" -> "Каждый ощущает, что решение чаще остаётся за ним"
            "both_expect_other" -> "Каждый чаще ожидает решения от другого"
            "shared" -> "Решения принимаются вместе"
            "independent" -> "Каждый принимает свои решения"
            "unclear_boundary" -> "Распределение решений стоит уточнить"
            "not_applicable" -> "Сфера сейчас не относится к вашей паре"
            else -> null
        }
    }

    // Позиция 1..5 переводится в долю от 0 до 1.
    fun decisionPosition(value: JsonElement?): Float? = (value as? JsonPrimitive)
        ?.takeUnless { it.isString }?.content?.toIntOrNull()
        ?.takeIf { it in 1..5 }
        ?.let { it - 1 } ?.div(4f)

    /**
     * Reads the content of any primitive, so the number 3 and the string "3" give the same text;
     * this differs from decisionPosition, which rejects string primitives.
     */
    fun decisionText(value: JsonElement?): String? = when ((value as? JsonPrimitive)?.content) {
        "1" -> "обычно решение принимаете вы"
        "2" -> "решение чаще принимаете вы"
        "3" -> "вы решаете вместе"
        "4" -> "решение чаще принимает партнёр"
        "5" -> "обычно решение принимает партнёр"
        "" -> "каждый решает за себя"
        "" -> "сфера сейчас не относится к вам"
        else -> null
    }

    /**
     * Counts topics whose id belongs to the tab's key set; tabs outside the three listed count
     * zero.
     */
    fun sectionTopics(result: MapResult, tab: MapTab): Int {
        val keys = when (tab) {
            MapTab.ROLES -> result.scales.keys.toList()
            MapTab.WELLBEING -> listOf("") + result.facets.keys
            MapTab.DOMAINS -> result.domains.map { it.id }
            else -> emptyList()
        }
        if (result.topics.isEmpty()) return 0
        // keys is a list, so each lookup is linear, and a topic id appearing twice in topics is
        // counted twice.
        return result.topics.count { keys.contains(it.id) }
    }

    fun domainFallback(domain: MapDomain): List<Pair<String, String>> {
        // Неактуальная сфера получает отдельное пояснение.
        if (domain.status == "not_applicable") {
            return listOf("По вашим ответам" to "Вы отметили эту сферу как неактуальную. Она не участвует в сравнении и выборе тем.")
        }
        // Keyed by domain id; an id missing from this map falls back to a generic example in the
        // second block.
        val example = mapOf(
            "" to "крупная покупка и сумма, которую стоит обсудить заранее",
            "" to "расходы на обычную неделю",
            "" to "рабочий вечер, который меняет общие планы",
            "" to "распределение домашних дел на ближайшую неделю",
            "" to "одно правило для ребёнка",
            "" to "план ближайших выходных",
            "" to "приглашение гостей",
            "" to "визит родственников",
            "" to "выбор района или переезд",
        )
        // Each sentence starts with a space so it can be appended directly after the decision
        // sentence; an unknown satisfaction adds nothing.
        val contrast = when (domain.satisfaction) {
            "satisfied" -> " Этот порядок вас устраивает."
            "partly" -> " Этот порядок устраивает вас частично."
            "dissatisfied" -> " Вам хочется устроить это иначе."
            else -> ""
        }
        val move = when (domain.status) {
            "discuss" -> "В ответах есть желание изменений. Начните с конкретного неудобства, которое можно описать без оценки партнёра."
            "clarify" -> "Есть детали, которые стоит уточнить. Попросите привести пример того, что подходит и что хочется поменять."
            "review_signal" -> "Стоит уточнить, как каждый сможет предложить пересмотр договорённости, если она перестанет устраивать."
            else -> "Проверьте, одинаково ли вы понимаете нынешнюю договорённость."
        }
        // The preferred arrangement is optional and is appended only to the last block.
        val desired = decisionText(domain.desired)?.let { " Ваше предпочтение: $it." } ?: ""
        val decision = decisionText(domain.decision) ?: "распределение пока не определено"
        // Example: decision "2", satisfaction "partly", status "clarify" gives "По вашему ответу,
        // решение чаще принимаете вы. Этот порядок устраивает вас частично." followed by the
        // clarify advice.
        return listOf(
            "По вашим ответам" to "По вашему ответу, $decision.$contrast $move",
            "Пример для обсуждения" to "Пример темы: ${example[domain.id] ?: "одно ближайшее решение"}. Каждый может описать, как видит порядок сейчас и что для него важно.",
            "Что попробовать" to "Выберите одну договорённость на ближайшую неделю: кто начинает, что обсуждаете вместе и когда возвращаетесь к результату.$desired",
        )
    }

    fun scaleFallback(key: String, row: MapRow, shared: Boolean): List<Pair<String, String>> {
        fun line(meaning: String) = "Что заметить" to meaning
        fun practice(text: String) = "Что попробовать" to text
        // Keys with fixed wording return before the MEANINGS lookup, so their row scores are never
        // read.
        if (key == "") return listOf(
            line("Сопоставьте ожидания с тем, кто обычно берёт инициативу. Например, если каждый ждёт первого шага от другого, план может откладываться без явного несогласия."),
            practice("Для одного ближайшего дела назовите того, кто предложит первый вариант, и срок, когда вы обсудите его вместе."),
        )
        if (key == "") return listOf(
            "По вашим ответам" to "Это личные оценки самочувствия в отношениях за последние недели. Посмотрите ниже, в каких сторонах есть поддержка, а какие требуют внимания."
        )
        // A key with no meaning entry produces no blocks at all.
        val meaning = MEANINGS[key] ?: return emptyList()
        // On a shared map row.a is taken as the viewer's score and row.b as the partner's; a
        // personal map uses row.score and has no partner value.
        val my = if (shared) score(row.a) else row.score
        val partner = if (shared) score(row.b) else null
        // Without the needed scores, a single neutral block replaces the score-based text.
        if (my == null || (shared && partner == null)) {
            return listOf("По вашим ответам" to "По этой шкале сейчас недостаточно определённого результата. Вернитесь к конкретным примерам своего опыта; число здесь не заменяет ваш рассказ.")
        }
        // A shared map compares the two scores; a personal map places the single score as high at
        // 65 or more, low at 35 or less, and middle in between, so 50 reads as middle. Four keys
        // get wording about support, the rest about how strongly the trait shows.
        val result = if (shared && partner != null) {
            // The gap threshold is 30: 80 against 45 differs by 35 and counts as different, while
            // 60 against 40 differs by 20 and counts as close.
            val diff = abs(my - partner)
            if (diff >= 30) "Ваши оценки заметно различаются. У каждого может быть свой набор ситуаций, на который он опирался при ответе."
            else "Ваши оценки находятся близко. Это общая отправная точка, а значение результата зависит от того, насколько комфортно каждому из вас."
        } else when (key) {
            "", "", "", "" -> when { my >= 65 -> "По вашим ответам, здесь у вас сейчас есть опора."; my <= 35 -> "По вашим ответам, здесь вам сейчас трудно; стоит вспомнить конкретные недавние ситуации."; else -> "По вашим ответам, здесь есть и опора, и трудности: полезнее разобрать отдельные ситуации." }
            else -> when { my >= 65 -> "В ваших ответах эта сторона отношений выражена заметно."; my <= 35 -> "В ваших ответах эта сторона выражена слабо; стоит присмотреться к ситуациям, на которые вы опирались."; else -> "Ваши ответы находятся в средней области: полезнее разобрать отдельные ситуации, чем искать одну жёсткую характеристику." }
        }
        // Index 1 of a meaning is the explanation, 2 the example and 3 the practice; the title at
        // index 0 is not used here.
        return listOf("По вашим ответам" to "$result ${meaning[1]}", "Пример для обсуждения" to meaning[2], practice(meaning[3]))
    }

    /**
     * Only the first topic is considered, and only when its name is not blank. Known reason codes
     * get fixed wording; any other reason is kept trimmed unless it matches the filter pattern, in
     * which case it becomes empty. The result then has the given characters stripped from its end
     * and its first letter lowercased.
     */
    fun startTopic(result: MapResult): String? = result.topics.firstOrNull()?.takeIf { it.name.isNotBlank() }?.let { topic ->
        val reason = when (topic.reason.trim()) {
            "discuss" -> "стоит обсудить"
            "review_signal" -> "стоит договориться о пересмотре"
            "clarify" -> "стоит уточнить"
            else -> topic.reason.trim().takeIf { !Regex("").matches(it) }.orEmpty()
        }
            .trimEnd(*charArrayOf()).replaceFirstChar { it.lowercase() }
        // With no reason left, the tail is empty and the sentence contains only the topic name and
        // the closing phrase.
        val tail = if (reason.isEmpty()) "" else "" + reason + "."
        "" + topic.name + tail + " С этого удобно начать разговор."
    }

    fun firstSentence(text: String, max: Int = 120): String {
        // A sentence break counts only when the first ". " falls at index 1 through max-1; the
        // kept text includes the period.
        val period = text.indexOf(". ").takeIf { it in 1 until max }
        return period?.let { text.substring(0, it + 1) } ?: if (text.length <= max) text
        else {
            // Long text is cut at the last space at or before max, or exactly at max when no space
            // is found past index 0. For example, 200 characters with no early break and max 120
            // is cut at the last space up to position 120.
            val cut = text.lastIndexOf(' ', max).takeIf { it > 0 } ?: max
            text.substring(0, cut).trimEnd(*charArrayOf()) + ""
        }
    }

    // Доля 0..1 по шкале для каждого участника общей карты.
    fun leadMarks(data: MapResponse): List<Pair<MapPerson, Float>> {
        // Personal maps have no partner score, so they get no lead marks.
        if (!data.shared) return emptyList()
        // The person's role decides whether side a or side b of the scale is read; a missing scale
        // or a non-numeric value drops that person, and 72 becomes 0.72 with no clamping.
        return people(data).mapNotNull { person ->
            val scale = if (person.role == "") data.result.scales[""]?.a
                else data.result.scales[""]?.b
            val value = score(scale) ?: return@mapNotNull null
            person to (value / 100.0).toFloat()
        }
    }

    // Первая сфера, где порядок устраивает не полностью.
    fun mainDomain(result: MapResult): MapDomain? = result.domains.firstOrNull {
        // The scan follows list order, so an earlier "partly" domain is returned ahead of a later
        // "dissatisfied" one.
        it.satisfaction == "dissatisfied" || it.satisfaction == "partly"
    }
}
