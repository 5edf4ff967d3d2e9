/*
 * The four tabs of Home (Сегодня, Вместе, Мы, Профиль) and the tab bar under them. The tabs are
 * stateless apart from their confirmation dialogs: they show what Home hands in and report taps
 * through the callbacks; Home owns the overlays and the view-model calls.
 */
package ru.ixnorix.pair.app.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.ixnorix.pair.R
import ru.ixnorix.pair.app.AppSettings
import ru.ixnorix.pair.app.DailyUi
import ru.ixnorix.pair.app.DatesUi
import ru.ixnorix.pair.app.Moment
import ru.ixnorix.pair.app.MoodRules
import ru.ixnorix.pair.app.MoodUi
import ru.ixnorix.pair.app.SeasonUi
import ru.ixnorix.pair.app.Tab
import ru.ixnorix.pair.app.TogetherRules
import ru.ixnorix.pair.app.WeekRules
import ru.ixnorix.pair.app.WeeksUi
import ru.ixnorix.pair.app.net.AccountPair
import ru.ixnorix.pair.app.net.PairState
import ru.ixnorix.pair.app.net.TogetherAccess
import ru.ixnorix.pair.ui.theme.app.ThemeMode

/**
 * Each entry pairs a Tab with its label and icon. The list order is the left-to-right order of the
 * bar, and it is the only place the four tabs are listed for HomeTabBar.
 */
private val TABS = listOf(
    Tab.TODAY to ("Сегодня" to MockIcon.TODAY), Tab.TOGETHER to ("Вместе" to MockIcon.TOGETHER),
    Tab.WE to ("Мы" to MockIcon.WE), Tab.PROFILE to ("Профиль" to MockIcon.PROFILE),
)

/** Панель вкладок внизу «Главной». */
@Composable
internal fun HomeTabBar(tab: Tab, onTab: (Tab) -> Unit) {
    // The navigation-bar inset padding keeps the labels above the system navigation area while the
    // background colour still reaches the screen edge.
    Row(Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.surfaceContainerLowest).windowInsetsPadding(WindowInsets.navigationBars)) {
        // Each tab gets weight(1f), so the four columns share the width equally. The `selected`
        // semantics tells accessibility services which tab is current.
        TABS.forEach { (t, look) ->
            Column(
                Modifier.weight(1f).clickable(role = Role.Tab) { onTab(t) }.semantics { selected = t == tab }.padding(vertical = 8.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The current tab is marked twice: the icon gets active = true and the label below
                // turns bold.
                MockIconImage(look.second, navy, size = 24.dp, active = t == tab)
                Text(look.first, color = navy, fontSize = 12.sp, fontWeight = if (t == tab) FontWeight.Bold else FontWeight.Normal)
            }
        }
    }
}

/**
 * Shared header for every tab. The title is marked as a heading for screen readers, the subtitle
 * line is left out when `sub` is null, and a round shield button on the right calls onSafety.
 */
@Composable
private fun TabHead(title: String, sub: String?, onSafety: () -> Unit) {
    // The status-bar inset keeps the title below the system bar. The end padding is only 4 dp
    // because the 48 dp button brings its own spacing.
    Row(Modifier.fillMaxWidth().windowInsetsPadding(WindowInsets.statusBars).padding(start = 20.dp, end = 4.dp, top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(title, color = navy, fontSize = 26.sp, fontWeight = FontWeight.Bold, modifier = Modifier.semantics { heading() })
            if (sub != null) Text(sub, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp)
        }
        // A 48 dp box clipped with a 24 dp radius forms a circle and a full-size touch target. The
        // content description is needed because the shield icon has no text of its own.
        Box(Modifier.size(48.dp).clip(RoundedCornerShape(24.dp)).clickable(role = Role.Button, onClick = onSafety).semantics { contentDescription = "Безопасность" }, contentAlignment = Alignment.Center) {
            ComposableSingletonsTabScreens.shieldIconError20()
        }
    }
}

