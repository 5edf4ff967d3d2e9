/*
 * Holds the state of the whole pair flow: choosing a journey, phone sign-in with legal acceptance,
 * session setup, the Likert quiz, the domain map, and the report with partner polling and data
 * actions. UI input arrives through the `callbacks` bundle and the public methods. Each handler
 * replaces the single screen held in `state`, and one-off messages, shares and exports go out
 * through `events`. Network work for a step runs through `launchOperation`, which keeps only one
 * operation alive at a time, and results are dropped when `flowGeneration` has moved on since the
 * operation began. `resetLocalFlow` is the one place that bumps that generation and clears every
 * piece of per-flow state, so every route back to Home passes through it.
 */
package ru.ixnorix.pair

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import ru.ixnorix.pair.analytics.PairAnalytics
import ru.ixnorix.pair.data.AuthRepository
import ru.ixnorix.pair.data.DefaultAuthRepository
import ru.ixnorix.pair.data.DefaultPairRepository
import ru.ixnorix.pair.data.PairRepository
import ru.ixnorix.pair.data.model.AuthConfig
import ru.ixnorix.pair.data.model.DomainAnswer
import ru.ixnorix.pair.data.model.PhoneChallenge
import ru.ixnorix.pair.data.model.Questionnaire
import ru.ixnorix.pair.data.model.QuestionnaireSubmission
import ru.ixnorix.pair.data.model.ReportState
import ru.ixnorix.pair.data.model.StartSessionInput
import ru.ixnorix.pair.data.model.WaitingPartnerState
import ru.ixnorix.pair.data.remote.PairApiClient
import ru.ixnorix.pair.data.remote.PairApiException
import ru.ixnorix.pair.session.InMemoryAuthVault
import ru.ixnorix.pair.session.InMemorySessionVault
import ru.ixnorix.pair.session.NoActiveSessionException
import ru.ixnorix.pair.ui.model.AuthCallbacks
import ru.ixnorix.pair.ui.model.AuthStep
import ru.ixnorix.pair.ui.model.AuthUiState
import ru.ixnorix.pair.ui.model.ChoiceOptionUi
import ru.ixnorix.pair.ui.model.DataActionsUiState
import ru.ixnorix.pair.ui.model.DomainDecisionUi
import ru.ixnorix.pair.ui.model.DomainMapCallbacks
import ru.ixnorix.pair.ui.model.DomainMapUiState
import ru.ixnorix.pair.ui.model.ErrorCallbacks
import ru.ixnorix.pair.ui.model.ErrorUiState
import ru.ixnorix.pair.ui.model.HomeCallbacks
import ru.ixnorix.pair.ui.model.HomeUiState
import ru.ixnorix.pair.ui.model.IndividualReportUiState
import ru.ixnorix.pair.ui.model.InviteCallbacks
import ru.ixnorix.pair.ui.model.InviteUiState
import ru.ixnorix.pair.ui.model.LikertQuestionUi
import ru.ixnorix.pair.ui.model.LoadingUiState
import ru.ixnorix.pair.ui.model.PairAppCallbacks
import ru.ixnorix.pair.ui.model.PairAppUiState
import ru.ixnorix.pair.ui.model.PairJourney
import ru.ixnorix.pair.ui.model.QuizCallbacks
import ru.ixnorix.pair.ui.model.QuizUiState
import ru.ixnorix.pair.ui.model.ReportCallbacks
import ru.ixnorix.pair.ui.model.ReportCardEmphasis
import ru.ixnorix.pair.ui.model.ReportCardUi
import ru.ixnorix.pair.ui.model.ReportMetricUi
import ru.ixnorix.pair.ui.model.ReportSectionUi
import ru.ixnorix.pair.ui.model.RuntimeProgressUi
import ru.ixnorix.pair.ui.model.SetupCallbacks
import ru.ixnorix.pair.ui.model.SetupUiState
import ru.ixnorix.pair.ui.model.StatusCallbacks
import java.util.Locale
import kotlin.math.roundToInt
import kotlin.random.Random
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceAtMost
import kotlin.text.Regex
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import ru.ixnorix.pair.data.ActiveSessionExistsException
import ru.ixnorix.pair.data.model.ExportPayload
import ru.ixnorix.pair.data.model.StartMode

/**
 * The default arguments build one `apiClient` and one `authVault` and share them between the auth
 * repository and the pair repository, so both see the same sign-in state. `onCleared` closes that
 * shared client.
 */
