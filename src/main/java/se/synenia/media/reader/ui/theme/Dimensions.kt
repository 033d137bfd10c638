/*
 * Holds the fixed dp and sp sizes used by the Compose UI, grouped into nested objects by where
 * they are used. Some values are built from others: the pager top bar icon size is its height, and
 * the podcast details header padding reuses the content padding. Changing a base value therefore
 * also moves the values that depend on it.
 */
package se.synenia.media.reader.ui.theme

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object Dimensions {
    object Icon {
        val small = 16.dp
        val medium = 24.dp
        val large = 32.dp
        val xlarge = 42.dp
    }

    object Padding {
        val xsmall = 2.dp
        val small = 4.dp
        val medium = 8.dp
        val large = 16.dp
        val xlarge = 32.dp
    }

    object List {
        val horizontalPadding = 16.dp
        val verticalPadding = 8.dp
        /**
         * PaddingValues takes start, top, end and bottom in that order, so list items get 16dp on
         * the left and right and 8dp on the top and bottom.
         */
        val padding = PaddingValues(
            horizontalPadding,
            verticalPadding,
            horizontalPadding,
            verticalPadding
        )
    }

    object Spacing {
        val small = 4.dp
        val medium = 8.dp
        val large = 16.dp
        val xlarge = 32.dp
    }

    object MediaPlayer {
        val supportScrollPadding = 146.dp
    }

    object PagerTopBar {
        val height = 48.dp
        val textSize = 16.sp
        /**
         * The icon takes the full 48dp bar height, so it grows or shrinks with the bar.
         */
        val iconSize = height
    }

    object Podcast {
        val channelImageSize = 100.dp
    }

    object PodcastDetailsScreen {
        val contentPadding = 24.dp
        val chanelImagePadding = contentPadding
        val episodeHorizontalPadding = 16.dp
        val episodeVerticalPadding = 8.dp
        /**
         * This gives 16dp on the sides, 24dp on top (taken from contentPadding through
         * chanelImagePadding) and 8dp on the bottom.
         */
        val episodeHeaderPadding = PaddingValues(
            episodeHorizontalPadding,
            chanelImagePadding,
            episodeHorizontalPadding,
            episodeVerticalPadding
        )
    }
}