/** Строка-ссылка: карточка с заголовком и подписью. */
@Composable
private fun Entry(title: String, text: String, onClick: () -> Unit) {
    // Every Entry passes destructive = false and enabled = true to CheckChoice. The sign-out and
    // delete rows in ProfileScreen rely on their inline confirmation instead of a different look.
    Box(Modifier.padding(horizontal = 16.dp, vertical = 4.dp)) { CheckChoice(title, text, destructive = false, enabled = true, onTap = onClick) }
}

@Composable
private fun Tile(title: String, art: Int, locked: Boolean, onClick: () -> Unit) {
    // mergeDescendants makes the image and title read as one button to screen readers.
    Column(Modifier.width(120.dp).clip(RoundedCornerShape(20.dp)).clickable(role = Role.Button, onClick = onClick).semantics(mergeDescendants = true) {}) {
        Box {
            // The image has a null description because the title below names the tile. A locked
            // tile gets the lockedArt colour filter plus a LockMark in its top-end corner.
            Image(painterResource(art), null, Modifier.fillMaxWidth().height(96.dp).clip(RoundedCornerShape(20.dp)), contentScale = ContentScale.Crop, colorFilter = if (locked) lockedArt else null)
            if (locked) LockMark(Modifier.align(Alignment.TopEnd).padding(6.dp))
        }
        Text(title, color = navy, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(6.dp))
    }
}