class PairViewModel(
    private val apiClient: PairApiClient = PairApiClient(),
    private val authVault: InMemoryAuthVault = InMemoryAuthVault(),
    private val authRepository: AuthRepository = DefaultAuthRepository(apiClient, authVault),
    private val repository: PairRepository = DefaultPairRepository(
        api = apiClient,
        vault = InMemorySessionVault(),
        authVault = authVault,
    ),
) : ViewModel() {

    /**
     * Only one screen is held at a time. Every transition replaces the whole `PairAppUiState`
     * rather than merging into it, so fields of the previous screen do not carry over unless a
     * handler copies them.
     */
    private val mutableState = MutableStateFlow<PairAppUiState>(PairAppUiState())
    val state: StateFlow<PairAppUiState> = mutableState.asStateFlow()

    /**
     * There is no replay, so events emitted while nothing collects are lost. `tryEmit` succeeds
     * only while the four-slot extra buffer has room for current collectors.
     */
    private val mutableEvents = MutableSharedFlow<PairUiEvent>(extraBufferCapacity = 4)
    val events: SharedFlow<PairUiEvent> = mutableEvents.asSharedFlow()

    /**
     * The positional arguments must follow the parameter order of each callbacks class. The
     * delete-confirm show and hide lambdas only toggle a flag on the report screen and do no
     * network work.
     */
    val callbacks = PairAppCallbacks(
        HomeCallbacks(
            { beginJourney(PairJourney.Solo) },
            { beginJourney(PairJourney.CreatePair) },
            ::changePairCode,
            ::joinPair,
        ),
        AuthCallbacks(
            ::changeAuthPhone,
            ::changeAuthCode,
            ::changeAgeAndTermsAcceptance,
            ::changeAuthProcessingAcceptance,
            ::continueAuthentication,
            ::resendPhoneCode,
            ::leaveAuthentication,
        ),
        SetupCallbacks(
            ::changeName,
            ::changeProcessingConsent,
            ::changeSensitiveConsent,
            ::changeAnalyticsConsent,
            ::startSession,
            ::leaveSetup,
        ),
        InviteCallbacks(
            ::shareInvite,
            { showQuiz(0) },
        ),
        QuizCallbacks(
            ::selectScore,
            ::continueQuiz,
            ::previousQuestion,
        ),
        DomainMapCallbacks(
            ::selectDistribution,
            ::selectImportance,
            ::submitQuestionnaire,
            ::returnToLastQuestion,
        ),
        StatusCallbacks(
            ::refreshReport,
            ::resetToHome,
            ::resetToHome,
        ),
        ReportCallbacks(
            ::exportSession,
            { updateDataActions { it.copy(showDeleteConfirmation = true) } },
            { updateDataActions { it.copy(showDeleteConfirmation = false) } },
            ::deleteSession,
            ::restart,
        ),
        ErrorCallbacks(
            ::retryLastAction,
            ::resetToHome,
        ),
    )

    /**
     * This is the single in-flight step operation. `launchOperation` cancels it before starting
     * another, and `resetLocalFlow` cancels it as well.
     */
    private var operationJob: Job? = null
    /**
     * Partner polling runs separately from `operationJob`, so starting an ordinary operation does
     * not stop it. `refreshReport`, a Ready report, going to the background and `resetLocalFlow`
     * all cancel it explicitly.
     */
    private var pollingJob: Job? = null
    /**
     * This only ever increases, in `resetLocalFlow`. An operation records it at launch, and
     * `isCurrent` rejects results that arrive after the user went back to Home.
     */
    private var flowGeneration = 0L
    private var journey: PairJourney? = null
    /**
     * This is set only for the JoinPair journey, from the Home screen's code. It is passed into
     * `SetupUiState` and cleared on reset.
     */
    private var pendingPairCode: String? = null
    private var authConfig: AuthConfig? = null
    private var phoneChallenge: PhoneChallenge? = null
    /**
     * `showError` sets this and `retryLastAction` invokes it. `stopPollingForLostSession` sets it
     * to return Home, so the error screen's action leads there.
     */
    private var lastRetry: (() -> Unit)? = null
    /**
     * The last export is kept until `takePendingExport` hands it over, because an emission on
     * `events` is lost when nothing is collecting at that moment.
     */
    private var pendingExport: PairUiEvent.SaveExport? = null

    private var questionnaire: Questionnaire? = null
    /**
     * Scores are keyed by Likert question id and hold 1..7. The key set counts toward progress and
     * is compared against the questionnaire in `submitQuestionnaire`.
     */
    private val answers = linkedMapOf<String, Int>()
    /**
     * Per-domain choices are keyed by domain id. Distributions hold 1..5 and importances hold
     * 1..3, and a domain counts as done only when it appears in both maps.
     */
    private val domainDistributions = linkedMapOf<String, Int>()
    private val domainImportances = linkedMapOf<String, Int>()
    private var questionIndex = 0
    /**
     * This makes the CreatePair invite screen appear only once per flow. A later
     * `retryQuestionnaire` goes straight to the quiz.
     */
    private var inviteWasShown = false
    /**
     * This is true only while the last report was Waiting with a partner who can still answer.
     * Both `restartPolling` and its loop condition read it.
     */
    private var waitingForPartner = false
    /**
     * This holds the server's poll interval after clamping to 5..60 seconds. It starts at 15
     * seconds and is reset to that when a Ready report arrives.
     */
    private var waitingPollIntervalMs = DEFAULT_POLL_INTERVAL_MS
    /**
     * This is the waiting-card text for the current partner state. `updateWaitingError` puts it
     * back in front of any error so the status stays visible.
     */
    private var waitingStatusMessage: String? = null
    private var foreground = true
    /**
     * This sends `report_viewed` for a Ready report once per flow, even though polling and
     * refreshes render the report again. `resetLocalFlow` clears it.
     */
    private var reportReadyTracked = false

    /** Report polling runs only while the app is in the foreground. */
    fun onForegroundChanged(isForeground: Boolean) {
        // Going to the foreground calls `restartPolling`, which starts a loop only if a partner is
        // still awaited. Going to the background just cancels the loop, and the loop's condition
        // also checks `foreground`.
        foreground = isForeground
        if (isForeground) {
            restartPolling()
        } else {
            pollingJob?.cancel()
        }
    }

    /**
     * Handles back inside the flow. Returns true when a session is active and the
     * caller has to decide whether to leave it; otherwise back is handled here.
     */
    fun handleSystemBack(): Boolean {
        // A false return means back was handled here or ignored. Screens that are submitting
        // ignore back so an in-flight step is not left dangling.
        when (val screen = state.value.screen) {
            is HomeUiState -> return false
            is AuthUiState -> {
                if (!screen.isSubmitting) leaveAuthentication()
                return false
            }
            is SetupUiState -> {
                if (!screen.isSubmitting) resetToHome()
                return false
            }
            is QuizUiState -> {
                // Back steps through questions first. Only on the first question does it defer to
                // the caller, and then only if a session exists.
                if (questionIndex > 0) {
                    previousQuestion()
                    return false
                }
                // With no session on the first question this returns false without navigating, so
                // the caller keeps the quiz screen.
                return repository.currentSession() != null
            }
            is DomainMapUiState -> {
                if (!screen.isSubmitting) returnToLastQuestion()
                return false
            }
            else -> {
                // Report, invite, loading and error screens defer to the caller when a session
                // exists and otherwise go Home.
                if (repository.currentSession() != null) return true
                resetToHome()
                return false
            }
        }
    }

    /** Drops the local session; the server removes it when its retention period ends. */
    fun abandonCurrentSession() {
        // `resetToHome` clears the local session along with all flow state. The message then tells
        // the user that server-side removal waits for the retention period.
        resetToHome()
        mutableEvents.tryEmit(
            PairUiEvent.Message("Доступ к сессии закрыт; сервер удалит её по сроку хранения"),
        )
    }

    /** Hands the pending export to the caller once and clears it. */
    fun takePendingExport(): PairUiEvent.SaveExport? {
        // Reading and clearing together means a second call returns null until the next export
        // completes.
        val export = pendingExport
        pendingExport = null
        return export
    }

    private fun beginJourney(selectedJourney: PairJourney) {
        // The pair code is read only when the Home screen is showing. Retries and re-entries from
        // other screens skip the `let` and keep the previous `pendingPairCode`.
        journey = selectedJourney
        (state.value.screen as? HomeUiState)?.let { home ->
            pendingPairCode = home.pairCode.takeIf { selectedJourney == PairJourney.JoinPair }
        }
        mutableState.value = PairAppUiState(
            LoadingUiState(
                title = "Проверяем способ входа",
                message = "Загружаем актуальные правила и настройки Pair.",
            ),
        )
        // Every path below either shows a screen or returns early after `isCurrent` fails. A reset
        // during `config()` or `me()` therefore leaves Home untouched.
        launchOperation { generationAtStart ->
            try {
                val config = authRepository.config()
                // The config is stored only after the generation check, so a stale response cannot
                // overwrite the config of a newer flow.
                if (!isCurrent(generationAtStart)) return@launchOperation
                authConfig = config

                // Without a server-side auth requirement the flow goes straight to setup.
                if (!config.authRequired) {
                    openSetup(selectedJourney)
                    return@launchOperation
                }
                // This throws `AuthConfigurationException` when the server is not ready. The catch
                // below turns that into the error screen with a retry that runs `beginJourney`
                // again.
                ensureAuthCanStart(config)

                // With no stored auth session the user starts at the phone step. Otherwise the
                // server is asked whether the existing session is still valid and what it has
                // accepted.
                if (authRepository.currentSession() == null) {
                    showPhoneAuth(config)
                    return@launchOperation
                }
                // An expired session is not an error here. It sends the user back to the phone
                // step with an explanatory message instead of to the error screen.
                val status = try {
                    authRepository.me()
                } catch (error: PairApiException.Unauthorized) {
                    if (!isCurrent(generationAtStart)) return@launchOperation
                    showPhoneAuth(
                        config,
                        "Срок предыдущего входа закончился. Получите новый код.",
                    )
                    return@launchOperation
                }
                if (!isCurrent(generationAtStart)) return@launchOperation
                // Setup opens only when both documents are already accepted. Otherwise the legal
                // step starts with the server's current checkbox values pre-filled.
                if (status.termsAccepted && status.processingAccepted) {
                    openSetup(selectedJourney)
                } else {
                    showLegalAuth(
                        config = config,
                        ageAndTermsAccepted = status.termsAccepted,
                        processingAccepted = status.processingAccepted,
                    )
                }
            } catch (error: Exception) {
                error.rethrowIfCancellation()
                // The failure is tracked under stage `config`. Retrying repeats the whole journey
                // start with the same journey.
                if (!isCurrent(generationAtStart)) return@launchOperation
                trackAuthFailure("config", error)
                showError(
                    title = "Не удалось проверить вход",
                    error = error,
                ) { beginJourney(selectedJourney) }
            }
        }
    }

    /**
     * The checks run in order: auth is enabled and the documents are ready, both document versions
     * are present, and phone sign-in is enabled. The first failure throws with its own message.
     */
    private fun ensureAuthCanStart(config: AuthConfig) {
        if (!config.enabled || !config.legalDocumentsReady) {
            throw AuthConfigurationException(
                "Вход временно недоступен: актуальные условия ещё не опубликованы.",
            )
        }
        if (config.terms == null || config.processing == null) {
            throw AuthConfigurationException(
                "Pair не получил версии обязательных документов. Попробуйте позже.",
            )
        }
        if (!config.providers.phoneEnabled) {
            throw AuthConfigurationException(
                "Безопасный вход по телефону временно недоступен. Попробуйте позже.",
            )
        }
    }

    private fun openSetup(selectedJourney: PairJourney) {
        journey = selectedJourney
        // When the auth gate applied, processing and age consent were already given at the legal
        // step, so setup starts with them ticked. Without config the sensitive domain defaults to
        // enabled.
        val gateRequired = authConfig?.authRequired == true
        mutableState.value = PairAppUiState(
            SetupUiState(
                journey = selectedJourney,
                pairCode = pendingPairCode,
                processingConsent = gateRequired,
                processingConsentAlreadyAccepted = gateRequired,
                sensitiveDomainEnabled = authConfig?.sensitiveDomainEnabled ?: true,
                analyticsConsent = PairAnalytics.isConsentGranted(),
            ),
        )
        PairAnalytics.report(
            "setup_open",
            mapOf("journey" to selectedJourney.analyticsValue),
        )
    }

    /**
     * This drops any outstanding challenge, so `verifyPhoneCode` cannot reuse an old one after the
     * user goes back to the phone step.
     */
    private fun showPhoneAuth(config: AuthConfig, errorMessage: String? = null) {
        phoneChallenge = null
        mutableState.value = PairAppUiState(
            AuthUiState(
                step = AuthStep.Phone,
                termsVersion = config.terms?.version,
                processingVersion = config.processing?.version,
                termsUrl = config.terms?.url,
                processingUrl = config.processing?.url,
                errorMessage = errorMessage,
            ),
        )
        PairAnalytics.report("auth_viewed", mapOf("stage" to "phone"))
    }

    /**
     * The phone hint defaults to the stored auth session's hint. Because the default is evaluated
     * at call time, it reflects the session as it is then.
     */
    private fun showLegalAuth(
        config: AuthConfig,
        phoneHint: String? = authRepository.currentSession()?.phoneHint,
        ageAndTermsAccepted: Boolean = false,
        processingAccepted: Boolean = false,
        errorMessage: String? = null,
    ) {
        mutableState.value = PairAppUiState(
            AuthUiState(
                step = AuthStep.Legal,
                phoneHint = phoneHint,
                termsVersion = config.terms?.version,
                processingVersion = config.processing?.version,
                termsUrl = config.terms?.url,
                processingUrl = config.processing?.url,
                ageAndTermsAccepted = ageAndTermsAccepted,
                processingAccepted = processingAccepted,
                errorMessage = errorMessage,
            ),
        )
        PairAnalytics.report("auth_viewed", mapOf("stage" to "legal"))
    }

    internal fun changeAuthPhone(value: String) {
        updateAuth {
            // Formatting characters are stripped, and a leading 7 or 8 is dropped from an 11-digit
            // number. For example, "+7 (912) 345-67-89" becomes 79123456789 and then 9123456789,
            // and any remaining input is cut to 10 digits.
            val digits = value.filter { it.isDigit() }
            val normalized = when {
                digits.length == 11 && (digits.first() == '7' || digits.first() == '8') ->
                    digits.drop(1)
                else -> digits
            }
            it.copy(phoneDigits = normalized.take(RUSSIAN_PHONE_DIGITS), errorMessage = null)
        }
    }

    internal fun changeAuthCode(value: String) {
        // Non-digits are stripped and the code is capped at six digits. For example, "12-34 567"
        // becomes 123456.
        updateAuth { it.copy(code = value.filter(Char::isDigit).take(OTP_LENGTH), errorMessage = null) }
    }

    internal fun changeAgeAndTermsAcceptance(value: Boolean) {
        updateAuth { it.copy(ageAndTermsAccepted = value, errorMessage = null) }
    }

    internal fun changeAuthProcessingAcceptance(value: Boolean) {
        updateAuth { it.copy(processingAccepted = value, errorMessage = null) }
    }

    /**
     * This does nothing unless the auth screen is showing, so a late checkbox or text change
     * cannot replace another screen.
     */
    private fun updateAuth(transform: (AuthUiState) -> AuthUiState) {
        val current = state.value.screen as? AuthUiState ?: return
        mutableState.value = PairAppUiState(transform(current))
    }

    internal fun continueAuthentication() {
        // The current step decides the action: request a code, verify the entered code, or record
        // the legal acceptances.
        when (val screen = state.value.screen) {
            is AuthUiState -> when (screen.step) {
                AuthStep.Phone -> requestPhoneCode()
                AuthStep.Code -> verifyPhoneCode()
                AuthStep.Legal -> acceptLegalDocuments()
            }
            else -> Unit
        }
    }

    private fun requestPhoneCode() {
        val screen = state.value.screen as? AuthUiState ?: return
        // `canContinue` is computed by `AuthUiState`. Requests are skipped while it is false.
        if (screen.step != AuthStep.Phone || !screen.canContinue) return
        requestPhoneCode(screen.phoneDigits)
    }

    internal fun resendPhoneCode() {
        val screen = state.value.screen as? AuthUiState ?: return
        if (screen.step != AuthStep.Code || screen.isSubmitting) return
        // A resend needs the full 10 digits kept from the phone step. Otherwise the user is sent
        // back to enter the number again.
        val digits = screen.phoneDigits.takeIf { it.length == RUSSIAN_PHONE_DIGITS }
        if (digits == null) {
            showPhoneAuth(
                config = requireNotNull(authConfig),
                errorMessage = "Введите номер ещё раз.",
            )
            return
        }
        requestPhoneCode(digits)
    }

    private fun requestPhoneCode(phoneDigits: String) {
        val config = authConfig ?: return
        // The screen is captured before it is marked submitting. On failure that copy is restored
        // with `isSubmitting` false, so the user can edit and retry.
        val screen = state.value.screen as? AuthUiState ?: return
        PairAnalytics.report("auth_phone_start")
        updateAuth { it.copy(isSubmitting = true, errorMessage = null) }
        launchOperation { generationAtStart ->
            try {
                // The stored digits are the national part only, so the country prefix is added
                // here. For example, 9123456789 is sent as +79123456789.
                val challenge = authRepository.startPhone("+7$phoneDigits")
                if (!isCurrent(generationAtStart)) return@launchOperation
                phoneChallenge = challenge
                PairAnalytics.report("auth_challenge_sent")
                // A fresh Code-step screen is built, so the entered code and any earlier error are
                // empty. The server's retry delay is carried into the screen.
                mutableState.value = PairAppUiState(
                    AuthUiState(
                        step = AuthStep.Code,
                        phoneDigits = phoneDigits,
                        phoneHint = challenge.phoneHint,
                        termsVersion = config.terms?.version,
                        processingVersion = config.processing?.version,
                        termsUrl = config.terms?.url,
                        processingUrl = config.processing?.url,
                        retryAfterSeconds = challenge.retryAfterSeconds,
                    ),
                )
            } catch (error: Exception) {
                error.rethrowIfCancellation()
                if (!isCurrent(generationAtStart)) return@launchOperation
                trackAuthFailure("phone", error)
                mutableState.value = PairAppUiState(
                    screen.copy(isSubmitting = false, errorMessage = error.userMessage()),
                )
            }
        }
    }

    private fun verifyPhoneCode() {
        val screen = state.value.screen as? AuthUiState ?: return
        // Without a challenge, for example after going back to the phone step, the code cannot be
        // checked and the user must request a new one.
        val challenge = phoneChallenge ?: run {
            showPhoneAuth(
                config = requireNotNull(authConfig),
                errorMessage = "Код подтверждения больше не действует. Запросите новый.",
            )
            return
        }
        if (screen.step != AuthStep.Code || !screen.canContinue) return
        updateAuth { it.copy(isSubmitting = true, errorMessage = null) }
        launchOperation { generationAtStart ->
            try {
                // The challenge and the code are captured before launch, so later edits to the
                // field do not affect this request.
                val session = authRepository.verifyPhone(challenge.challengeId, screen.code)
                if (!isCurrent(generationAtStart)) return@launchOperation
                phoneChallenge = null
                PairAnalytics.report("auth_success")
                // A verified phone always passes through the legal step next, with the checkboxes
                // unticked and the hint from the new session.
                showLegalAuth(requireNotNull(authConfig), phoneHint = session.phoneHint)
            } catch (error: Exception) {
                error.rethrowIfCancellation()
                if (!isCurrent(generationAtStart)) return@launchOperation
                trackAuthFailure("code", error)
                updateAuth {
                    it.copy(isSubmitting = false, errorMessage = error.userMessage())
                }
            }
        }
    }

    private fun acceptLegalDocuments() {
        val screen = state.value.screen as? AuthUiState ?: return
        if (screen.step != AuthStep.Legal || !screen.canContinue) return
        // The journey is required because success continues straight into setup for it.
        val selectedJourney = journey ?: return
        updateAuth { it.copy(isSubmitting = true, errorMessage = null) }
        launchOperation { generationAtStart ->
            try {
                val status = authRepository.acceptances(
                    termsAccepted = screen.ageAndTermsAccepted,
                    processingAccepted = screen.processingAccepted,
                    termsVersion = requireNotNull(authConfig?.terms).version,
                    processingVersion = requireNotNull(authConfig?.processing).version,
                )
                if (!isCurrent(generationAtStart)) return@launchOperation
                // A successful response must confirm both acceptances. Anything else is treated as
                // a protocol failure and shown inline on the legal step.
                if (!status.termsAccepted || !status.processingAccepted) {
                    throw PairApiException.ProtocolFailure(200)
                }
                PairAnalytics.report("auth_legal_accepted")
                openSetup(selectedJourney)
            } catch (error: Exception) {
                error.rethrowIfCancellation()
                if (!isCurrent(generationAtStart)) return@launchOperation
                trackAuthFailure("legal", error)
                // An expired login returns to the phone step. A version conflict restarts the
                // journey so the new document versions are loaded. Other errors stay on the legal
                // step.
                when (error) {
                    is PairApiException.Unauthorized -> showPhoneAuth(
                        config = requireNotNull(authConfig),
                        errorMessage = "Срок входа закончился. Получите новый код.",
                    )
                    is PairApiException.Conflict -> {
                        mutableEvents.tryEmit(
                            PairUiEvent.Message(
                                "Условия обновились — покажем актуальную версию.",
                            ),
                        )
                        // `beginJourney` cancels this job and launches a new one. Nothing in this
                        // block follows it, so the cancellation does not cut any work short.
                        beginJourney(selectedJourney)
                    }
                    else -> updateAuth {
                        it.copy(isSubmitting = false, errorMessage = error.userMessage())
                    }
                }
            }
        }
    }

    internal fun leaveAuthentication() {
        val screen = state.value.screen as? AuthUiState ?: return
        if (screen.isSubmitting) return
        // Each step goes back one level: the code step returns to the phone step, and the phone
        // step returns Home.
        when (screen.step) {
            AuthStep.Phone -> resetToHome()
            AuthStep.Code -> {
                phoneChallenge = null
                showPhoneAuth(requireNotNull(authConfig))
            }
            AuthStep.Legal -> {
                // Leaving the legal step signs out locally, so the next journey starts again from
                // the phone step.
                authRepository.clearLocalAuth()
                resetToHome()
            }
        }
    }

    /** Reports only the stage and a coarse failure category. */
    private fun trackAuthFailure(stage: String, error: Exception) {
        // Only a fixed category string leaves the app, never the error message. Types that are not
        // listed are reported as unknown.
        val category = when (error) {
            is PairApiException.NetworkFailure -> "network"
            is PairApiException.RateLimited -> "rate_limited"
            is PairApiException.Unauthorized -> "unauthorized"
            is PairApiException.BadRequest, is PairApiException.Validation -> "invalid_input"
            is PairApiException.Conflict -> "version_changed"
            is PairApiException.PreconditionRequired -> "acceptance_required"
            is PairApiException.ServerFailure -> "server"
            is PairApiException.ProtocolFailure -> "protocol"
            is AuthConfigurationException -> "configuration"
            else -> "unknown"
        }
        PairAnalytics.report(
            "auth_failure",
            mapOf("stage" to stage, "failure_category" to category),
        )
    }

    internal fun changePairCode(value: String) {
        // Input is uppercased, cut to Latin letters and digits, and limited to six characters. For
        // example, "ab-12c9x" becomes AB12C9.
        val code = value.uppercase()
            .filter { it in 'A'..'Z' || it in '0'..'9' }
            .take(PAIR_CODE_LENGTH)
        // Joining is allowed and the error hidden depending on `PAIR_CODE`. An empty field shows
        // no error.
        mutableState.value = PairAppUiState(
            HomeUiState(
                pairCode = code,
                canJoinPair = PAIR_CODE.matches(code),
                pairCodeError = if (code.isNotEmpty() && !PAIR_CODE.matches(code)) {
                    "Нужно ввести все 6 символов"
                } else {
                    null
                },
            ),
        )
    }

    internal fun joinPair() {
        val home = state.value.screen as? HomeUiState ?: return
        // This goes through `beginJourney`, which copies the Home code into `pendingPairCode` for
        // JoinPair.
        if (home.canJoinPair) beginJourney(PairJourney.JoinPair)
    }

    internal fun changeName(value: String) {
        // Names are cut to 40 characters as they are typed.
        updateSetup { it.copy(name = value.take(MAX_NAME_LENGTH), errorMessage = null) }
    }

    internal fun changeProcessingConsent(value: Boolean) {
        updateSetup { it.copy(processingConsent = value, errorMessage = null) }
    }

    internal fun changeSensitiveConsent(value: Boolean) {
        updateSetup {
            it.copy(sensitiveConsent = value, errorMessage = null)
        }
    }

    internal fun changeAnalyticsConsent(value: Boolean) {
        updateSetup {
            // Analytics consent takes effect at once through `PairAnalytics`, before the session
            // starts, and it also updates the checkbox.
            PairAnalytics.setConsent(value)
            it.copy(analyticsConsent = value, errorMessage = null)
        }
    }

    private fun updateSetup(transform: (SetupUiState) -> SetupUiState) {
        val current = state.value.screen as? SetupUiState ?: return
        mutableState.value = PairAppUiState(transform(current))
    }

    /** Returns to Home unless a session start is in progress. */
    internal fun leaveSetup() {
        val current = state.value.screen as? SetupUiState ?: return
        if (!current.isSubmitting) resetToHome()
    }

    /**
     * Each new operation cancels the previous one, so a fast second tap replaces the first
     * request. The generation is read now, so `isCurrent` can tell later whether a reset happened.
     */
    private fun launchOperation(block: suspend (generationAtStart: Long) -> Unit) {
        operationJob?.cancel()
        val generationAtStart = flowGeneration
        operationJob = viewModelScope.launch { block(generationAtStart) }
    }

    /**
     * Only a `resetLocalFlow` between launch and this check makes it false.
     */
    private fun isCurrent(generationAtStart: Long): Boolean {
        return generationAtStart == flowGeneration
    }

    internal fun startSession() {
        val setup = state.value.screen as? SetupUiState ?: return
        // Validation of the setup fields is left to `SetupUiState.canContinue`. The `setup`
        // captured here is what gets sent, even after the screen changes to submitting.
        if (!setup.canContinue) return
        updateSetup { it.copy(isSubmitting = true, errorMessage = null) }
        launchOperation { generationAtStart ->
            try {
                // The server's privacy terms are checked before any session is created. A mismatch
                // lands in the final error branch below and is shown on the setup screen.
                ensureCurrentPrivacyContract()
                if (!isCurrent(generationAtStart)) return@launchOperation
                repository.start(
                    StartSessionInput(
                        setup.journey.toStartMode(),
                        setup.name,
                        setup.pairCode,
                        setup.processingConsent,
                        setup.sensitiveConsent,
                    ),
                )
                if (!isCurrent(generationAtStart)) return@launchOperation
                PairAnalytics.report(
                    "session_started",
                    mapOf("journey" to setup.journey.analyticsValue),
                )
            } catch (error: Exception) {
                error.rethrowIfCancellation()
                if (!isCurrent(generationAtStart)) return@launchOperation
                // When the gate applies, an expired login clears local auth and restarts the
                // journey, and changed terms restart it so they are accepted again. Every error
                // branch returns, so the questionnaire loads only after a successful start.
                when {
                    authConfig?.authRequired == true &&
                        error is PairApiException.Unauthorized -> {
                        authRepository.clearLocalAuth()
                        mutableEvents.tryEmit(
                            PairUiEvent.Message(
                                "Срок входа закончился — подтвердите номер снова.",
                            ),
                        )
                        beginJourney(setup.journey)
                        return@launchOperation
                    }
                    authConfig?.authRequired == true &&
                        error is PairApiException.PreconditionRequired -> {
                        mutableEvents.tryEmit(
                            PairUiEvent.Message(
                                "Условия обновились — покажем актуальную версию.",
                            ),
                        )
                        beginJourney(setup.journey)
                        return@launchOperation
                    }
                    else -> {
                        updateSetup {
                            it.copy(isSubmitting = false, errorMessage = error.userMessage())
                        }
                        return@launchOperation
                    }
                }
            }
            // This is reached only when `start` succeeded and the flow is still current.
            loadQuestionnaire(generationAtStart)
        }
    }

    /** Fails when the server's privacy terms differ from the ones this app expects. */
    private suspend fun ensureCurrentPrivacyContract() {
        // The server's privacy descriptor must match fixed expected values for consent version,
        // retention, data collection, token storage and analytics. Any single difference throws
        // `PrivacyContractChangedException`.
        val privacy = repository.privacy()
        if (
            privacy.consentVersion != "2026-07-14" ||
            privacy.retentionDays != EXPECTED_RETENTION_DAYS ||
            privacy.collectsEmail ||
            privacy.storesRawAnswersForNewSessions ||
            !privacy.sessionTokensStoredAsHashes ||
            !privacy.analyticsOptional ||
            privacy.analyticsProviders.toSet() != setOf("Yandex Metrica", "AppMetrica") ||
            privacy.analyticsReceivesAnswers ||
            privacy.webvisorEnabled
        ) {
            throw PrivacyContractChangedException()
        }
    }

    /**
     * This is the retry path for a failed questionnaire load. It reuses `launchOperation`, so it
     * also cancels whatever is running.
     */
    internal fun retryQuestionnaire() = launchOperation { generationAtStart ->
        loadQuestionnaire(generationAtStart)
    }

    private suspend fun loadQuestionnaire(generationAtStart: Long) {
        if (!isCurrent(generationAtStart)) return
        mutableState.value = PairAppUiState(
            LoadingUiState(
                title = "Загружаем вопросы",
                message = "Берём актуальный набор вопросов с Pair.",
            ),
        )
        try {
            val loaded = repository.questionnaire()
            if (!isCurrent(generationAtStart)) return
            questionnaire = loaded
            // Loading a questionnaire starts answering from scratch, because answers keyed by old
            // ids would not match the new question set.
            answers.clear()
            domainDistributions.clear()
            domainImportances.clear()
            questionIndex = 0

            // The invite appears only on the first successful load of a CreatePair flow and needs
            // the session's pair code. Without that code, `error` throws and the catch below shows
            // the error screen.
            if (journey == PairJourney.CreatePair && !inviteWasShown) {
                inviteWasShown = true
                val pairCode = repository.currentSession()?.pairCode
                    ?: error("Pair code is missing")
                mutableState.value = PairAppUiState(InviteUiState(pairCode = pairCode))
            } else {
                showQuiz(0)
            }
        } catch (error: Exception) {
            error.rethrowIfCancellation()
            if (!isCurrent(generationAtStart)) return
            showError(
                title = "Не удалось загрузить вопросы",
                error = error,
            ) { retryQuestionnaire() }
        }
    }

    internal fun shareInvite() {
        val invite = state.value.screen as? InviteUiState ?: return
        // The share text contains the pair code twice: once as plain text and once appended to the
        // join link.
        val message = buildString {
            append("Пройдём Pair вместе. Код: ")
            append(invite.pairCode)
            append("\nhttps://invite.example/#join=")
            append(invite.pairCode)
        }
        mutableEvents.tryEmit(PairUiEvent.ShareInvite(message))
    }

    internal fun selectScore(score: Int) {
        // Out-of-range scores are ignored. A valid score re-renders the same question and does not
        // advance.
        if (score !in 1..7) return
        val current = questionnaire ?: return
        val question = current.likert.getOrNull(questionIndex) ?: return
        answers[question.id] = score
        showQuiz(questionIndex)
    }

    internal fun continueQuiz() {
        val current = questionnaire ?: return
        val question = current.likert.getOrNull(questionIndex) ?: return
        // A missing answer is null, which is not in 1..7, so the quiz cannot move on from an
        // unanswered question.
        if (answers[question.id] !in 1..7) return
        // After the last Likert question the quiz hands over to the domain map, and
        // `questionIndex` stays on that last question.
        if (questionIndex < current.likert.lastIndex) showQuiz(questionIndex + 1) else showDomainMap()
    }

    internal fun previousQuestion() {
        if (questionIndex > 0) showQuiz(questionIndex - 1)
    }

    internal fun returnToLastQuestion() {
        val current = questionnaire ?: return
        // This goes back from the domain map to the final Likert question and keeps all answers.
        showQuiz(current.likert.lastIndex)
    }

    private fun showQuiz(index: Int) {
        val current = questionnaire ?: return
        val question = current.likert.getOrNull(index) ?: return
        // The index is stored only after the question is found, so an out-of-range index leaves
        // both state and screen unchanged.
        questionIndex = index
        // Progress counts answered questions out of questions plus domains. For example, with 20
        // questions, 6 domains and 5 answers it shows 5 of 26.
        mutableState.value = PairAppUiState(
            QuizUiState(
                question = LikertQuestionUi(
                    id = question.id,
                    prompt = question.text,
                    lowLabel = current.likertLabels.first(),
                    highLabel = current.likertLabels.last(),
                ),
                questionNumber = index + 1,
                questionCount = current.likert.size,
                selectedScore = answers[question.id],
                progress = RuntimeProgressUi(
                    completedUnits = answers.size,
                    totalUnits = current.likert.size + current.domains.size,
                    label = "Личный профиль",
                ),
                canGoBack = index > 0,
            ),
        )
    }

    internal fun selectDistribution(domainId: String, value: Int) {
        // Only values 1..5 for a domain of the current questionnaire are stored. Anything else is
        // ignored without feedback.
        if (value !in 1..5) return
        val current = questionnaire ?: return
        if (current.domains.none { it.id == domainId }) return
        domainDistributions[domainId] = value
        showDomainMap()
    }

    internal fun selectImportance(domainId: String, value: Int) {
        if (value !in 1..3) return
        val current = questionnaire ?: return
        if (current.domains.none { it.id == domainId }) return
        domainImportances[domainId] = value
        showDomainMap()
    }

    private fun showDomainMap(
        validationMessage: String? = null,
        isSubmitting: Boolean = false,
    ) {
        val current = questionnaire ?: return
        val domains = current.domains.map { domain ->
            DomainDecisionUi(
                id = domain.id,
                title = domain.text,
                distribution = domainDistributions[domain.id],
                importance = domainImportances[domain.id],
            )
        }
        // Option values are label positions starting at 1. Progress treats every Likert question
        // as done and adds the domains that have both choices. For example, 20 + 2 of 26.
        mutableState.value = PairAppUiState(
            DomainMapUiState(
                domains = domains,
                distributionOptions = current.distributionLabels
                    .mapIndexed { index, label -> ChoiceOptionUi(index + 1, label) },
                importanceOptions = current.importanceLabels
                    .mapIndexed { index, label -> ChoiceOptionUi(index + 1, label) },
                progress = RuntimeProgressUi(
                    completedUnits = current.likert.size +
                        current.domains.count {
                            it.id in domainDistributions && it.id in domainImportances
                        },
                    totalUnits = current.likert.size + current.domains.size,
                    label = "Карта решений",
                ),
                validationMessage = validationMessage,
                isSubmitting = isSubmitting,
            ),
        )
    }

    internal fun submitQuestionnaire() {
        val current = questionnaire ?: return
        // Completeness compares exact key sets, so every question and domain must have an entry
        // and no unknown ids may be present.
        val complete = answers.keys == current.likert.map { it.id }.toSet() &&
            domainDistributions.keys == current.domains.map { it.id }.toSet() &&
            domainImportances.keys == current.domains.map { it.id }.toSet()
        if (!complete) {
            showDomainMap(
                validationMessage = "Заполните все вопросы и сферы перед отправкой.",
            )
            return
        }
        // The map is re-rendered as submitting before launch. On failure it is re-rendered with
        // the error and without the submitting flag.
        showDomainMap(isSubmitting = true)
        launchOperation { generationAtStart ->
            try {
                // Copies of the current answers are sent. `checkNotNull` cannot fail here because
                // the completeness check already matched the domain ids.
                repository.submit(
                    QuestionnaireSubmission(
                        answers = answers.toMap(),
                        domains = current.domains.associate { domain ->
                            domain.id to DomainAnswer(
                                distribution = checkNotNull(domainDistributions[domain.id]),
                                importance = checkNotNull(domainImportances[domain.id]),
                            )
                        },
                    ),
                )
                if (!isCurrent(generationAtStart)) return@launchOperation
                PairAnalytics.report("questionnaire_completed")
            } catch (error: Exception) {
                error.rethrowIfCancellation()
                if (!isCurrent(generationAtStart)) return@launchOperation
                showDomainMap(validationMessage = error.userMessage())
                return@launchOperation
            }
            // This is reached only after a successful submit in a current flow, and it moves
            // straight to fetching the report.
            loadReport(generationAtStart)
        }
    }

    internal fun refreshReport() {
        // A manual refresh stops the poll loop first. The fresh render starts polling again if the
        // partner is still pending.
        pollingJob?.cancel()
        launchOperation { generationAtStart ->
            loadReport(generationAtStart)
        }
    }

    private suspend fun loadReport(generationAtStart: Long) {
        if (!isCurrent(generationAtStart)) return
        mutableState.value = PairAppUiState(LoadingUiState())
        try {
            val reportState = repository.report()
            if (!isCurrent(generationAtStart)) return
            renderReport(reportState)
        } catch (error: Exception) {
            error.rethrowIfCancellation()
            if (!isCurrent(generationAtStart)) return
            showError(
                title = "Не удалось получить отчёт",
                error = error,
            ) { refreshReport() }
        }
    }

    private fun renderReport(reportState: ReportState, restartWaitingPoll: Boolean = true) {
        // Data-action flags such as an export or delete in progress are carried over, so a
        // poll-driven re-render does not reset them.
        val previousReport = state.value.screen as? IndividualReportUiState
        val preservedDataActions = previousReport?.dataActions
        when (reportState) {
            is ReportState.Ready -> {
                waitingForPartner = false
                waitingPollIntervalMs = DEFAULT_POLL_INTERVAL_MS
                // A Ready report ends waiting and stops the poll loop, including the one that may
                // be calling this method.
                pollingJob?.cancel()
                val renderedReport = reportState.report
                    .toReportUi(expiresAt = repository.currentSession()?.expiresAt)
                    .let { current -> preservedDataActions?.let { current.copy(dataActions = it) } ?: current }
                mutableState.value = PairAppUiState(
                    renderedReport,
                )
                if (!reportReadyTracked) {
                    PairAnalytics.report(
                        "report_viewed",
                        mapOf("report_type" to "ready"),
                    )
                    reportReadyTracked = true
                }
            }
            is ReportState.Waiting -> {
                // An unavailable partner still shows the waiting layout but turns off polling,
                // because no shared report will come.
                waitingForPartner = reportState.partnerState != WaitingPartnerState.PartnerUnavailable
                // The server interval is clamped. For example, 3 seconds becomes 5000 ms and 120
                // seconds becomes 60000 ms.
                waitingPollIntervalMs = (reportState.pollAfterSeconds * 1_000L)
                    .coerceIn(MIN_POLL_INTERVAL_MS, MAX_POLL_INTERVAL_MS)
                val waitingMessage = when (reportState.partnerState) {
                    WaitingPartnerState.InviteAvailable ->
                        "Ваши ответы готовы. Отправьте код партнёру — общий результат появится после его ответов."
                    WaitingPartnerState.PartnerAnswering ->
                        "Партнёр уже подключился и отвечает. Можно вернуться чуть позже."
                    WaitingPartnerState.PartnerUnavailable ->
                        "Код уже использован, но сессия партнёра больше недоступна."
                }
                waitingStatusMessage = waitingMessage
                val individual = reportState.individual.toReportUi(
                    expiresAt = repository.currentSession()?.expiresAt,
                )
                mutableState.value = PairAppUiState(
                    individual.copy(
                        title = "Ваш личный результат готов",
                        summary = if (reportState.partnerState == WaitingPartnerState.PartnerUnavailable) {
                            "Личный профиль сохранён; общий отчёт для этой пары уже не сформируется."
                        } else {
                            "Пока партнёр отвечает, можно изучить свой профиль и управлять своими данными."
                        },
                        sections = listOf(
                            ReportSectionUi(
                                id = "pair-waiting",
                                title = "Общий результат",
                                summary = "Личный профиль уже доступен ниже.",
                                cards = listOf(
                                    ReportCardUi(
                                        id = "partner-status",
                                        title = if (
                                            reportState.partnerState ==
                                            WaitingPartnerState.PartnerUnavailable
                                        ) {
                                            "Сессия партнёра недоступна"
                                        } else {
                                            "Ждём партнёра"
                                        },
                                        body = waitingMessage,
                                        emphasis = if (
                                            reportState.partnerState ==
                                            WaitingPartnerState.PartnerUnavailable
                                        ) {
                                            ReportCardEmphasis.Attention
                                        } else {
                                            ReportCardEmphasis.Primary
                                        },
                                        metrics = listOf(
                                            ReportMetricUi("Код пары", reportState.pairCode),
                                        ),
                                    ),
                                ),
                            ),
                        ) + individual.sections,
                        dataActions = preservedDataActions ?: individual.dataActions,
                    ),
                )
                // The poll loop passes false here. Otherwise `restartPolling` would cancel the
                // very job that is rendering.
                if (restartWaitingPoll) restartPolling()
            }
        }
    }

    /**
     * Polls the report while the app is in the foreground and the partner is pending.
     * The server interval is clamped to 5-60 seconds; a generic failure doubles the
     * next delay up to 60 seconds.
     */
    private fun restartPolling() {
        pollingJob?.cancel()
        if (!foreground || !waitingForPartner) return
        pollingJob = viewModelScope.launch {
            // The delay is kept locally so an error can lengthen it for the next round without
            // changing `waitingPollIntervalMs`.
            var intervalMs = waitingPollIntervalMs
            while (isActive && foreground && waitingForPartner) {
                delay(jitteredPollDelay(intervalMs))
                try {
                    // A successful poll re-renders the report and picks up any new server
                    // interval. A Ready or unavailable result clears `waitingForPartner` and ends
                    // the loop.
                    renderReport(repository.report(), restartWaitingPoll = false)
                    intervalMs = waitingPollIntervalMs
                } catch (error: CancellationException) {
                    throw error
                } catch (error: PairApiException.Unauthorized) {
                    // An expired, removed or missing session cannot recover through polling, so
                    // each of these errors ends it and shows the lost-session screen.
                    stopPollingForLostSession()
                } catch (error: PairApiException.NotFound) {
                    stopPollingForLostSession()
                } catch (error: NoActiveSessionException) {
                    stopPollingForLostSession()
                } catch (error: PairApiException.RateLimited) {
                    // Without a retry hint the wait is 10 seconds. The value is clamped to 5..60
                    // seconds and the interval then returns to normal after the next success.
                    intervalMs = ((error.retryAfterSeconds ?: 10L) * 1_000L)
                        .coerceIn(MIN_POLL_INTERVAL_MS, MAX_POLL_INTERVAL_MS)
                    updateWaitingError(error.message)
                } catch (error: Exception) {
                    error.rethrowIfCancellation()
                    // The delay doubles after each generic failure. For example, 15 s becomes 30
                    // s, then 60 s, and then stays at 60 s.
                    intervalMs = (intervalMs * 2L).coerceAtMost(MAX_POLL_INTERVAL_MS)
                    updateWaitingError(error.userMessage())
                }
            }
        }
    }

    private fun updateWaitingError(message: String?) {
        val current = state.value.screen as? IndividualReportUiState ?: return
        // Only the waiting section's cards change. Their body becomes the status text followed by
        // the error after a blank line, or just the status when the message is null.
        val sections = current.sections.map { section ->
            if (section.id != "pair-waiting") {
                section
            } else {
                section.copy(
                    cards = section.cards.map { card ->
                        card.copy(body = listOfNotNull(waitingStatusMessage, message).joinToString("\n\n"))
                    },
                )
            }
        }
        mutableState.value = PairAppUiState(current.copy(sections = sections))
    }

    /** A revoked or removed session ends the waiting screen. */
    private fun stopPollingForLostSession() {
        waitingForPartner = false
        // Retry is replaced with going Home, since the old session cannot be reloaded.
        lastRetry = { resetToHome() }
        mutableState.value = PairAppUiState(
            ErrorUiState(
                title = "Сессия больше недоступна",
                message = "Доступ завершён или сессия уже удалена. Начните новое прохождение.",
                retryLabel = "На главную",
                canGoHome = false,
            ),
        )
    }

    /** Exports the session data and asks the UI to save it as a file. */
    internal fun exportSession() {
        val report = state.value.screen as? IndividualReportUiState ?: return
        // An export does not start while another export or a delete is running.
        if (report.dataActions.isExporting || report.dataActions.isDeleting) return
        updateDataActions { it.copy(isExporting = true, errorMessage = null) }
        // This runs outside `launchOperation`, so it neither cancels nor is cancelled by step
        // operations.
        viewModelScope.launch {
            try {
                val exported = repository.export()
                val event = PairUiEvent.SaveExport(
                    fileName = "pair-session-export.json",
                    content = exported.toJson(),
                )
                // The event is stored before emitting, so it is still available through
                // `takePendingExport` if no collector received it.
                pendingExport = event
                mutableEvents.emit(event)
                updateDataActions { it.copy(isExporting = false) }
            } catch (error: Exception) {
                error.rethrowIfCancellation()
                updateDataActions {
                    it.copy(isExporting = false, errorMessage = error.userMessage())
                }
            }
        }
    }

    /** Deletes the session on the server, then returns to Home. */
    internal fun deleteSession() {
        val report = state.value.screen as? IndividualReportUiState ?: return
        if (report.dataActions.isDeleting) return
        // Delete is guarded only against a second delete. The confirm stays visible while the
        // request runs.
        updateDataActions {
            it.copy(
                isDeleting = true,
                showDeleteConfirmation = true,
                errorMessage = null,
            )
        }
        val generationAtStart = flowGeneration
        viewModelScope.launch {
            try {
                repository.deleteCurrentSession()
                if (!isCurrent(generationAtStart)) return@launch
                // After a server-side delete, flow state is reset with `clearCredentials` false.
                // On failure the confirm closes and the error shows in the data actions.
                resetLocalFlow(clearCredentials = false)
                mutableEvents.emit(PairUiEvent.Message("Сессия удалена"))
            } catch (error: Exception) {
                error.rethrowIfCancellation()
                if (!isCurrent(generationAtStart)) return@launch
                updateDataActions {
                    it.copy(
                        isDeleting = false,
                        showDeleteConfirmation = false,
                        errorMessage = error.userMessage(),
                    )
                }
            }
        }
    }

    internal fun restart() {
        // The local session is dropped before returning to Home.
        repository.clearLocalSession()
        // The local session has already been cleared on the line above, so the reset does not
        // clear it again.
        resetLocalFlow(clearCredentials = false)
        mutableEvents.tryEmit(PairUiEvent.Message("Прошлая сессия закроется автоматически по сроку хранения"))
    }

    internal fun resetToHome() {
        resetLocalFlow(clearCredentials = true)
    }

    private fun resetLocalFlow(clearCredentials: Boolean) {
        // Bumping the generation first makes any operation still in flight fail `isCurrent` and
        // discard its result.
        flowGeneration += 1
        operationJob?.cancel()
        operationJob = null
        pollingJob?.cancel()
        waitingForPartner = false
        waitingStatusMessage = null
        // Clearing credentials here drops the local session. Sign-in held by the auth repository
        // is cleared only through `clearLocalAuth`.
        if (clearCredentials) repository.clearLocalSession()
        questionnaire = null
        answers.clear()
        domainDistributions.clear()
        domainImportances.clear()
        questionIndex = 0
        journey = null
        pendingPairCode = null
        phoneChallenge = null
        inviteWasShown = false
        lastRetry = null
        reportReadyTracked = false
        // Home starts with an empty pair code, so a code typed earlier is gone.
        mutableState.value = PairAppUiState(HomeUiState())
    }

    internal fun retryLastAction() {
        lastRetry?.invoke()
    }

    private fun showError(
        title: String,
        error: Exception,
        retry: () -> Unit,
    ) {
        // The retry is stored before the error screen appears, so `retryLastAction` reruns the
        // step that failed.
        lastRetry = retry
        mutableState.value = PairAppUiState(
            ErrorUiState(
                title = title,
                message = error.userMessage(),
            ),
        )
    }

    /** Updates data actions only while the report screen is shown. */
    private fun updateDataActions(transform: (DataActionsUiState) -> DataActionsUiState) {
        // This is a no-op on other screens, so a late export or delete result cannot overwrite a
        // different screen.
        val current = state.value.screen as? IndividualReportUiState ?: return
        mutableState.value = PairAppUiState(current.copy(dataActions = transform(current.dataActions)))
    }

    override fun onCleared() {
        operationJob?.cancel()
        pollingJob?.cancel()
        // The client is shared by both default repositories and is closed when the model is
        // cleared, so they cannot be used afterwards.
        apiClient.close()
        super.onCleared()
    }

    class Factory : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // This throws for any class that `PairViewModel` cannot be assigned to. The model is
            // always built with its default dependencies.
            require(modelClass.isAssignableFrom(PairViewModel::class.java))
            return PairViewModel() as T
        }
    }
}

