/*
 * The light and dark sets PairAppTheme picks between: extended colours, backdrops and Material 3
 * colour schemes. Brand navy, pink and sky are the colours of the logo; the pastel containers are
 * the BandTone pairs.
 */
package ru.ixnorix.pair.ui.theme.app

import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.ui.graphics.Color

/**
 * Navy is the light primary and text colour, and the dark sets' on-colour for their light accents.
 */
private val Navy = Color(0xFF101B4D)
/**
 * NavyLight replaces Navy as text and as brandNavy in the dark sets, where the background is
 * itself a dark navy.
 */
private val NavyLight = Color(0xFFE8EAFF)
private val Pink = Color(0xFFFF5A9F)
private val Sky = Color(0xFF72D2FF)

/**
 * Light set: male and female reuse the partner and self values, talk and talkContainer equal the
 * spheres accent and container, and axis equals the light scheme's outlineVariant; change them
 * together to keep them matched.
 */
val PairAppLightExtended = PairAppExtendedColors(
    self = Color(0xFFE84C8A), onSelf = Color.White,
    partner = Color(0xFF3D8BE0), onPartner = Color.White,
    good = Color(0xFF1E8A5A), goodContainer = Color(0xFFE4F5EE),
    caution = Color(0xFFB06A00), cautionContainer = Color(0xFFFFF6DA),
    talk = Color(0xFF7A55D6), talkContainer = Color(0xFFEFEAFF),
    brandNavy = Navy, brandSky = Sky,
    male = Color(0xFF3D8BE0), female = Color(0xFFE84C8A), femaleText = Color(0xFFC2185B),
    axis = Color(0xFFDCDDE8),
    layerQualityContainer = Color(0xFFFDEBF2), layerQualityAccent = Color(0xFFE0457B), onLayerQualityAccent = Color.White,
    layerRolesContainer = Color(0xFFE6F1FF), layerRolesAccent = Color(0xFF3D6FE0), onLayerRolesAccent = Color.White,
    layerSpheresContainer = Color(0xFFEFEAFF), layerSpheresAccent = Color(0xFF7A55D6), onLayerSpheresAccent = Color.White,
)

/**
 * Dark set: accents become light pastels on dark containers, so every on-colour switches from
 * white to Navy; the same pairings as in the light set hold.
 */
val PairAppDarkExtended = PairAppExtendedColors(
    self = Color(0xFFFF8FB8), onSelf = Navy,
    partner = Color(0xFF8CC8FF), onPartner = Navy,
    good = Color(0xFF6FD6A4), goodContainer = Color(0xFF18302E),
    caution = Color(0xFFFFC94D), cautionContainer = Color(0xFF2E2B38),
    talk = Color(0xFFB79CFF), talkContainer = Color(0xFF22234A),
    brandNavy = NavyLight, brandSky = Sky,
    male = Color(0xFF8CC8FF), female = Color(0xFFFF8FB8), femaleText = Color(0xFFFFB3CF),
    axis = Color(0xFF3A3F63),
    layerQualityContainer = Color(0xFF34233F), layerQualityAccent = Color(0xFFFF8FB1), onLayerQualityAccent = Navy,
    layerRolesContainer = Color(0xFF1B2A47), layerRolesAccent = Color(0xFF8CB4FF), onLayerRolesAccent = Navy,
    layerSpheresContainer = Color(0xFF22234A), layerSpheresAccent = Color(0xFFB79CFF), onLayerSpheresAccent = Navy,
)

/**
 * The glows are the brand pink and sky at low alpha (0.16 lets 84 percent of what lies beneath
 * show through); the dark backdrop lowers both.
 */
val PairAppLightBackdrop = PairAppBackdrop(
    bgGlowPink = Pink.copy(alpha = 0.16f),
    bgGlowSky = Sky.copy(alpha = 0.18f),
    coverScrim = Navy,
)

val PairAppDarkBackdrop = PairAppBackdrop(
    bgGlowPink = Pink.copy(alpha = 0.12f),
    bgGlowSky = Sky.copy(alpha = 0.10f),
    coverScrim = Color(0xFF0A0C1E),
)

/**
 * Light scheme: secondary and tertiary equal the extended self and partner colours, and
 * secondaryContainer equals layerQualityContainer. ReportCard draws its three emphases on
 * primaryContainer, surfaceContainerLow and errorContainer from this scheme or the dark one.
 */
val PairAppLightColorScheme = lightColorScheme(
    primary = Navy,
    onPrimary = Color.White,
    primaryContainer = Color(0xFFE3E6FF),
    onPrimaryContainer = Navy,
    secondary = Color(0xFFE84C8A),
    onSecondary = Color.White,
    secondaryContainer = Color(0xFFFDEBF2),
    onSecondaryContainer = Color(0xFF5A1636),
    tertiary = Color(0xFF3D8BE0),
    onTertiary = Color.White,
    background = Color(0xFFF8F7FC),
    onBackground = Navy,
    surface = Color(0xFFF8F7FC),
    onSurface = Navy,
    surfaceVariant = Color(0xFFE9E8F1),
    onSurfaceVariant = Color(0xFF565B7A),
    surfaceContainerLowest = Color.White,
    surfaceContainerLow = Color(0xFFF4F3FA),
    surfaceContainer = Color(0xFFEFEEF6),
    surfaceContainerHigh = Color(0xFFE9E8F1),
    surfaceContainerHighest = Color(0xFFE3E2EC),
    outline = Color(0xFF8A8FA8),
    outlineVariant = Color(0xFFDCDDE8),
    error = Color(0xFFBA1A1A),
    onError = Color.White,
    errorContainer = Color(0xFFFFDAD6),
    onErrorContainer = Color(0xFF410002),
)

/**
 * Dark scheme: surface equals background, surfaceContainerHighest equals surfaceVariant,
 * outlineVariant equals the dark axis, and secondary, tertiary and secondaryContainer again match
 * the dark self, partner and layerQualityContainer.
 */
val PairAppDarkColorScheme = darkColorScheme(
    primary = Color(0xFFC9CEFF),
    onPrimary = Navy,
    primaryContainer = Color(0xFF2C3566),
    onPrimaryContainer = NavyLight,
    secondary = Color(0xFFFF8FB8),
    onSecondary = Color(0xFF4A1230),
    secondaryContainer = Color(0xFF34233F),
    onSecondaryContainer = Color(0xFFFFD9E6),
    tertiary = Color(0xFF8CC8FF),
    onTertiary = Navy,
    background = Color(0xFF0F1230),
    onBackground = NavyLight,
    surface = Color(0xFF0F1230),
    onSurface = NavyLight,
    surfaceVariant = Color(0xFF262B52),
    onSurfaceVariant = Color(0xFFB8BCD8),
    surfaceContainerLowest = Color(0xFF0A0C24),
    surfaceContainerLow = Color(0xFF151938),
    surfaceContainer = Color(0xFF1A1E40),
    surfaceContainerHigh = Color(0xFF20254A),
    surfaceContainerHighest = Color(0xFF262B52),
    outline = Color(0xFF7C81A0),
    outlineVariant = Color(0xFF3A3F63),
    error = Color(0xFFFFB4AB),
    onError = Color(0xFF690005),
    errorContainer = Color(0xFF93000A),
    onErrorContainer = Color(0xFFFFDAD6),
)
