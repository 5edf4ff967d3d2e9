/*
 * Small home-screen widget showing how long the pair has been together: each update fills every id
 * the system passes with the small layout from Widgets.daysViews.
 */
package ru.ixnorix.pair.app

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context

/** Маленький виджет «Сколько вместе». */
class DaysSmallWidgetProvider : AppWidgetProvider() {

    override fun onUpdate(context: Context, manager: AppWidgetManager, ids: IntArray) {
        ids.forEach { manager.updateAppWidget(it, Widgets.daysViews(context, small = true)) }
    }
}