/*
 * Turns the server's loosely typed JSON report into report screen sections, and also maps journeys
 * to start modes and analytics strings, errors to user-facing messages, an export payload to
 * pretty-printed JSON, and poll intervals to randomized delays. The report path starts at
 * toReportUi, which picks the individual or couple builder from the "type" field. Both builders
 * read fields through the obj, primitive, text and strings helpers, which return null or an empty
 * list instead of throwing when a key is missing or has the wrong JSON shape. Numbers become
 * display metrics through toMetric or toPercentMetric. Both builders end with reportDataActions.
 */
private const val DEFAULT_POLL_INTERVAL_MS = 15_000L
private const val MIN_POLL_INTERVAL_MS = 5_000L
/**
 * Upper bound applied by jitteredPollDelay, so randomization never pushes a delay past this value.
 */
private const val MAX_POLL_INTERVAL_MS = 60_000L
private const val OTP_LENGTH = 6
private const val PAIR_CODE_LENGTH = 6
private const val RUSSIAN_PHONE_DIGITS = 10
private const val MAX_NAME_LENGTH = 40
private const val EXPECTED_CONSENT_VERSION = "2026-07-14"
private const val EXPECTED_RETENTION_DAYS = 30
private const val WAITING_SECTION_ID = "pair-waiting"

