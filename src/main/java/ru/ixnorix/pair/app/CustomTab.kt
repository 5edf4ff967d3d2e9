/*
 * Builds a browsable VIEW intent with Custom Tabs extras, so a supporting browser shows the URL in
 * a tab with the app's toolbar colour and page title and no share button.
 */
package ru.ixnorix.pair.app

import android.content.Intent
import android.net.Uri
import android.os.Bundle

/**
 * Intent для открытия URL в Custom Tab: тулбар в цвет приложения, заголовок страницы виден,
 * пересылка ссылки выключена.
 */
internal object CustomTab {
    private const val EXTRA_SESSION = "android.support.customtabs.extra.SESSION" // CustomTabsIntent.EXTRA_SESSION
    private const val TOOLBAR_COLOR = 0xFF101B4D.toInt() // цвет тулбара
    private const val EXTRA_TOOLBAR_COLOR = "android.support.customtabs.extra.TOOLBAR_COLOR"
    private const val EXTRA_TITLE_VISIBILITY = "android.support.customtabs.extra.TITLE_VISIBILITY"
    private const val SHOW_PAGE_TITLE = 1
    // androidx.browser.customtabs.CustomTabsIntent.EXTRA_*
    private const val EXTRA_SHARE_STATE = "androidx.browser.customtabs.extra.SHARE_STATE"
    private const val SHARE_STATE_OFF = 2

    fun intent(url: String): Intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        .addCategory(Intent.CATEGORY_BROWSABLE)
        .putExtras(Bundle().apply {
            // Putting the session extra, even as a null binder, is what marks the intent as a
            // Custom Tabs request; without it the browser opens a plain page.
            putBinder(EXTRA_SESSION, null)
        })
        .putExtra(EXTRA_TOOLBAR_COLOR, TOOLBAR_COLOR)
        .putExtra(EXTRA_SHARE_STATE, SHARE_STATE_OFF) // кнопка «Поделиться» выключена
        .putExtra(EXTRA_TITLE_VISIBILITY, SHOW_PAGE_TITLE) // показывать заголовок страницы
}
