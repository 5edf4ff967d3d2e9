/*
 * Runs a two-player detective game. It holds a fixed catalogue of cases and a state machine that
 * never changes a state in place. A case is a list of chapters, and each chapter gives two sets of
 * clues, a question, options and the index of the right option. The serializable State stores only
 * the case id, the chapter index, each seat's vote, the agreed answers and a reveal flag;
 * everything else is looked up from the catalogue by id. Calls go start, then vote until both
 * seats agree, then next, repeating per chapter, and each step returns a new State or null if
 * refused.
 */
package ru.ixnorix.pair.app.ui

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

// Детектив для пары: в каждой главе рассказ, два набора улик и вопрос с вариантами.
// Глава раскрывается, когда оба голоса совпали.
object DetectiveRules {

    // Большое дело: заголовок, вступление, развязка и вопрос к паре.
    const val CASE_TITLE = "Дело о синем конверте"
    /**
     * Joining const string literals with + still gives a compile-time constant, so const val is
     * allowed here; this text becomes the intro of the "blue" case.
     */
    const val CASE_INTRO =
        "Приморский отель «Чайка», октябрь, шторм. Завтра хозяевам отеля, Вере и Арсению, - " +
        "пятьдесят лет вместе. Главная реликвия отеля, первое письмо Арсения к Вере в синем конверте, " +
        "всегда лежит в витрине у стойки. Сегодня вечером витрина опустела."
    /**
     * Used only as the ending of the "blue" case; short cases built by short() have a null ending.
     */
    const val ENDING =
        "Утром Вера подошла к витрине. Синий конверт лежал на месте, а рядом в рамке - " +
        "второй лист, свежими чернилами: «Ты спрашивала, что будет с нами через пятьдесят лет. " +
        "Отвечаю: всё то же, только лучше». Лида успела снять, как Вера смеётся и плачет одновременно."
    /**
     * Becomes forYou of the "blue" case, the closing question to the pair; it is null for short
     * cases.
     */
    const val FOR_YOU =
        "А что бы вы написали друг другу через пятьдесят лет? Скажите по одной фразе."

    /**
     * Each chapter's answer is a zero-based index into its options; in the first chapter answer =
     * 1 selects "Когда погас свет, в 21:10". Each clues field holds two inner lists, one per
     * member of the pair, as the header comment says.
     */
    val CHAPTERS: List<Chapter> = listOf(
        Chapter(
            title = "Пропажа",
            story = "Вера не плачет, но держится за спинку кресла. «Найдите его до утра», - просит она. " +
                "Сначала нужно понять, когда письмо исчезло.",
            clues = listOf(
                listOf(
                    "Портье: «В 20:30 Вера сама показывала письмо гостям у витрины».",
                    "Из-за грозы свет в отеле погас в 21:10 и вернулся через четыре минуты.",
                    "Витрину открывают маленьким ключом. Ключ всегда висит за стойкой портье."
                ),
                listOf(
                    "Фотограф Лида снимала холл в 21:30 - на снимке витрина уже пустая.",
                    "Замок витрины цел, стекло без царапин.",
                    "Когда погас свет, портье убежал к щитку в подвале, и стойка осталась без присмотра."
                )
            ),
            question = "Когда пропало письмо?",
            options = listOf("До ужина, около 19:00", "Когда погас свет, в 21:10", "После полуночи"),
            answer = 1,
            truth = "В 20:30 письмо было на месте, в 21:30 его уже не было. Ровно между ними - " +
                "четыре минуты темноты, когда стойка с ключом осталась без присмотра. " +
                "Письмо взяли ключом, а не силой."
        ),
        Chapter(
            title = "Четверо в отеле",
            story = "В отеле в тот вечер четверо, кто мог подойти к стойке: фотограф Лида, повар Тимур, " +
                "внучка хозяев Соня и сам Арсений. У каждого своя версия вечера.",
            clues = listOf(
                listOf(
                    "На снимках Лиды с пирса стоит время 21:05-21:20: она снимала молнии над морем.",
                    "Тимур в темноте держал фонарь на кухне, с ним были двое помощников.",
                    "Портье вернулся к стойке и почувствовал сладкий запах ванили."
                ),
                listOf(
                    "Соня весь вечер пекла ванильный торт к годовщине бабушки и деда.",
                    "Вера говорит, что Арсений ушёл к себе ещё в девять: «Он рано устаёт».",
                    "На ключе от витрины остался белый след - похоже на муку."
                )
            ),
            question = "Кто взял ключ в темноте?",
            options = listOf("Фотограф Лида", "Повар Тимур", "Внучка Соня", "Арсений"),
            answer = 2,
            truth = "У Лиды и Тимура есть свидетели и снимки. Ваниль у стойки и мука на ключе " +
                "ведут на кухню, где весь вечер пекла торт Соня. Соня призналась сразу - " +
                "и попросила не говорить бабушке до утра."
        ),
        Chapter(
            title = "Зачем?",
            story = "Соня молчит и улыбается. «Вы почти всё поняли. Остался последний шаг», - " +
                "говорит она и уходит к деду.",
            clues = listOf(
                listOf(
                    "В комнате Сони - пустая рамка на два листа.",
                    "Письмо 1976 года кончается вопросом: «А что будет с нами через пятьдесят лет?»",
                    "Полгода назад Арсений сказал внучке: «Я так и не ответил на её вопрос»."
                ),
                listOf(
                    "Ночью портье слышал, как Соня стучала в дверь к деду.",
                    "Утром у Арсения на столе - перо и чернила, которых раньше не было.",
                    "Соня попросила Лиду утром снять бабушку у витрины."
                )
            ),
            question = "Зачем Соня взяла письмо?",
            options = listOf("Продать коллекционеру", "Спрятать память о старой ссоре", "Чтобы дед ответил на вопрос из письма", "Сделать копию для торта"),
            answer = 2,
            truth = "Пятьдесят лет на вопросе из письма не было ответа. Соня отнесла письмо деду, " +
                "и всю ночь Арсений писал вторую страницу - ответ."
        )
    )