private val EXPORT_JSON = Json {
    prettyPrint = true
    explicitNulls = true
}

internal val PAIR_CODE = Regex("^[A-Z0-9]{6}$")

internal fun PairJourney.toStartMode(): StartMode {
    return when (this) {
        PairJourney.Solo -> StartMode.Solo
        PairJourney.CreatePair -> StartMode.PairCreate
        PairJourney.JoinPair -> StartMode.PairJoin
    }
}

/**
 * Only the exact string "couple" selects the couple layout; a missing, null or other "type" falls
 * through to the individual report.
 */
internal fun JsonObject.toReportUi(expiresAt: String?): IndividualReportUiState {
    val isCoupleReport = text("type") == "couple"
    if (isCoupleReport) return toCoupleReportUi(expiresAt)
    return toIndividualReportUi(expiresAt)
}

private fun JsonObject.toIndividualReportUi(expiresAt: String?): IndividualReportUiState {
    val position = obj("position")
    val desiredPartner = obj("desired_partner")
    val notes = strings("notes")
    // The warning card appears only when attention_ok is literally false; a missing key, JSON null
    // or a non-boolean value gives booleanOrNull null and shows no warning.
    val attentionNotice = primitive("attention_ok")?.booleanOrNull == false
    val positionCard = ReportCardUi(
        id = "position",
        title = "Ваша привычная позиция",
        body = position?.text("label") ?: "Профиль рассчитан по вашим ответам.",
        metrics = listOfNotNull(position?.primitive("value").toMetric(scale = "Шкала 1–7")),
        emphasis = ReportCardEmphasis.Primary,
    )
    val desiredCard = ReportCardUi(
        id = "desired-partner",
        title = "Какой динамики вы ждёте",
        body = desiredPartner?.text("label") ?: "Желаемая позиция партнёра рассчитана.",
        metrics = listOfNotNull(
            desiredPartner?.primitive("value").toMetric(
                scale = "Шкала 1–7",
            ),
        ),
    )
    val initialCards = listOf(positionCard, desiredCard)
    // Here the argument passed as scale is the metric's label, and listOfNotNull drops any signal
    // whose key is absent or null, so the card may carry fewer than four metrics or none.
    val signals = listOfNotNull(
        primitive("symmetry_pull").toMetric("Тяга к равенству"),
        primitive("alternating").toMetric("Гибкость ролей"),
        primitive("ego_syntonic").toMetric("Добровольность позиции"),
        primitive("respect_axis").toMetric("Уважение к позиции партнёра"),
    )
    val imageScores = listOfNotNull(
        obj("prestige_vs_dominance")?.primitive("prestige")
            .toMetric("Престиж"),
        obj("prestige_vs_dominance")?.primitive("dominance")
            .toMetric("Сигнал силы"),
        obj("showcase_mirror")?.primitive("showcase")
            .toMetric("Публичный образ"),
        obj("showcase_mirror")?.primitive("mirror")
            .toMetric("Отражение себя"),
    )
    val sections = mutableListOf<ReportSectionUi>()
    sections += ReportSectionUi(
        id = "profile",
        title = "Главная конфигурация",
        cards = initialCards,
        summary = "Это описание динамики, а не вердикт о совместимости.",
    )
    sections += ReportSectionUi(
        id = "signals",
        title = "Что влияет на отношения",
        cards = listOf(
            ReportCardUi(
                id = "dynamics",
                title = "Роли и уважение",
                body = "Высокие и низкие значения сами по себе не являются хорошими или плохими.",
                metrics = signals,
            ),
            ReportCardUi(
                id = "image",
                title = "Образ пары",
                body = "Насколько заметную роль играет то, как партнёр выглядит в глазах мира.",
                metrics = imageScores,
            ),
        ),
    )
    // The attention section is built only when there is something to show. The attention card
    // comes first, followed by one card per note with ids note-0, note-1 and so on.
    if (attentionNotice || notes.isNotEmpty()) {
        val cards = mutableListOf<ReportCardUi>()
        if (attentionNotice) {
            cards += ReportCardUi(
                id = "attention",
                title = "Ответы стоит читать осторожно",
                body = "Контроль внимательности сработал неоднозначно. Не принимайте решения только по этому прохождению.",
                emphasis = ReportCardEmphasis.Attention,
            )
        }
        notes.forEachIndexed { index, note ->
            cards += ReportCardUi(
                id = "note-$index",
                title = "На что обратить внимание",
                body = note,
                emphasis = ReportCardEmphasis.Attention,
            )
        }
        sections += ReportSectionUi(
            id = "attention-notes",
            title = "Темы для размышления",
            cards = cards,
        )
    }
    // The summary reads position.label again, independently of positionCard, and uses a generic
    // line when the label is missing.
    return IndividualReportUiState(
        summary = obj("position")
            ?.text("label")
            ?.let { "Ваш базовый паттерн: $it." }
            ?: "Личный профиль готов.",
        sections = sections,
        dataActions = reportDataActions(expiresAt),
    )
}

