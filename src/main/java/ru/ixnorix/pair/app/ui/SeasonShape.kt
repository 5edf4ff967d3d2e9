/*
 * Names the twelve line-art stamps that season backgrounds pick from and draw.
 */
package ru.ixnorix.pair.app.ui

internal enum class SeasonShape {
    SNOWFLAKE,
    FIR,
    HEART,
    ROSE,
    STAR,
    SMILE,
    SUN,
    LEAF,
    WAVE,
    CHAMOMILE,
    HOUSE,
    TULIP
}