    // Короткие дела из одной главы: у каждого из пары свой набор улик.
    private val SHORT: List<Case> = listOf(
        short(
            "cake", "Пропавший торт",
            "В пятницу вечером на дне рождения бабушки Зои с кухни исчез праздничный торт. " +
            "Гости были в гостиной, на кухню выходили трое.",
            "Кто унёс торт?",
            listOf("Костя - внук, 14 лет, любит сладкое", "Вера - соседка, принесла цветы", "Михаил - сын бабушки, отвечал за чай"),
            listOf("На полу у балконной двери - крошки бисквита.", "Костя весь вечер был в наушниках и не выходил из гостиной дольше чем на минуту.", "Чайник вскипел, но чай так и не подали."),
            listOf("Михаил хотел сделать бабушке сюрприз - свечи на торте должны были зажечься на балконе.", "Вера ушла раньше всех, у неё в руках была только сумочка.", "На балконе стоит столик, накрытый скатертью, под ней что-то круглое."),
            2,
            "Михаил унёс торт на балкон, чтобы зажечь свечи и вынести его как сюрприз - отсюда крошки у двери, столик под скатертью и забытый чай. Костя не уходил надолго, а Вера ушла с одной сумочкой."
        ),
        short(
            "keys", "Ключи от дачи",
            "Утром в субботу пара собралась на дачу, но ключей нет на обычном крючке. Накануне вечером дома были трое.",
            "У кого ключи?",
            listOf("Пёс Бублик - любит таскать всё блестящее", "Сестра Аня - заходила вечером за книгой", "Сосед Пётр - заносил вечером посылку"),
            listOf("Брелок у ключей - металлическая рыбка, она звенит.", "Аня написала вечером: «книгу взяла, спасибо, крючок с ключами задела локтем - вроде всё повесила обратно»."),
            listOf("Под диваном в лежанке Бублика нашли две крышки от банок и фантик.", "Пётр не проходил дальше прихожей, посылку оставил у двери.", "В кармане куртки Ани, которую она забыла в прихожей, что-то звенит."),
            1,
            "Аня задела крючок, ключи упали, и она по ошибке сунула их в карман своей куртки, оставленной в прихожей, - звон в кармане и брелок-рыбка это выдают. У Бублика только крышки и фантик, Пётр дальше двери не заходил."
        ),
        short(
            "photo", "Фото с выпускного",
            "Из рамки в коридоре пропала фотография с выпускного. Рамка цела, стекло на месте.",
            "Кто взял фото?",
            listOf("Мама - собирает альбом к юбилею", "Друг Лёша - есть на этой фотографии", "Клининг - мыли окна и протирали рамки во вторник"),
            listOf("Клининг закончил во вторник, а фото видели на месте в среду.", "Лёша давно просил копию этого снимка."),
            listOf("Мама спрашивала в чате, у кого есть старые фото «для одной идеи».", "Лёша в эти дни был в командировке и в квартиру не заходил.", "На полке у мамы лежит конверт с надписью «Юбилей - сканировать»."),
            0,
            "Мама собирает альбом к юбилею: искала старые фото, а снимок лежит в конверте «сканировать». Клининг был до того, как фото видели в последний раз, а Лёша был в командировке."
        ),
        short(
            "plant", "Кто полил кактус",
            "Кактус, который поливают раз в месяц, оказался залит водой. Дома за неделю побывали трое.",
            "Кто перестарался?",
            listOf("Дедушка - гостил три дня", "Племянница Соня, 7 лет - помогала по дому", "Робот-пылесос - катался по расписанию"),
            listOf("У Сони есть розовая лейка, она осталась на подоконнике.", "Дедушка ухаживает за своими кактусами и знает, что их почти не поливают."),
            listOf("На подоконнике высохшие капли и маленький след детской ладошки.", "Робот-пылесос не умеет ничего поливать, он только моет пол влажной тряпкой.", "Соня рассказала, что «всем цветам дала попить, чтобы не грустили»."),
            1,
            "Соня полила все цветы, включая кактус: лейка на подоконнике, след ладошки и её собственные слова. Дедушка знает правила полива кактусов, а пылесос поливать не умеет."
        ),
        short(
            "music", "Ночная музыка",
            "В два часа ночи в квартире заиграла музыка, громко. Все спали - или делали вид.",
            "Кто включил музыку?",
            listOf("Умная колонка - стоит в гостиной", "Брат Дима, 16 лет - ночевал на диване", "Кошка Муся - гуляет по ночам"),
            listOf("Музыка была из плейлиста «Утро бодрое».", "Дима спал в наушниках, они до утра были на нём."),
            listOf("У колонки сенсорная кнопка сверху, на ней следы лап.", "Будильник на колонке стоит на 7:00, а не на 2:00.", "Муся любит спать на тёплой колонке."),
            2,
            "Кошка забралась на тёплую колонку и нажала лапой сенсорную кнопку - следы лап, и включился последний плейлист. Будильник стоял на утро, а Дима спал в наушниках."
        )
    )

