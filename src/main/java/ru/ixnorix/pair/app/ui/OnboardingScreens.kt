/*
 * The entry screens, one per EntryStep, drawn from one EntryState and reporting taps through
 * EntryActions. The view model does the checks and moves the step; these screens only keep what
 * is being typed. state.busy disables the button that sends, and state.error (or a hint) shows as
 * a line under the fields.
 */
package ru.ixnorix.pair.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import ru.ixnorix.pair.app.EntryState
import ru.ixnorix.pair.app.EntryStep

/**
 * The `when` is exhaustive over `EntryStep`, so adding a step needs a screen here.
 */
@Composable
fun EntryFlow(state: EntryState, actions: EntryActions) {
    when (state.step) {
        EntryStep.ONBOARDING -> EntryOnboarding(actions)
        EntryStep.CHOOSE -> EntryChoose(actions)
        EntryStep.INVITE_CODE -> EntryInviteCode(state, actions)
        EntryStep.JOIN_PREVIEW -> EntryJoinPreview(state, actions)
        EntryStep.EMAIL -> EntryEmail(state, actions)
        EntryStep.CODE -> EntryCode(state, actions)
        EntryStep.CONSENT -> EntryConsent(state, actions)
        EntryStep.ABOUT -> EntryAbout(state, actions)
        // Back and "Понятно" both call `onUnderAge`. The page has no progress bar and no skip
        // link.
        EntryStep.UNDER_AGE -> OnboardingQuestion(actions.onUnderAge, null, null, actions = {
            FilledButton("Понятно", actions.onUnderAge, Modifier.fillMaxWidth())
        }, content = ComposableSingletonsOnboardingScreens.kidBadgeColumn)
        // No delete link while nothing is chosen, so «Пропустить» stays in the bar.
        EntryStep.PHOTO -> PhotoScreen(
            name = state.prefillName,
            partnerLabel = if (state.joining) state.inviterName ?: "Партнёр" else "Партнёр",
            photo = state.photo,
            progress = 2f / 3f,
            onBack = actions.onBack,
            onPhoto = actions.onPhoto,
            onNext = actions.onPhotoNext,
            onDelete = if (state.photo != null) ({ actions.onPhoto(null) }) else null,
        )
        EntryStep.GENDER -> EntryGender(state, actions)
        // Back on this page calls `onNotNow`, so leaving it counts the same as declining. Only the
        // join button is disabled while busy.
        EntryStep.SWITCH -> EntryScreen(actions.onNotNow, state, actions = {
            FilledButton("Присоединиться", actions.onSwitchGo, Modifier.fillMaxWidth(), enabled = !state.busy)
            OutlineButton("Не сейчас", actions.onNotNow, Modifier.fillMaxWidth())
        }) {
            Title("Присоединиться к новой паре?")
            Lead("У вашего аккаунта уже есть пара. ${state.inviterName ?: "Партнёр"} приглашает вас в новую.")
        }
    }
}

/** Экран шага входа: назад, содержимое, кнопки и строка ошибки или подсказки. */
@Composable
private fun EntryScreen(
    onBack: () -> Unit,
    state: EntryState,
    progress: Float? = null,
    actions: @Composable androidx.compose.foundation.layout.ColumnScope.() -> Unit,
    content: @Composable androidx.compose.foundation.layout.ColumnScope.() -> Unit,
) {
    // No skip link is passed. Below the content, only the first non-null of error, hint and social
    // error is shown.
    OnboardingQuestion(onBack, progress, null, actions) {
        content()
        Notice(state.error ?: state.hint ?: state.socialError)
    }
}