/** Вкладка «Сегодня»: вопрос дня, мысли, приглашение, тест и карта, колоды, плитки и игры. */
@Composable
internal fun TodayScreen(
    pair: PairState,
    daily: DailyUi,
    list: LazyListState,
    actions: TodayActions,
    mosaic: MosaicActions,
    shelf: List<DeckTile>,
    unlocked: Boolean,
    onSafety: () -> Unit,
    top: @Composable () -> Unit,
    bottom: @Composable () -> Unit,
) {
    // `day` is null while the question is still loading or has failed to load, and it decides
    // which form the question band takes.
    val day = daily.day
    // The partner name is reused in the header, the status line, the thoughts notice and the
    // subtitle of the «Думаю о вас» tile.
    val partner = partnerName(pair)
    // The tiles are laid out two per row in this order further down. With these 11 tiles,
    // chunked(2) gives five full rows and a last row with one tile.
    val tiles = listOf(
        MosaicItem(true, TileSection.DECK, "Для меня", "Вопросы к себе", R.drawable.cover_light, onClick = { mosaic.onDeck("for-me") }),
        MosaicItem(false, TileSection.GAME, "Кто из нас?", null, R.drawable.tile_game_wide, onClick = mosaic.onGame),
        MosaicItem(false, TileSection.QUIZ, "Квиз", "Угадайте ответы друг друга", R.drawable.tile_quiz_wide, onClick = mosaic.onQuiz),
        MosaicItem(false, TileSection.ONE_PHONE, "Один телефон", "Лёгкие вопросы по очереди", R.drawable.tile_one_phone_wide, onClick = mosaic.onOnePhone),
        MosaicItem(false, TileSection.DATE, "Идея свидания", "На эту неделю", R.drawable.tile_date_wide, onClick = { mosaic.onDateIdea("") }),
        MosaicItem(false, TileSection.PAIR_DATES, "Даты пары", "Годовщины и праздники", R.drawable.tile_pair_dates_wide, onClick = mosaic.onPairDates),
        MosaicItem(false, TileSection.MOOD, "Настроение", "Как вы сегодня", R.drawable.tile_mood_wide, onClick = mosaic.onMood),
        MosaicItem(false, TileSection.THINK, "Думаю о вас", partner, R.drawable.tile_think_wide, onClick = mosaic.onThink),
        MosaicItem(false, TileSection.INVITE, "Пара", if (pair.partnerJoined) "Вы вдвоём" else "Пригласить", R.drawable.tile_invite_wide, onClick = mosaic.onInvite),
        MosaicItem(false, TileSection.MAP, "Карта пары", null, R.drawable.tile_map_wide, onClick = mosaic.onMap),
        MosaicItem(false, TileSection.TALK, "Разговор", "По карте пары", R.drawable.tile_talk_wide, onClick = mosaic.onTalk),
    )
    // Each Triple holds a title, cover art and launch action, drawn as a Tile in this order.
    val games = listOf(
        Triple("Кто из нас?", R.drawable.cover_who, actions.onPlayWho), Triple("Кубики", R.drawable.tile_dice_tall, actions.onTenderDice),
        Triple("Крестики-нолики", R.drawable.tile_ttt_tall, actions.onTicTacToe), Triple("Виселица", R.drawable.tile_hangman, actions.onHangman),
        Triple("Шашки", R.drawable.tile_checkers, actions.onCheckers), Triple("Дурак", R.drawable.tile_durak, actions.onDurak),
        Triple("Эрудит", R.drawable.tile_erudit, actions.onErudit), Triple("Морской бой", R.drawable.tile_battleship, actions.onBattleship),
        Triple("Правда или действие", R.drawable.tile_truth, actions.onTruthOrDare), Triple("Сапёр", R.drawable.tile_mines, actions.onMines),
        Triple("Детектив", R.drawable.tile_detective, actions.onDetective),
    )
    // The list state comes from the caller, so the scroll position belongs to whoever holds it,
    // not to this composable.
    LazyColumn(Modifier.fillMaxSize(), state = list, contentPadding = PaddingValues(bottom = 16.dp)) {
        item { TabHead("Сегодня", "${pair.displayName} и $partner", onSafety) }
        // The `top` and `bottom` slots are caller-supplied content, placed right after the header
        // and at the very end of the list.
        item { top() }
        item {
            SectionBand(BandTone.LILAC) {
                // The «Открыть» action label is passed only once a day is loaded. While loading or
                // after an error the label is null, although onOpenQuestion is still handed over.
                SectionHead("Вопрос дня", if (day != null) "Открыть" else null, actions.onOpenQuestion, 16.dp)
                Column(Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    if (day == null) {
                        // Shows the error text when there is one, otherwise the loading text. The
                        // retry link appears only next to an error.
                        Text(daily.error ?: "Загружаем вопрос…", color = navy, fontSize = 15.sp)
                        if (daily.error != null) LinkButton("Повторить", actions.onRetry)
                    } else {
                        Text(day.question.text, color = navy, fontSize = 18.sp, fontWeight = FontWeight.SemiBold, lineHeight = 24.sp)
                        // A missing partner entry (day.partner == null) counts as not answered.
                        // For example, with me answered and no partner data, the line reads "Вы
                        // ответили · <partner> ещё нет".
                        Text(
                            (if (day.me.answered) "Вы ответили" else "Вы ещё не ответили") + " · " +
                                (if (day.partner?.answered == true) "$partner ответил(а)" else "$partner ещё нет"),
                            color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp,
                        )
                        // Both labels lead to the same onOpenQuestion callback; only the wording
                        // changes with the user's own answer state.
                        FilledButton(if (day.me.answered) "Посмотреть ответы" else "Ответить", actions.onOpenQuestion, Modifier.fillMaxWidth())
                    }
                }
            }
        }
        item {
            SectionBand(BandTone.ROSE) {
                SectionHead("Думаю о вас", null, {}, 16.dp)
                Column(Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // The count falls back to 0 when there is no day or no thoughts data. That
                    // hides the notice and its «Спасибо» link, while the send button below always
                    // stays.
                    val unseen = day?.thoughts?.receivedUnseen ?: 0
                    if (unseen > 0) {
                        Text("$partner думает о вас · $unseen", color = navy, fontSize = 15.sp)
                        LinkButton("Спасибо", actions.onThoughtsSeen)
                    }
                    OutlineButton("Отправить «Думаю о вас»", actions.onThink, Modifier.fillMaxWidth())
                }
            }
        }
        // The `if` wraps the item call itself, so once the partner has joined, no empty list item
        // is added.
        if (!pair.partnerJoined) item {
            SectionBand(BandTone.SKY) {
                SectionHead("Пригласите ${partnerGenitive(pair)}", null, {}, 16.dp)
                Column(Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text("Ответы, игры и карта пары откроются вдвоём.", color = navy, fontSize = 15.sp)
                    FilledButton("Пригласить", actions.onInvite, Modifier.fillMaxWidth())
                    LinkButton("У меня есть код", actions.onEnterCode)
                }
            }
        }
        item {
            SectionBand(BandTone.BUTTER) {
                val detailed = pair.detailed
                SectionHead("Карта пары", null, {}, 16.dp)
                Column(Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // The branch order matters. A null `detailed` also fails `selfSubmitted !=
                    // true`, so the test prompt wins. The purchase check runs only after the
                    // user's own test is submitted, and only then does the map open.
                    when {
                        detailed?.selfSubmitted != true -> {
                            Text("Подробный тест: ваши ответы увидите только вы, пока оба не решите поделиться.", color = navy, fontSize = 15.sp)
                            FilledButton("Пройти тест", actions.onTest, Modifier.fillMaxWidth())
                            LinkButton("Продолжить тест", actions.onContinueTest)
                        }
                        pair.partnerTestRequiresPurchase -> {
                            Text("Для Карты пары нужен разбор для двоих.", color = navy, fontSize = 15.sp)
                            FilledButton("Открыть разбор", actions.onBuyMap, Modifier.fillMaxWidth())
                            LinkButton("Попросить партнёра", actions.onAskPartner)
                        }
                        else -> {
                            FilledButton("Открыть карту", actions.onMap, Modifier.fillMaxWidth())
                            LinkButton("Оттенки", actions.onShade)
                        }
                    }
                }
            }
        }
        item {
            SectionHead("Колоды на вечер", "Все", actions.onAllDecks, 16.dp)
            LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // One item per shelf entry by index. Keys are built from each DeckTile's `key`
                // through the lambda, and every item gets the same onDeck callback and `unlocked`
                // flag.
                items(shelf.size, DeckShelfKeyAt({ it.key }, shelf), DeckShelfContentTypeAt(DeckShelfNoKey, shelf)) { i ->
                    DeckShelfItemContent(shelf[i], actions.onDeck, unlocked, Navy)
                }
            }
        }
        item {
            SectionHead("Вместе", null, {}, 16.dp)
            // Splits the mosaic into pairs, one Row per pair.
            tiles.chunked(2).forEach { row ->
                Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    row.forEach { t ->
                        Column(
                            Modifier.weight(1f).clip(RoundedCornerShape(20.dp)).background(t.section.fill).clickable(role = Role.Button, onClick = t.onClick).padding(12.dp),
                        ) {
                            MockIconImage(t.section.icon, Ink, size = 20.dp)
                            Text(t.title, color = Ink, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                            // The subtitle line is skipped for tiles built with a null sub and is
                            // cut to one line otherwise.
                            if (t.sub != null) Text(t.sub, color = Ink, fontSize = 12.sp, maxLines = 1)
                        }
                    }
                    // A lone tile in the last row sits beside a weighted spacer, so it keeps half
                    // the width instead of stretching across the row.
                    if (row.size == 1) Spacer(Modifier.weight(1f))
                }
            }
        }
        item {
            SectionHead("Игры", null, {}, 16.dp)
            LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // Game tiles are unkeyed and every one is drawn with locked = false, so the
                // `unlocked` flag only reaches the deck shelf above.
                items(games.size) { i -> Tile(games[i].first, games[i].second, false, games[i].third) }
            }
        }
        item { bottom() }
    }
}

