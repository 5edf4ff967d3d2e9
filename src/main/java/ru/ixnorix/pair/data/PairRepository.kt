/*
 * Declares the data operations for a pairing session: reading privacy info, starting a session,
 * fetching and submitting a questionnaire, reading a report, exporting, and deleting.
 */
package ru.ixnorix.pair.data

import ru.ixnorix.pair.data.model.ExportPayload
import ru.ixnorix.pair.data.model.PrivacyInfo
import ru.ixnorix.pair.data.model.Questionnaire
import ru.ixnorix.pair.data.model.QuestionnaireSubmission
import ru.ixnorix.pair.data.model.ReportState
import ru.ixnorix.pair.data.model.SessionInfo
import ru.ixnorix.pair.data.model.StartSessionInput

interface PairRepository {
    suspend fun privacy(): PrivacyInfo
    suspend fun start(input: StartSessionInput): SessionInfo
    fun currentSession(): SessionInfo?
    suspend fun questionnaire(): Questionnaire
    suspend fun submit(submission: QuestionnaireSubmission)
    suspend fun report(): ReportState
    suspend fun export(): ExportPayload
    suspend fun deleteCurrentSession()
    /**
     * Unlike the other operations, this and currentSession are not suspending, so they can be
     * called outside a coroutine.
     */
    fun clearLocalSession(): Boolean
}