private fun JsonObject.toCoupleReportUi(expiresAt: String?): IndividualReportUiState {
    val vertical = obj("vertical")
    val partners = obj("partners")
    // A partner object that is missing or not a JSON object is dropped, so there may be zero, one
    // or two partner cards.
    val partnerCards = listOfNotNull(
        partners?.obj("a")?.toPartnerCard(id = "partner-a"),
        partners?.obj("b")?.toPartnerCard(id = "partner-b"),
    )
    val mainCards = listOf(
        ReportCardUi(
            id = "vertical",
            title = "Как сходятся ожидания",
            body = vertical?.text("summary") ?: "Конфигурация пары рассчитана.",
            metrics = listOfNotNull(
                vertical?.primitive("fit_a_gets")?.toPercentMetric(
                    "Ожидания партнёра A",
                ),
                vertical?.primitive("fit_b_gets")?.toPercentMetric(
                    "Ожидания партнёра B",
                ),
            ),
            emphasis = ReportCardEmphasis.Primary,
        ),
    ) + partnerCards
    // Iterates the domains object in its key order. Entries whose value is not an object are
    // skipped, and a missing title falls back to the entry key.
    val domainSections = obj("domains")?.entries?.mapNotNull { entry ->
        val domain = entry.value as? JsonObject ?: return@mapNotNull null
        val status = domain.text("status")
        ReportCardUi(
            id = "domain-${entry.key}",
            title = domain.text("title") ?: entry.key,
            body = when (status) {
                "aligned" -> "Ваши ответы по этой сфере дополняют друг друга."
                "near" -> "Позиции близки, но полезно уточнить детали."
                "tension" -> "Эта сфера заслуживает отдельного спокойного разговора."
                else -> "Сфера включена в карту решений пары."
            },
            metrics = listOfNotNull(
                domain.primitive("importance").toMetric("Важность"),
                domain.primitive("gap").toMetric("Расхождение"),
            ),
            emphasis = if (domain.text("status") == "tension") {
                ReportCardEmphasis.Attention
            } else {
                ReportCardEmphasis.Supporting
            },
        )
    }.orEmpty()
    val discussion = mutableListOf<ReportCardUi>()
    // Each talk_first string becomes a card title with a fixed body. red_flags strings go the
    // other way, with a fixed title and the string as the body, and they are appended after
    // talk_first.
    strings("talk_first").forEachIndexed { index, value ->
        discussion += ReportCardUi(
            id = "talk-$index",
            title = value,
            body = "Начните с конкретных примеров и договоритесь, что будет справедливо для обоих.",
            emphasis = ReportCardEmphasis.Attention,
        )
    }
    strings("red_flags").forEachIndexed { index, value ->
        discussion += ReportCardUi(
            id = "flag-$index",
            title = "Важный сигнал",
            body = value,
            emphasis = ReportCardEmphasis.Attention,
        )
    }
    val sections = mutableListOf<ReportSectionUi>()
    sections += ReportSectionUi(
        id = "couple",
        title = "Конфигурация пары",
        cards = listOf(mainCards.first()) + partnerCards,
        summary = "Отчёт показывает устройство вашей динамики и не решает за вас.",
    )
    // Optional sections are appended only when non-empty, so a report with no domains and no
    // discussion has just the couple section.
    if (domainSections.isNotEmpty()) {
        sections += ReportSectionUi(
            id = "domains",
            title = "Карта решений",
            cards = domainSections,
        )
    }
    if (discussion.isNotEmpty()) {
        sections += ReportSectionUi(
            id = "conversation",
            title = "С чего начать разговор",
            cards = discussion,
        )
    }
    return IndividualReportUiState(
        title = "Карта вашей пары",
        summary = text("disclaimer") ?: "Общий отчёт готов.",
        sections = sections,
        dataActions = reportDataActions(expiresAt),
    )
}

