package ru.ixnorix.pair

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/** The texts a person sees on a screen built of views (visible TextViews and buttons), in order. */
fun shownTexts(v: View): List<String> = when {
    v.visibility != View.VISIBLE -> emptyList()
    v is TextView -> listOf(v.text.toString())
    v is ViewGroup -> (0 until v.childCount).flatMap { shownTexts(v.getChildAt(it)) }
    else -> emptyList()
}

/** Every view in the tree under v, v first. */
fun views(v: View): Sequence<View> = sequenceOf(v) +
    if (v is ViewGroup) (0 until v.childCount).asSequence().flatMap { views(v.getChildAt(it)) } else emptySequence()

/** The first view of type T in the tree under v. */
inline fun <reified T : View> find(v: View): T? = views(v).filterIsInstance<T>().firstOrNull()