@Composable
private fun EntryOnboarding(actions: EntryActions) {
    // The page count comes from `SLIDES`, so adding a slide needs no other change.
    val pager = rememberPagerState { SLIDES.size }
    val scope = rememberCoroutineScope()
    Column(Modifier.fillMaxSize()) {
        HorizontalPager(pager, Modifier.weight(1f), pageContent = ComposableSingletonsOnboardingScreens.pagerPage)
        BottomStack {
            // Until the last slide, "Дальше" jumps to the next page without animation. The last
            // slide swaps it for the create and have-code buttons. The sign-in link shows on every
            // slide.
            if (pager.currentPage < SLIDES.size - 1) {
                FilledButton("Дальше", { scope.launch { pager.scrollToPage(pager.currentPage + 1) } }, Modifier.fillMaxWidth())
            } else {
                FilledButton("Создать пару", actions.onStart, Modifier.fillMaxWidth())
                OutlineButton("У меня есть код", actions.onHaveCode, Modifier.fillMaxWidth())
            }
            LinkButton("Уже есть аккаунт? Войти", actions.onSignIn, Modifier.align(Alignment.CenterHorizontally))
        }
    }
}

@Composable
private fun EntryChoose(actions: EntryActions) {
    // This step has no progress bar and no skip link. The safety link sits under the two choices.
    OnboardingQuestion(actions.onBack, null, null, actions = {
        FilledButton("Создать пару", actions.onChooseCreate, Modifier.fillMaxWidth())
        OutlineButton("У меня есть код", actions.onHaveCode, Modifier.fillMaxWidth())
        LinkButton("Безопасность", actions.onSafety, Modifier.align(Alignment.CenterHorizontally))
    }) {
        Title("С чего начнём?")
        Lead("Создайте пару и пригласите партнёра - или введите код, если партнёр уже прислал его.")
    }
}

@Composable
private fun EntryInviteCode(state: EntryState, actions: EntryActions) {
    // The field is seeded from `state.inviteCode` only once. Later changes to the state do not
    // overwrite what was typed. The busy state changes the button text and disables it.
    var code by rememberSaveable { mutableStateOf(state.inviteCode ?: "") }
    EntryScreen(actions.onBack, state, actions = {
        FilledButton(if (state.busy) "Проверяем…" else "Дальше", { actions.onPreview(code) }, Modifier.fillMaxWidth(), enabled = !state.busy)
    }) {
        Title("Код приглашения")
        Lead("Введите код из сообщения партнёра.")
        // Input is upper-cased as it is typed, so the sent code is always in upper case.
        Field(code, { code = it.uppercase() }, "Код пары")
    }
}

@Composable
private fun EntryJoinPreview(state: EntryState, actions: EntryActions) {
    // An invite that is no longer valid gets its own page. The early return keeps the join buttons
    // from showing.
    if (state.inviteGone) {
        EntryScreen(actions.onBack, state, actions = {
            FilledButton("Ввести другой код", actions.onHaveCode, Modifier.fillMaxWidth())
            OutlineButton("Создать свою пару", actions.onCreateOwn, Modifier.fillMaxWidth())
        }) {
            Title("Приглашение больше не действует")
            Lead("Попросите партнёра отправить новое - или создайте свою пару.")
        }
        return
    }
    EntryScreen(actions.onBack, state, actions = {
        FilledButton("Присоединиться", actions.onAcceptInvite, Modifier.fillMaxWidth(), enabled = !state.busy)
        OutlineButton("Не сейчас", actions.onNotNow, Modifier.fillMaxWidth())
        LinkButton("Безопасность", actions.onSafety, Modifier.align(Alignment.CenterHorizontally))
    }) {
        Title("${state.inviterName ?: "Партнёр"} приглашает вас в пару")
        Lead("Отвечайте на вопросы дня, играйте и планируйте свидания вдвоём. Ваши ответы партнёр увидит, только когда ответит сам.")
    }
}

