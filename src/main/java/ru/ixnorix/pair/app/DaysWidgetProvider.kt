/*
 * Full-size home-screen widget showing how long the pair has been together: each update fills
 * every id passed in with the layout Widgets.daysViews builds for small = false.
 */
package ru.ixnorix.pair.app

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context

/** Виджет «Сколько вместе». */
class DaysWidgetProvider : AppWidgetProvider() {

    override fun onUpdate(context: Context, manager: AppWidgetManager, ids: IntArray) {
        ids.forEach { manager.updateAppWidget(it, Widgets.daysViews(context, small = false)) }
    }
}
