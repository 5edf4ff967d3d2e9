/*
 * Groups extra Compose colors for the app theme, many paired as a color with a matching on or
 * container counterpart.
 */
package ru.ixnorix.pair.ui.theme.app

import androidx.compose.ui.graphics.Color

/**
 * Every field is required with no default, and as a data class it compares by value and offers
 * copy for deriving a variant.
 */
data class PairAppExtendedColors(
    val self: Color,
    val onSelf: Color,
    val partner: Color,
    val onPartner: Color,

    val good: Color,
    val goodContainer: Color,
    val caution: Color,
    val cautionContainer: Color,
    val talk: Color,
    val talkContainer: Color,

    val brandNavy: Color,
    val brandSky: Color,
    val male: Color,
    val female: Color,
    val femaleText: Color,
    val axis: Color,

    val layerQualityContainer: Color,
    val layerQualityAccent: Color,
    val onLayerQualityAccent: Color,
    val layerRolesContainer: Color,
    val layerRolesAccent: Color,
    val onLayerRolesAccent: Color,
    val layerSpheresContainer: Color,
    val layerSpheresAccent: Color,
    val onLayerSpheresAccent: Color,
)
