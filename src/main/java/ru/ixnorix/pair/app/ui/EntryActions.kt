package ru.ixnorix.pair.app.ui

// Колбэки экранов входа, собранные в один объект.
class EntryActions(
    val onStart: () -> Unit,
    val onHaveCode: () -> Unit,
    val onBack: () -> Unit,
    val onPreview: (String) -> Unit,
    val onAcceptInvite: () -> Unit,
    val onRequestCode: (String) -> Unit,
    val onVerify: (String) -> Unit,
    val onConsent: (Boolean) -> Unit,
    val onAcceptConsent: () -> Unit,
    val onProfile: (String, String) -> Unit,
    val onSafety: () -> Unit,
    // Необязательные колбэки: по умолчанию — заглушки или один из основных.
    val onSocial: (String) -> Unit = {},
    val onSignIn: () -> Unit = onStart,
    val onChooseCreate: () -> Unit = {},
    val onSignOut: () -> Unit = {},
    // Дефолт = onBack.
    val onNotNow: () -> Unit = onBack,
    // Дефолт = onStart.
    val onEmailStart: () -> Unit = onStart,
    val onAbout: (String, Int, Int, Int) -> Unit = { _, _, _, _ -> },
    val onPhoto: (ByteArray?) -> Unit = { },
    val onPhotoNext: () -> Unit = { },
    val onUnderAge: () -> Unit = { },
    val onSwitchGo: () -> Unit = { },
    val onCreateOwn: () -> Unit = onStart,
)
