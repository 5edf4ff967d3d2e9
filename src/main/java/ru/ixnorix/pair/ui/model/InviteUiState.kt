/*
 * Invite screen state: only pairCode is required; partner progress starts at Invited, with no
 * sharing and no error.
 */
package ru.ixnorix.pair.ui.model

data class InviteUiState(
    val pairCode: String,
    val partnerProgress: PartnerProgress = PartnerProgress.Invited,
    val isSharing: Boolean = false,
    val errorMessage: String? = null,
) : PairScreenUiState