/** Вкладка «Вместе»: доступ «Вдвоём», колоды, недели, свидания, квиз и разговор. */
@Composable
internal fun TogetherScreen(
    pair: PairState,
    access: TogetherAccess?,
    weeks: WeeksUi,
    dates: DatesUi,
    onSafety: () -> Unit,
    onPaywall: () -> Unit,
    onCatalog: () -> Unit,
    onWeek: (String) -> Unit,
    onDates: () -> Unit,
    onDateIdea: (String) -> Unit,
    onPairDates: () -> Unit,
    onQuiz: () -> Unit,
    onTalk: () -> Unit,
    onLibrary: () -> Unit,
) {
    // Computed once and used both for the «Вдвоём» entry and for deciding which weeks show their
    // progress.
    val open = TogetherRules.open(access)
    // A plain scrolling Column, not a lazy list, so every entry is composed at once.
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(bottom = 16.dp)) {
        TabHead("Вместе", "${pair.displayName} и ${partnerName(pair)}", onSafety)
        // When open, the subtitle ends with "до <day and month>". It shows the raw `until` string
        // if RuText.dayMonth returns null, and "без срока" when there is no access or no `until`.
        Entry(
            if (open) "«Вдвоём» открыт" else "«Вдвоём»",
            if (open) "Все колоды, игры и недели - ${access?.until?.let { "до " + (RuText.dayMonth(it) ?: it) } ?: "без срока"}" else "Все колоды, игры и недели для вас двоих",
            onPaywall,
        )
        Entry("Колоды", "Вопросы на вечер, игры и избранное", onCatalog)
        SectionHead("Недели вдвоём", null, {}, 16.dp)
        // Null data yields an empty list, and the weeks are reordered with TogetherTabComparator
        // before display.
        val list = weeks.data?.weeks.orEmpty().sortedWith(TogetherTabComparator())
        // Shows weeks.error when set, otherwise the loading text.
        if (list.isEmpty()) Text(weeks.error ?: "Загружаем недели…", color = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.padding(horizontal = 16.dp))
        // A week shows its progress if it is open itself, free, or the pair has «Вдвоём»;
        // otherwise it shows the subscription hint. The tap calls onWeek(w.id) in both cases.
        list.forEach { w -> Entry(w.title, if (w.open || w.access == "free" || open) WeekRules.progress(w) else "В подписке «Вдвоём»") { onWeek(w.id) } }
        SectionHead("Свидания", null, {}, 16.dp)
        // The idea-of-the-week entry appears only when dates are loaded and some idea's id equals
        // weekIdea; otherwise nothing is drawn here.
        dates.data?.let { d ->
            d.ideas.firstOrNull { it.id == d.weekIdea }?.let { idea -> Entry("Идея недели: ${idea.title}", "${idea.minutes} мин", { onDateIdea(idea.id) }) }
        }
        Entry("Идеи свиданий", "Выберите и позовите", onDates)
        Entry("Даты пары", "Годовщины, дни рождения и праздники", onPairDates)
        SectionHead("Поговорить", null, {}, 16.dp)
        Entry("Квиз", "Угадайте ответы друг друга", onQuiz)
        Entry("Разговор", "Тема по карте пары, шаг за шагом", onTalk)
        Entry("Почитать", "Статьи о паре", onLibrary)
    }
}

