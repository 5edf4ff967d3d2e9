/*
 * Bundles the callbacks that UI code invokes for user events, so the UI holds no logic of its own.
 * Only onAnswer carries structured data: a string key and a nullable JsonElement.
 */
package ru.ixnorix.pair.app.ui

import kotlinx.serialization.json.JsonElement

class TestActions(
    val onClose: () -> Unit,
    val onSafety: () -> Unit,
    val onSoon: () -> Unit,
    val onConsent: (Boolean) -> Unit,
    val onOpenDocument: (String) -> Unit,
    val onStart: () -> Unit,
    val onSkipSphere: () -> Unit,
    val onWithdrawSphere: () -> Unit,
    val onRefresh: () -> Unit,
    val onAnswer: (String, JsonElement?) -> Unit,
    val onNext: () -> Unit,
    val onBack: () -> Unit,
    val onPause: () -> Unit,
    val onExpand: () -> Unit,
    val onCheckSafe: () -> Unit,
    val onCheckUnsure: () -> Unit,
    val onCheckNo: () -> Unit,
    val onKeepPrivate: () -> Unit,
    val onResolve: (Boolean) -> Unit,
)
