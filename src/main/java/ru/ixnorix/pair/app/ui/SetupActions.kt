/*
 * Bundles the callbacks that setup screens invoke, from navigation and answers to sharing a code,
 * notifications and confirmation, together with two optional URLs. It holds no logic: what each
 * lambda does is decided where the object is built, and either URL may be null.
 */
package ru.ixnorix.pair.app.ui

import ru.ixnorix.pair.app.SetupStep

class SetupActions(
    val onBack: () -> Unit,
    val onNext: () -> Unit,
    val onPartnerName: (String) -> Unit,
    val onSince: (Int, Int, Int) -> Unit,
    val onStatus: (String) -> Unit,
    val onLiving: (String) -> Unit,
    val onChildren: (String) -> Unit,
    val onWish: (String) -> Unit,
    val onWishes: () -> Unit,
    val onShare: () -> Unit,
    val onCopyCode: () -> Unit,
    val onHaveCode: () -> Unit,
    val onNotifications: () -> Unit,
    val onMailingChoice: (String) -> Unit,
    val onMailing: () -> Unit,
    val onSource: (String) -> Unit,
    val onEdit: (SetupStep) -> Unit,
    val onOpenConfirm: () -> Unit,
    val onCloseConfirm: () -> Unit,
    val onTrial: () -> Unit,
    val onClose: () -> Unit,
    val mailingUrl: String?,
    val offerUrl: String?
)