    /**
     * Object properties are initialized top to bottom, so SHORT and CHAPTERS must stay above this
     * line or they would be null here. Order sets lookup priority: the blue case, then
     * DetectiveStories.BIG, SHORT and DetectiveStories.SHORT; case() takes the first matching id,
     * so a repeated id later in the list can never be reached. A short case's teaser is its story
     * up to the first ". " plus a period, or the whole story plus a period if there is no such
     * break.
     */
    val CASES: List<Case> = listOf(
        Case(
            id = "blue",
            title = CASE_TITLE,
            teaser = "Отель у моря, шторм и письмо, которому пятьдесят лет.",
            minutes = 30,
            intro = CASE_INTRO,
            chapters = CHAPTERS,
            ending = ENDING,
            forYou = FOR_YOU
        )
    ) + DetectiveStories.BIG + SHORT + DetectiveStories.SHORT

    /**
     * Linear search by id; a null or unknown id gives null, since every Case id is a non-null
     * string.
     */
    fun case(id: String?): Case? = CASES.firstOrNull { it.id == id }

    // Короткое дело из одной главы; тизер - первое предложение рассказа.
    private fun short(id: String, title: String, story: String, question: String,
        suspects: List<String>, clues1: List<String>, clues2: List<String>,
        answer: Int, truth: String) = Case(
        id = id,
        title = title,
        teaser = story.substringBefore(". ") + ".",
        minutes = 10,
        intro = null,
        chapters = listOf(
            Chapter(title, story, listOf(clues1, clues2), question, suspects, answer, truth)
        ),
        ending = null,
        forYou = null
    )

    /**
     * An unknown id gives null. A known id gives a fresh State at chapter 0 with votes [-1, -1],
     * no answers and reveal off.
     */
    fun start(id: String): State? = case(id)?.let { State(case = id) }

    /**
     * minutes is 30 for the blue case and 10 for every case made by short(); intro, ending and
     * forYou are null for short cases, which always have exactly one chapter.
     */
    data class Case(
        val id: String,
        val title: String,
        val teaser: String,
        val minutes: Int,
        val intro: String?,
        val chapters: List<Chapter>,
        val ending: String?,
        val forYou: String?
    )

