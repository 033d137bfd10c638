/*
 * Holds the app's own text and bar colors together with a Material value; as a data class it can
 * be compared by value and copied with changes.
 */
package se.synenia.media.reader.ui.theme

import androidx.compose.ui.graphics.Color

import unnamed.Material

data class PrenlyColors(
    val topBarColor: Color,
    val topBarTextColor: Color,
    val podcastPremiumBadgeColor: Color,
    val podcastPremiumBadgeTextColor: Color,
    val muteTextColor: Color,
    val labelTextColor: Color,
    val neutralTextColor: Color,
    val itemLabelTextColor: Color,
    val material: Material
)