/** Вкладка «Мы»: с какого дня вместе, сезон, моменты, настроение и архив. */
@Composable
internal fun WeScreen(
    pair: PairState,
    since: String?,
    moments: List<Moment>,
    season: SeasonUi,
    mood: MoodUi,
    onSafety: () -> Unit,
    onArchive: () -> Unit,
    onMood: () -> Unit,
    onMap: () -> Unit,
) {
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(bottom = 16.dp)) {
        // `since` is appended as given, without formatting, and only when non-null.
        TabHead("Мы", "${pair.displayName} и ${partnerName(pair)}" + (since?.let { " · вместе в «Паре» с $it" } ?: ""), onSafety)
        // The season card is shown only when a season is present. alwaysLight = true goes with the
        // fixed Ink text colour.
        season.season?.let { s ->
            Column(Modifier.fillMaxWidth().padding(16.dp).clip(RoundedCornerShape(24.dp)).seasonBackground(seasonLook(s.icon), alwaysLight = true).padding(16.dp)) {
                Text(s.banner, color = Ink, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                // An empty bannerSub is left out rather than drawn as a blank line.
                if (s.bannerSub.isNotEmpty()) Text(s.bannerSub, color = Ink, fontSize = 14.sp)
            }
        }
        SectionHead("Моменты", null, {}, 16.dp)
        // With no moments, a hint text takes the place of the row.
        if (moments.isEmpty()) Text("Здесь появятся ваши моменты: свидания, карта пары, важные дни.", color = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.padding(horizontal = 16.dp))
        else LazyRow(contentPadding = PaddingValues(16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            val polaroid = MemoryPolaroidItemContent(moments, moments)
            // The polaroid content is looked up by index, and the lazy item scope is passed
            // through as `this`.
            itemsIndexed(moments) { i, _ -> polaroid(this, i) }
        }
        SectionHead("Настроение", "Отметить", onMood, 16.dp)
        // With no mood data, the history is treated as empty.
        val history = mood.data?.history.orEmpty()
        Text(
            if (history.isEmpty()) "Отмечайте, как вы, - здесь соберётся ваша неделя." else history.takeLast(7).joinToString(" · ") { MoodRules.of(it.state)?.label ?: it.state },
            color = navy, fontSize = 14.sp, modifier = Modifier.padding(horizontal = 16.dp),
        )
        Entry("Архив вопросов", "Ваши ответы за прошлые дни", onArchive)
        Entry("Карта пары", "Что вы узнали друг о друге", onMap)
    }
}

/** Вкладка «Профиль»: пары, имя, фото, оформление, личный режим, безопасность, выход и удаление. */
@Composable
internal fun ProfileScreen(
    pair: PairState,
    settings: AppSettings,
    personal: Boolean,
    pairs: List<AccountPair>,
    access: TogetherAccess?,
    onSafety: () -> Unit,
    onQuickExit: () -> Unit,
    onSwitchPair: (String) -> Unit,
    onRename: (String) -> Unit,
    onPhoto: () -> Unit,
    onNotifications: () -> Unit,
    onTheme: (ThemeMode) -> Unit,
    onDaysStrip: (DaysStrip) -> Unit,
    onRings: (Boolean) -> Unit,
    onPersonal: (Boolean) -> Unit,
    onPaywall: () -> Unit,
    onOffer: () -> Unit,
    onSignOut: () -> Unit,
    onDeleteAccount: () -> Unit,
    onDeletePair: () -> Unit,
) {
    // With renaming true, the «Имя» row becomes the inline editor. It is kept with plain remember,
    // so it resets when the tab leaves composition.
    var renaming by remember { mutableStateOf(false) }
    // Holds "out", "pair", "account" or null. Only one confirmation shows at a time, and tapping
    // another entry replaces it.
    var confirm by remember { mutableStateOf<String?>(null) }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(bottom = 16.dp)) {
        TabHead("Профиль", pair.displayName, onSafety)
        // A blank display name shows a prompt instead of an empty subtitle.
        if (!renaming) Entry("Имя", pair.displayName.ifBlank { "Как вас называть?" }) { renaming = true }
        else Inline(ComposableSingletonsTabScreens.nameQuestionText, "Отмена", { renaming = false }) {
            // The draft is created when the editor opens, starting from the current name, and is
            // dropped on cancel.
            var name by remember { mutableStateOf(pair.displayName) }
            OutlinedTextField(name, { name = it }, Modifier.fillMaxWidth(), label = ComposableSingletonsTabScreens.nameText, singleLine = true)
            // The editor closes before onRename runs. The name is passed exactly as typed; nothing
            // here trims it or checks that it is blank.
            FilledButton("Сохранить", { renaming = false; onRename(name) }, Modifier.fillMaxWidth())
        }
        Entry("Фото", "Его видите вы и ${partnerName(pair)}", onPhoto)
        Entry("Уведомления", "Вопрос дня, тихие часы, ответ партнёра", onNotifications)
        // The title depends on access being open, but the subtitle depends only on `until`: "До
        // <date>" when known, otherwise the generic text.
        Entry(
            if (TogetherRules.open(access)) "«Вдвоём» открыт" else "«Вдвоём»",
            access?.until?.let { "До " + (RuText.dayMonth(it) ?: it) } ?: "Все колоды, игры и недели", onPaywall,
        )
        // The pair switcher appears only with two or more pairs. The current pair is recognised by
        // pairId, and a null pairCode leaves the label as just "Пара ".
        if (pairs.size > 1) {
            SectionHead("Мои пары", null, {}, 16.dp)
            pairs.forEach { p ->
                Entry(if (p.pairId == pair.pairId) "Эта пара" else "Пара ${p.pairCode ?: ""}", if (p.members >= 2) "Вдвоём" else "Партнёр ещё не присоединился") { onSwitchPair(p.pairId) }
            }
        }
        SectionHead("Оформление", null, {}, 16.dp)
        // Choice marks the option equal to the current setting and reports the picked value; it
        // does not change the settings itself.
        Choice(listOf(ThemeMode.SYSTEM to "Как в системе", ThemeMode.DAWN to "Светлая", ThemeMode.DUSK to "Тёмная"), settings.theme, onTheme)
        Choice(listOf(DaysStrip.MILESTONES to "Дни вместе", DaysStrip.WEEK to "Неделя ответов"), settings.daysStrip, onDaysStrip)
        Toggle("Анимация колец", settings.ringsAnimated, onRings)
        SectionHead("Безопасность", null, {}, 16.dp)
        Toggle("Личный режим: совместные шаги скрыты", personal, onPersonal)
        // The quick-exit button uses the error colour with white content to stand out from the
        // plain entries.
        Button(
            onClick = onQuickExit,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp),
            colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error, contentColor = Color.White),
            content = ComposableSingletonsTabScreens.exitButtonContent,
        )
        Entry("Центр безопасности", "Помощь и вопрос о безопасности в паре", onSafety)
        SectionHead("Аккаунт", null, {}, 16.dp)
        Entry("Оферта", "Условия «Вдвоём»", onOffer)
        // These three rows only set `confirm`. The real callbacks run from the confirmation panel
        // drawn at the end of the column.
        Entry("Выйти", "Выйти из аккаунта на этом телефоне") { confirm = "out" }
        Entry("Удалить пару", "Ответы пары удалятся у вас двоих") { confirm = "pair" }
        Entry("Удалить аккаунт", "Аккаунт и все пары удалятся") { confirm = "account" }
        confirm?.let { what ->
            Inline(if (what == "out") ComposableSingletonsTabScreens.leaveAccountText else ({ Text(if (what == "pair") "Удалить пару?" else "Удалить аккаунт?") }), "Отмена", { confirm = null }) {
                if (what == "out") ComposableSingletonsTabScreens.pairSavedText() else Text("Это нельзя отменить.")
                FilledButton(if (what == "out") "Да, выйти" else "Да, удалить", {
                    // The panel is cleared first, then exactly one callback runs. Any value other
                    // than "out" or "pair" goes to onDeleteAccount.
                    confirm = null
                    when (what) { "out" -> onSignOut(); "pair" -> onDeletePair(); else -> onDeleteAccount() }
                }, Modifier.fillMaxWidth())
            }
        }
    }
}

