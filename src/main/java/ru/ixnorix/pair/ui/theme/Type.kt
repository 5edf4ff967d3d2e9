/*
 * Material 3 type scale for PairTheme: the library's default styles.
 */
package ru.ixnorix.pair.ui.theme

import androidx.compose.material3.Typography

val PairTypography = Typography()
