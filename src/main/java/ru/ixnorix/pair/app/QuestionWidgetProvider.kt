/*
 * On each update, every widget instance gets the same views from Widgets.questionViews, built once
 * per id; nothing in them depends on the id.
 */
package ru.ixnorix.pair.app

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context

/** Виджет вопроса: каждому экземпляру — одни и те же views. */
class QuestionWidgetProvider : AppWidgetProvider() {

    override fun onUpdate(context: Context, manager: AppWidgetManager, ids: IntArray) {
        ids.forEach { manager.updateAppWidget(it, Widgets.questionViews(context)) }
    }
}