@Composable
private fun EntryEmail(state: EntryState, actions: EntryActions) {
    var email by rememberSaveable { mutableStateOf(state.email) }
    // The email is seeded once from the state. Social buttons appear only when enabled, and they
    // are disabled by `socialLoading`, not by `busy`. The sign-out link shows only for a signed-in
    // account.
    EntryScreen(actions.onBack, state, actions = {
        FilledButton(if (state.busy) "Отправляем…" else "Получить код", { actions.onRequestCode(email) }, Modifier.fillMaxWidth(), enabled = !state.busy)
        if (state.yandexEnabled) OutlineButton("Войти с Яндекс ID", { actions.onSocial("yandex") }, Modifier.fillMaxWidth(), enabled = !state.socialLoading)
        if (state.vkEnabled) OutlineButton("Войти с VK ID", { actions.onSocial("vk") }, Modifier.fillMaxWidth(), enabled = !state.socialLoading)
        if (state.signedIn) LinkButton("Выйти из аккаунта", actions.onSignOut, Modifier.align(Alignment.CenterHorizontally))
    }) {
        Title("Вход по почте")
        Lead("Пришлём код из 6 цифр - пароль не нужен.")
        // Only the keyboard is set to email. No format is checked here.
        Field(email, { email = it }, "Почта", KeyboardType.Email)
        // Сайт входа через соцсеть открывается только с согласием.
        if (state.yandexEnabled || state.vkEnabled) ConsentRow(state.personalDataConsent, actions.onConsent)
    }
}

@Composable
private fun EntryCode(state: EntryState, actions: EntryActions) {
    // The code always starts empty. The resend link sends `state.email`, not what was typed
    // earlier, and it is not disabled while busy.
    var code by rememberSaveable { mutableStateOf("") }
    EntryScreen(actions.onBack, state, actions = {
        FilledButton(if (state.busy) "Проверяем…" else "Войти", { actions.onVerify(code) }, Modifier.fillMaxWidth(), enabled = !state.busy)
        LinkButton("Отправить код ещё раз", { actions.onRequestCode(state.email) }, Modifier.align(Alignment.CenterHorizontally))
    }) {
        Title("Код из письма")
        Lead("Отправили код на ${state.email}.")
        // Non-digits are dropped and the rest is cut to 6, so "12a34567" becomes "123456".
        Field(code, { code = it.filter(Char::isDigit).take(6) }, "Код", KeyboardType.Number)
    }
}

@Composable
private fun EntryConsent(state: EntryState, actions: EntryActions) {
    // The continue button is tied only to `busy`, not to the checkbox.
    EntryScreen(actions.onBack, state, actions = {
        FilledButton("Продолжить", actions.onAcceptConsent, Modifier.fillMaxWidth(), enabled = !state.busy)
    }) {
        Title("Согласие")
        Lead("Чтобы создать аккаунт, нужно согласие на обработку персональных данных и принятие условий «Пары».")
        // The extra disclosure paragraph shows only when the legal data carries its text.
        state.legal?.aiDisclosure?.text?.let { Lead(it) }
        ConsentRow(state.personalDataConsent, actions.onConsent)
    }
}

@Composable
private fun EntryAbout(state: EntryState, actions: EntryActions) {
    // `birth` is read as year, month and day from its first, second and third parts. Each field is
    // filled only when a date is known.
    var name by rememberSaveable { mutableStateOf(state.prefillName) }
    var day by rememberSaveable { mutableStateOf(state.birth?.third?.toString() ?: "") }
    var month by rememberSaveable { mutableStateOf(state.birth?.second?.toString() ?: "") }
    var year by rememberSaveable { mutableStateOf(state.birth?.first?.toString() ?: "") }
    // The progress values are 1/3 here, 2/3 on the photo step and 1 on the gender step.
    EntryScreen(actions.onBack, state, progress = 1f / 3f, actions = {
        // An unreadable number goes on as 0, and the view model answers it with its date error.
        FilledButton("Дальше", { actions.onAbout(name, year.toIntOrNull() ?: 0, month.toIntOrNull() ?: 0, day.toIntOrNull() ?: 0) }, Modifier.fillMaxWidth())
    }) {
        Title("Расскажите о себе")
        Lead("Имя увидит партнёр. Дата рождения нужна, чтобы проверить возраст: «Пара» - для тех, кому есть 18.")
        Field(name, { name = it }, "Имя")
        // The digit filtering and length limits are applied inside `DateFields`.
        DateFields(day, { day = it }, month, { month = it }, year, { year = it })
    }
}