    /**
     * For short cases, options is the suspects list, so answer indexes a suspect; truth is the
     * explanation for the chapter.
     */
    data class Chapter(
        val title: String,
        val story: String,
        val clues: List<List<String>>,
        val question: String,
        val options: List<String>,
        val answer: Int,
        val truth: String
    )

    /**
     * A default State is the case-picking screen. votes holds one entry per seat (0 and 1), with
     * -1 meaning no vote yet. answers gains one entry per revealed chapter, so answers[i] is the
     * option the pair agreed on for chapter i.
     */
    @Serializable
    data class State(
        // null = участники ещё выбирают, какую историю разобрать.
        val case: String? = null,
        val chapter: Int = 0,
        val votes: List<Int> = listOf(-1, -1),
        val answers: List<Int> = emptyList(),
        val reveal: Boolean = false
    ) {
        /**
         * Recomputed on every access from the stored id; a null or unknown id gives an empty list.
         */
        private val chapters: List<Chapter> get() = DetectiveRules.case(case)?.chapters ?: emptyList()
        /**
         * True for a null id and also for an id missing from CASES, so a saved state whose case is
         * no longer in the catalogue goes back to picking.
         */
        val choosing: Boolean get() = DetectiveRules.case(case) == null
        /**
         * The choosing check is needed because an empty chapter list would make 0 >= 0 true.
         * Example: a three-chapter case becomes finished after the third next(), when chapter is
         * 3.
         */
        val finished: Boolean get() = !choosing && chapter >= chapters.size
        /**
         * votes[0] >= 0 stops two empty -1 votes from counting as agreement; indices 0 and 1 are
         * read directly, so votes must hold two entries.
         */
        val agreed: Boolean get() = votes[0] >= 0 && votes[0] == votes[1]

        /**
         * Compares answers with the chapters' correct indices by position. Example: answers [1, 2,
         * 0] against correct 1, 2, 2 gives 2. Entries past the last chapter count as wrong through
         * getOrNull.
         */
        fun solved(): Int = answers.withIndex().count { (i, a) -> chapters.getOrNull(i)?.answer == a }
    }

    // Возвращает новое состояние или null, если голос не принят: главы нет, ответ уже раскрыт или вариант вне списка.
    fun vote(s: State, seat: Int, option: Int): State? {
        // Gets the current chapter; this is null while choosing or once chapter has moved past the
        // last one, so votes there are refused.
        val ch = case(s.case)?.chapters?.getOrNull(s.chapter) ?: return null
        // While reveal is on, votes are frozen until next(); an option outside the chapter's
        // options is rejected.
        if (s.reveal || option !in ch.options.indices) return null
        // Works on a copy, so the given State is left unchanged; seat must be 0 or 1 or the
        // assignment throws. Before agreement a seat can change its pick by voting again.
        val votes = s.votes.toMutableList().also { it[seat] = option }
        // Applies the same test as State.agreed to the new list. Example: votes [2, -1], seat 1
        // picks 2, giving [2, 2] and agreement.
        val agreed = votes[0] >= 0 && votes[0] == votes[1]
        // On agreement the option is appended and reveal is turned on. Votes are left in place so
        // both seats see the shared pick. Because reveal blocks further votes, each chapter adds
        // at most one answer.
        return s.copy(votes = votes, answers = if (agreed) (s.answers + option) else s.answers, reveal = agreed)
    }

    /**
     * Refused unless the chapter has been revealed. It moves one chapter on, clears both votes and
     * keeps answers; after the last chapter, chapter equals chapters.size and finished becomes
     * true.
     */
    fun next(s: State): State? = if (!s.reveal) null else s.copy(chapter = s.chapter + 1, votes = listOf(-1, -1), reveal = false)

    /**
     * Unknown keys in stored JSON are skipped, and missing fields take the State defaults when
     * decoded.
     */
    private val json = Json { ignoreUnknownKeys = true }
    /**
     * Only the constructor properties are written; the computed getters have no backing fields. By
     * the library default, properties equal to their default values are left out.
     */
    fun toJson(s: State): JsonElement = json.encodeToJsonElement(State.serializer(), s)
    /**
     * Null input or any decoding failure gives null instead of an exception, which the caller can
     * treat the same as no saved game.
     */
    fun fromJson(e: JsonElement?): State? = e?.let { runCatching { json.decodeFromJsonElement(State.serializer(), it) }.getOrNull() }
}