private fun JsonObject.toPartnerCard(id: String): ReportCardUi {
    return ReportCardUi(
        id = id,
        title = text("name") ?: "Партнёр",
        body = text("position_label") ?: "Профиль партнёра рассчитан.",
        metrics = listOfNotNull(
            primitive("position").toMetric("Текущая позиция"),
            primitive("wants_partner").toMetric("Желаемая позиция партнёра"),
        ),
    )
}

/**
 * Подпись об автоудалении показывается только если известен срок хранения.
 */
private fun reportDataActions(expiresAt: String?): DataActionsUiState {
    return DataActionsUiState(
        autoDeleteLabel = expiresAt
            ?.let { "Автоудаление — не позднее $it UTC." },
    )
}

/**
 * Safe casts: a key holding a different JSON kind reads as absent rather than throwing.
 */
private fun JsonObject.obj(key: String): JsonObject? = this[key] as? JsonObject

private fun JsonObject.primitive(key: String): JsonPrimitive? = this[key] as? JsonPrimitive

private fun JsonObject.text(key: String): String? = primitive(key)?.contentOrNull

/**
 * Non-primitive and JSON null elements are dropped; a missing or non-array key gives an empty
 * list.
 */
private fun JsonObject.strings(key: String): List<String> {
    return (this[key] as? JsonArray)
        ?.mapNotNull { (it as? JsonPrimitive)?.contentOrNull }
        .orEmpty()
}

