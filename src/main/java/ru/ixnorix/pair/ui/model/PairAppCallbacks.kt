/*
 * Groups the callback set of each screen area into one value; every group defaults to its
 * no-argument constructor, so callers override only the areas they handle.
 */
package ru.ixnorix.pair.ui.model

data class PairAppCallbacks(
    val home: HomeCallbacks = HomeCallbacks(),
    val auth: AuthCallbacks = AuthCallbacks(),
    val setup: SetupCallbacks = SetupCallbacks(),
    val invite: InviteCallbacks = InviteCallbacks(),
    val quiz: QuizCallbacks = QuizCallbacks(),
    val domainMap: DomainMapCallbacks = DomainMapCallbacks(),
    val status: StatusCallbacks = StatusCallbacks(),
    val report: ReportCallbacks = ReportCallbacks(),
    val error: ErrorCallbacks = ErrorCallbacks(),
)
