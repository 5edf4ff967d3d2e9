/*
 * How strongly a report card stands out: the main finding, a supporting one, or a warning.
 */
package ru.ixnorix.pair.ui.model

enum class ReportCardEmphasis {
    Primary,
    Supporting,
    Attention,
}