private fun JsonPrimitive?.toMetric(scale: String): ReportMetricUi? {
    val primitive = this ?: return null
    // Values that parse as numbers, including numeric strings, are formatted as scores, while
    // other strings are shown as-is. JSON null has no content and yields no metric.
    val value = primitive.doubleOrNull?.let(::formatScore)
        ?: primitive.contentOrNull
        ?: return null
    return ReportMetricUi(
        label = scale,
        value = value,
    )
}

private fun JsonPrimitive?.toPercentMetric(label: String): ReportMetricUi? {
    // Non-numeric or missing values yield no metric; for example 72.6 rounds to "73%".
    val value = this?.doubleOrNull ?: return null
    return ReportMetricUi(label, "${value.roundToInt()}%")
}

private fun formatScore(value: Double): String {
    // Whole numbers drop the fraction, so 4.0 shows as "4" and -3.0 as "-3"; others keep one
    // decimal, so 4.56 shows as "4.6". Locale.ROOT keeps a dot as the separator whatever the
    // device locale is.
    return if (value % 1.0 == 0.0) {
        value.roundToInt().toString()
    } else {
        "%.1f".format(Locale.ROOT, value)
    }
}

/**
 * Only these four exception types can surface their own message, and three of them have fallbacks
 * for a null message. Any other exception maps to a generic retry text, so unexpected error
 * details never reach the UI.
 */