@Composable
private fun EntryGender(state: EntryState, actions: EntryActions) {
    // With no prefilled gender, nothing is selected, and submitting sends an empty string.
    var gender by rememberSaveable { mutableStateOf(state.prefillGender) }
    // The name sent is `state.prefillName`, since this step has no name field. The button text
    // depends on whether the user is joining or creating.
    EntryScreen(actions.onBack, state, progress = 1f, actions = {
        val label = if (state.joining) "Присоединиться" else "Создать пару"
        FilledButton(if (state.busy) "Сохраняем…" else label, { actions.onProfile(state.prefillName, gender ?: "") }, Modifier.fillMaxWidth(), enabled = !state.busy)
    }) {
        Title("Ваш пол")
        Lead("Так мы правильно покажем цвета участников и обращения.")
        GlyphChoice(Glyph.FEMALE, "Женский", gender == "female") { gender = "female" }
        GlyphChoice(Glyph.MALE, "Мужской", gender == "male") { gender = "male" }
    }
}

/** Поле ввода в одну строку с подписью. */
@Composable
internal fun Field(value: String, onChange: (String) -> Unit, label: String, type: KeyboardType = KeyboardType.Text, modifier: Modifier = Modifier.fillMaxWidth()) {
    // `Field` accepts any text. Filtering, if any, is done by the caller's `onChange`.
    OutlinedTextField(value, onChange, modifier, label = { Text(label) }, singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = type))
}

/** Дата тремя полями: день, месяц, год. */
@Composable
internal fun DateFields(day: String, onDay: (String) -> Unit, month: String, onMonth: (String) -> Unit, year: String, onYear: (String) -> Unit) {
    // Day and month keep up to 2 digits and the year up to 4, so "2a05" typed as a day becomes
    // "20". The year field is weighted 1.4 and comes out wider.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Field(day, { onDay(it.filter(Char::isDigit).take(2)) }, "День", KeyboardType.Number, Modifier.weight(1f))
        Field(month, { onMonth(it.filter(Char::isDigit).take(2)) }, "Месяц", KeyboardType.Number, Modifier.weight(1f))
        Field(year, { onYear(it.filter(Char::isDigit).take(4)) }, "Год", KeyboardType.Number, Modifier.weight(1.4f))
    }
}

/** Галочка согласия на обработку персональных данных. */
@Composable
internal fun ConsentRow(checked: Boolean, onChange: (Boolean) -> Unit) {
    // The whole row is the toggle. The `Checkbox` has no handler of its own, so a tap is handled
    // once and the row acts as a single checkbox for accessibility.
    Row(
        Modifier.fillMaxWidth().toggleable(checked, role = Role.Checkbox, onValueChange = onChange),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Checkbox(checked, onCheckedChange = null)
        Text("Согласен(на) на обработку персональных данных", color = navy, fontSize = 15.sp, lineHeight = 21.sp)
    }
}

/** Вариант ответа с картинкой; выбранный обведён. */
@Composable
internal fun GlyphChoice(glyph: Glyph?, text: String, selected: Boolean, onClick: () -> Unit) {
    // A selected choice gets the container background and a navy border. Without a glyph, only the
    // text is shown.
    val shape = RoundedCornerShape(20.dp)
    Row(
        Modifier.fillMaxWidth().clip(shape)
            .background(if (selected) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceContainerLowest)
            .border(1.dp, if (selected) navy else MaterialTheme.colorScheme.outlineVariant, shape)
            .selectable(selected, role = Role.RadioButton, onClick = onClick)
            .padding(16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (glyph != null) GlyphIcon(glyph, navy, 24.dp)
        Text(text, color = navy, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
    }
}

/** Строка ошибки или подсказки под полями. */
@Composable
internal fun Notice(text: String?) {
    // Null draws nothing, so callers can pass an optional message directly.
    if (text != null) Text(text, color = MaterialTheme.colorScheme.error, fontSize = 14.sp, lineHeight = 20.sp)
}
