/*
 * The ordered stages of a partner's progress, from being invited, through answering, to finished.
 */
package ru.ixnorix.pair.ui.model

enum class PartnerProgress {
    Invited,
    Answering,
    Finished,
}