internal fun Exception.userMessage(): String {
    if (this is PairApiException) {
        return message ?: "Pair временно недоступен."
    }
    if (this is ActiveSessionExistsException) {
        return "Предыдущая сессия ещё активна в приложении."
    }
    if (this is PrivacyContractChangedException) {
        return message ?: "Условия обработки данных обновились."
    }
    if (this is AuthConfigurationException) {
        return message ?: "Безопасный вход временно недоступен."
    }
    return "Не получилось выполнить действие. Повторите попытку."
}

internal fun Exception.rethrowIfCancellation() {
    // Coroutine cancellation uses this exception type, so code that catches Exception should call
    // this first; otherwise a cancelled job would be handled as an ordinary failure and keep
    // running.
    if (this is CancellationException) throw this
}

internal fun ExportPayload.toJson(): String {
    // Nullable strings go through putNullable and missing answers or profile are replaced by
    // JsonNull, so every key is always present in the export even when it has no value.
    val payload = buildJsonObject {
        put("schema_version", schemaVersion)
        putJsonObject("session") {
            put("id", session.id)
            putNullable("pair_code", session.pairCode)
            put("role", session.role.wireValue)
            putNullable("name", session.name)
            put("consent_processing", session.consentProcessing)
            put("consent_sensitive", session.consentSensitive)
            putNullable("consent_version", session.consentVersion)
            putNullable("consented_at", session.consentedAt)
            put("created_at", session.createdAt)
            putNullable("expires_at", session.expiresAt)
            put("answers", session.answers ?: JsonNull)
            put("profile", session.profile ?: JsonNull)
        }
    }
    return EXPORT_JSON.encodeToString(JsonObject.serializer(), payload)
}

// Отсутствующее значение записывается явным null, а не пропускается.
private fun JsonObjectBuilder.putNullable(key: String, value: String?) {
    if (value == null) {
        put(key, JsonNull)
        return
    }
    put(key, value)
}

internal fun jitteredPollDelay(baseDelayMs: Long): Long {
    // Jitter is up to a fifth of the base, with the range forced to at least 1 because nextLong
    // needs a positive bound. For example, 15000 gives a range of 3000 and a delay of 15000 to
    // 17999. 55000 can reach 65999 but is capped at 60000.
    val jitterRange = (baseDelayMs / 5).coerceAtLeast(1)
    val jitterMs = Random.nextLong(jitterRange)
    return (baseDelayMs + jitterMs).coerceAtMost(MAX_POLL_INTERVAL_MS)
}

internal val PairJourney.analyticsValue: String
    get() = when (this) {
        PairJourney.Solo -> "solo"
        PairJourney.CreatePair -> "pair_create"
        PairJourney.JoinPair -> "pair_join"
    }