/** Вопрос прямо в списке: заголовок, содержимое и ссылка отмены. */
@Composable
private fun Inline(title: @Composable () -> Unit, cancel: String, onCancel: () -> Unit, content: @Composable () -> Unit) {
    // Used both for the rename editor and for the sign-out and delete confirmations: the title,
    // the caller's content, and a centred cancel link, all on a raised rounded surface.
    Column(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp).clip(RoundedCornerShape(24.dp))
            .background(MaterialTheme.colorScheme.surfaceContainerHigh).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        title()
        content()
        // align is available because this runs inside the Column's scope.
        LinkButton(cancel, onCancel, Modifier.align(Alignment.CenterHorizontally))
    }
}

@Composable
private fun <T> Choice(options: List<Pair<T, String>>, value: T, onPick: (T) -> Unit) {
    // A row of chips that acts as a single-choice group. Equality with `value` decides the
    // highlighted chip.
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        options.forEach { (v, label) ->
            Text(
                label, color = if (v == value) Color.White else navy, fontSize = 14.sp,
                modifier = Modifier.clip(RoundedCornerShape(16.dp)).background(if (v == value) Navy else MaterialTheme.colorScheme.surfaceContainerHigh)
                    .clickable(role = Role.RadioButton) { onPick(v) }.semantics { selected = v == value }.padding(horizontal = 12.dp, vertical = 10.dp),
            )
        }
    }
}

@Composable
private fun Toggle(label: String, on: Boolean, onChange: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        // The label takes all the remaining width, so the switch stays at the end of the row.
        Text(label, color = navy, fontSize = 15.sp, modifier = Modifier.weight(1f))
        // The switch carries the label as its description so screen readers announce what it
        // toggles.
        Switch(on, onChange, Modifier.semantics { contentDescription = label })
    }
}

/** Лист настроения: состояние, слово, поделиться с партнёром, убрать отметку. */
@Composable
internal fun MoodSheet(ui: MoodUi, pair: PairState, onSave: (String, String, Boolean) -> Unit, onRemove: () -> Unit, onPaywall: () -> Unit, onClose: () -> Unit, onSafety: () -> Unit) {
    // `today` is null when there is no mark for today, which also hides the remove link below.
    val today = ui.data?.today
    // Keyed on `today`: when a new today object arrives, for example after a save, the local
    // choice and word are reset from it.
    var state by remember(today) { mutableStateOf(today?.state) }
    var word by remember(today) { mutableStateOf(today?.word.orEmpty()) }
    // Keyed on the whole ui.data, so any data refresh resets the toggle to the loaded share flag.
    var share by remember(ui.data) { mutableStateOf(ui.data?.share == true) }
    Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        FlowBar("Настроение", ui.notice, Lead.CLOSE, onClose, onSafety)
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Each state row is filled with its own tint. The chosen one is bold and reported as
            // selected, and a tap only changes the local state.
            MoodRules.STATES.forEach { s ->
                Text(
                    s.label, color = Ink, fontSize = 16.sp, fontWeight = if (s.key == state) FontWeight.Bold else FontWeight.Normal,
                    modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(Color(s.tint))
                        .clickable(role = Role.RadioButton) { state = s.key }.semantics { selected = s.key == state }.padding(14.dp),
                )
            }
            // Input is cut to 40 characters on every change; pasting 50 characters keeps the first
            // 40.
            OutlinedTextField(word, { word = it.take(40) }, Modifier.fillMaxWidth(), label = { Text("Одно слово") }, singleLine = true)
            Toggle("Показать ${partnerGenitive(pair).let { "для " + it }}", share) { share = it }
            // The paywall link shows only when togetherOpen is explicitly false, not when the data
            // is missing.
            if (ui.data?.togetherOpen == false) LinkButton("История настроения - в «Вдвоём»", onPaywall)
        }
        BottomStack {
            // Saving needs a chosen state and a non-busy UI. The lambda also checks that state is
            // non-null before it calls onSave.
            FilledButton("Сохранить", { state?.let { onSave(it, word, share) } }, Modifier.fillMaxWidth(), enabled = state != null && !ui.busy)
            if (today != null) LinkButton("Убрать отметку", onRemove, Modifier.align(Alignment.CenterHorizontally))
        }
    }
}
