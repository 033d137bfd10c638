/*
 * Maps the optional color fields of start-page, section and component models to @ColorInt values
 * for views. Each field goes through ColorUtils.parseColor together with a fallback color.
 * Fallbacks are either fixed android.graphics.Color constants, which need no Context, or color
 * resources resolved with ContextCompat.getColor, which is why those extensions take a Context.
 * The functions share no state and need no call order: each reads one receiver field, or up to two
 * for carousel cell text, and returns an Int. The one result that is not itself a color is the
 * carousel transparency check, which tests the alpha of the parsed cell background.
 */
package se.synenia.media.reader.utils

import android.content.Context
import android.graphics.Color

import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat

import se.synenia.media.reader.R
import se.synenia.prenly.domain.model.LatestIssueParams
import se.synenia.prenly.domain.model.Section
import se.synenia.prenly.domain.model.SectionMeta
import se.synenia.prenly.domain.model.StartPageColorParams
import se.synenia.prenly.domain.model.StartPageData
import se.synenia.prenly.domain.model.StartPageTitle
import se.synenia.prenly.domain.model.startpage.ArticlesParams
import se.synenia.prenly.domain.model.startpage.CarouselStartPageComponentParams
import se.synenia.prenly.domain.model.startpage.PodcastStartPageComponentParams
import se.synenia.prenly.domain.model.startpage.SingleIssueStartPageComponentParams
import se.synenia.prenly.domain.model.startpage.TextStartPageComponentParams

/**
 * The fallback is Color.TRANSPARENT, so no Context is needed and the carousel background is
 * see-through when the model gives no usable color.
 */
@ColorInt
fun CarouselStartPageComponentParams.getParsedBackgroundColor(): Int =
    ColorUtils.parseColor(backgroundColor, Color.TRANSPARENT)

/**
 * Kotlin evaluates both arguments before the call, so ContextCompat.getColor resolves the resource
 * even when backgroundColorCell is set.
 */
@ColorInt
fun CarouselStartPageComponentParams.getParsedBackgroundColorCell(context: Context): Int =
    ColorUtils.parseColor(backgroundColorCell, ContextCompat.getColor(context, R.color.startPageCarouselIssueBackgroundDefault))

@ColorInt
fun SingleIssueStartPageComponentParams.getParsedButtonColor(context: Context): Int =
    ColorUtils.parseColor(buttonColor, ContextCompat.getColor(context, R.color.startPageSingleIssueReadButtonDefault))

/**
 * The separator falls back to the black color resource rather than the Color.BLACK constant, so
 * its default comes from the app's resources.
 */
@ColorInt
fun TextStartPageComponentParams.getParsedSeparatorColor(context: Context): Int =
    ColorUtils.parseColor(separatorColor, ContextCompat.getColor(context, R.color.black))

@ColorInt
fun SingleIssueStartPageComponentParams.getParsedTextColorBody(context: Context): Int =
    ColorUtils.parseColor(textColorBody, ContextCompat.getColor(context, R.color.startPageSingleIssueTextDefault))

/**
 * The header field is tried first, and textColorCell is used only when textColorCellHeader is
 * null. A non-null header string is passed on as is, even if it is not a valid color, and then
 * only the resource default remains behind it.
 */
@ColorInt
fun CarouselStartPageComponentParams.getParsedTextColorCellHeader(context: Context): Int =
    ColorUtils.parseColor(textColorCellHeader ?: textColorCell, ContextCompat.getColor(context, R.color.startPageCarouselIssueHeaderTextDefault))

/**
 * This uses the same null-only chain as the header: textColorCellSubheader, then textColorCell,
 * then the subheader resource default.
 */
@ColorInt
fun CarouselStartPageComponentParams.getParsedTextColorCellSubheader(context: Context): Int =
    ColorUtils.parseColor(textColorCellSubheader ?: textColorCell, ContextCompat.getColor(context, R.color.startPageCarouselIssueSubheaderTextDefault))

@ColorInt
fun CarouselStartPageComponentParams.getParsedTextColorDescription(context: Context): Int =
    ColorUtils.parseColor(textColorDescription, ContextCompat.getColor(context, R.color.startPageComponentDescriptionTextDefault))

@ColorInt
fun CarouselStartPageComponentParams.getParsedTextColorHeader(context: Context): Int =
    ColorUtils.parseColor(textColorHeader, ContextCompat.getColor(context, R.color.startPageComponentHeaderTextDefault))

@ColorInt
fun SingleIssueStartPageComponentParams.getParsedTextColorSubheader(context: Context): Int =
    ColorUtils.parseColor(textColorSubheader, ContextCompat.getColor(context, R.color.startPageSingleIssueTextDefault))

/**
 * Defaulting happens in two layers. A null meta yields DEFAULT_PRIMARY_COLOR directly, while a
 * present meta goes through parsePrimaryColor, which hands parseColor the same constant, so both
 * paths share one default.
 */
@ColorInt
fun Section.getPrimaryColor(): Int =
    meta?.parsePrimaryColor() ?: SectionMeta.DEFAULT_PRIMARY_COLOR

/**
 * This mirrors getPrimaryColor, using the secondary field and DEFAULT_SECONDARY_COLOR.
 */
@ColorInt
fun Section.getSecondaryColor(): Int =
    meta?.parseSecondaryColor() ?: SectionMeta.DEFAULT_SECONDARY_COLOR

/**
 * It only delegates to isTransparent, so both names give the same answer for the cell background.
 */
fun CarouselStartPageComponentParams.isCellBackgroundTransparent(): Boolean =
    isTransparent()

/**
 * This checks backgroundColorCell, not backgroundColor. The fallback Color.TRANSPARENT has alpha
 * 0, so the result is true whenever parseColor returns it. An explicit value such as #00FFFFFF
 * also has alpha 0 and gives true, while #80FFFFFF has alpha 128 and gives false.
 */
fun CarouselStartPageComponentParams.isTransparent(): Boolean =
    Color.alpha(ColorUtils.parseColor(backgroundColorCell, Color.TRANSPARENT)) == 0

/**
 * Section.getPrimaryColor calls this when meta is non-null, and it can also be called directly on
 * a SectionMeta.
 */
@ColorInt
fun SectionMeta.parsePrimaryColor(): Int =
    ColorUtils.parseColor(primaryColor, SectionMeta.DEFAULT_PRIMARY_COLOR)

@ColorInt
fun SectionMeta.parseSecondaryColor(): Int =
    ColorUtils.parseColor(secondaryColor, SectionMeta.DEFAULT_SECONDARY_COLOR)

/**
 * The article card background uses a fixed Color.WHITE fallback, whereas the ArticlesParams text
 * and icon colors fall back to Context-resolved resources.
 */
@ColorInt
fun ArticlesParams.parsedArticleBackgroundColor() =
    ColorUtils.parseColor(articleBackgroundColor, Color.WHITE)

@ColorInt
fun ArticlesParams.parsedArticleExcerptTextColor(context: Context) =
    ColorUtils.parseColor(articleExcerptTextColor, ContextCompat.getColor(context, R.color.startPageAudioPlayableComponentItemTextDefault))

@ColorInt
fun ArticlesParams.parsedArticleHeadingTextColor(context: Context) =
    ColorUtils.parseColor(articleHeadingTextColor, ContextCompat.getColor(context, R.color.startPageAudioPlayableComponentItemTextDefault))

@ColorInt
fun ArticlesParams.parsedArticleImageBackgroundColor() =
    ColorUtils.parseColor(articleImageBackgroundColor, Color.BLACK)

@ColorInt
fun ArticlesParams.parsedArticleLabelTextColor(context: Context) =
    ColorUtils.parseColor(articleLabelTextColor, ContextCompat.getColor(context, R.color.startPageAudioPlayableComponentItemTextDefault))

/**
 * This background and parsedDescriptionBackgroundColor share the header text background resource
 * as their fallback, so both areas default to one color.
 */
@ColorInt
fun LatestIssueParams.parsedBackgroundColor(context: Context) =
    ColorUtils.parseColor(backgroundColor, ContextCompat.getColor(context, R.color.startPageIssueHeaderTextBackgroundDefault))

@ColorInt
fun LatestIssueParams.parsedButtonBackgroundColor(context: Context) =
    ColorUtils.parseColor(buttonBackroundColor, ContextCompat.getColor(context, R.color.startPageIssueHeaderButtonBackgroundDefault))

@ColorInt
fun LatestIssueParams.parsedButtonTextColor(context: Context) =
    ColorUtils.parseColor(buttonTextColor, ContextCompat.getColor(context, R.color.startPageIssueHeaderButtonTextDefault))

@ColorInt
fun LatestIssueParams.parsedDescriptionBackgroundColor(context: Context) =
    ColorUtils.parseColor(descriptionBackgroundColor, ContextCompat.getColor(context, R.color.startPageIssueHeaderTextBackgroundDefault))

/**
 * The description text reads primaryTextColor, with the header meta resource as its fallback.
 */
@ColorInt
fun LatestIssueParams.parsedDescriptionTextColor(context: Context) =
    ColorUtils.parseColor(primaryTextColor, ContextCompat.getColor(context, R.color.startPageIssueHeaderMetaDefault))

@ColorInt
fun PodcastStartPageComponentParams.parsedEpisodeNameTextColor() =
    ColorUtils.parseColor(episodeNameTextColor, Color.BLACK)

@ColorInt
fun ArticlesParams.parsedHeaderTextColor(context: Context) =
    ColorUtils.parseColor(headerTextColor, ContextCompat.getColor(context, R.color.startPageAudioPlayableComponentItemTextDefault))

/**
 * This and parsedTitleTextColor both read secondaryTextColor and differ only in their fallback
 * resource, subtitle versus title. A set value therefore colors the info text and the title text
 * alike.
 */
@ColorInt
fun LatestIssueParams.parsedInfoTextColor(context: Context) =
    ColorUtils.parseColor(secondaryTextColor, ContextCompat.getColor(context, R.color.startPageIssueHeaderSubtitleDefault))

@ColorInt
fun ArticlesParams.parsedPlayAllButtonTextColor(context: Context) =
    ColorUtils.parseColor(playAllButtonTextColor, ContextCompat.getColor(context, R.color.startPageComponentRightSideButtonTextDefault))

/**
 * The play and queue icons fall back to the same item button resource, both here and in
 * PodcastStartPageComponentParams.
 */
@ColorInt
fun ArticlesParams.parsedPlayIconColor(context: Context) =
    ColorUtils.parseColor(playIconColor, ContextCompat.getColor(context, R.color.startPageAudioPlayableComponentItemButtonDefault))

@ColorInt
fun PodcastStartPageComponentParams.parsedPodcastEpisodeBackgroundColor() =
    ColorUtils.parseColor(podcastEpisodeBackgroundColor, Color.WHITE)

@ColorInt
fun PodcastStartPageComponentParams.parsedPodcastImageBackgroundColor() =
    ColorUtils.parseColor(podcastImageBackgroundColor, Color.BLACK)

@ColorInt
fun PodcastStartPageComponentParams.parsedPodcastsLinkTextColor(context: Context) =
    ColorUtils.parseColor(podcastsLinkTextColor, ContextCompat.getColor(context, R.color.startPageComponentRightSideButtonTextDefault))

/**
 * The primary, secondary and background colors of StartPageColorParams all fall back to
 * Color.BLACK, so none of them needs a Context.
 */
@ColorInt
fun StartPageColorParams.parsedPrimaryColor() =
    ColorUtils.parseColor(primaryColor, Color.BLACK)

@ColorInt
fun ArticlesParams.parsedQueueIconColor(context: Context) =
    ColorUtils.parseColor(queueIconColor, ContextCompat.getColor(context, R.color.startPageAudioPlayableComponentItemButtonDefault))

@ColorInt
fun StartPageColorParams.parsedSecondaryColor() =
    ColorUtils.parseColor(secondaryColor, Color.BLACK)

@ColorInt
fun PodcastStartPageComponentParams.parsedTextLabelColor(context: Context) =
    ColorUtils.parseColor(textLabelColor, ContextCompat.getColor(context, R.color.startPageAudioPlayableComponentItemTextDefault))

@ColorInt
fun LatestIssueParams.parsedTitleTextColor(context: Context) =
    ColorUtils.parseColor(secondaryTextColor, ContextCompat.getColor(context, R.color.startPageIssueHeaderTitleDefault))

/**
 * This overload takes a Context because its fallback is a resource, unlike the carousel
 * getParsedBackgroundColor, whose fallback is a constant.
 */
@ColorInt
fun SingleIssueStartPageComponentParams.getParsedBackgroundColor(context: Context): Int =
    ColorUtils.parseColor(backgroundColor, ContextCompat.getColor(context, R.color.startPageSingleIssueBackgroundDefault))

@ColorInt
fun TextStartPageComponentParams.getParsedTextColorBody(context: Context): Int =
    ColorUtils.parseColor(textColorBody, ContextCompat.getColor(context, R.color.startPageTextComponentBodyDefault))

@ColorInt
fun SingleIssueStartPageComponentParams.getParsedTextColorHeader(context: Context): Int =
    ColorUtils.parseColor(textColorHeader, ContextCompat.getColor(context, R.color.startPageSingleIssueTextDefault))

@ColorInt
fun StartPageColorParams.parsedBackgroundColor(): Int =
    ColorUtils.parseColor(backgroundColor, Color.BLACK)

@ColorInt
fun ArticlesParams.parsedDescriptionTextColor(context: Context) =
    ColorUtils.parseColor(descriptionTextColor, ContextCompat.getColor(context, R.color.startPageAudioPlayableComponentItemTextDefault))

@ColorInt
fun TextStartPageComponentParams.getParsedBackgroundColor(context: Context): Int =
    ColorUtils.parseColor(backgroundColor, ContextCompat.getColor(context, R.color.startPageTextComponentBackgroundDefault))

/**
 * The whole start-page background has its own resource fallback, separate from the component
 * background defaults.
 */
@ColorInt
fun StartPageData.parsedBackgroundColor(context: Context) =
    ColorUtils.parseColor(backgroundColor, ContextCompat.getColor(context, R.color.startPageBackgroundDefault))

@ColorInt
fun PodcastStartPageComponentParams.parsedHeaderTextColor(context: Context) =
    ColorUtils.parseColor(headerTextColor, ContextCompat.getColor(context, R.color.startPageAudioPlayableComponentItemTextDefault))

@ColorInt
fun PodcastStartPageComponentParams.parsedPlayIconColor(context: Context) =
    ColorUtils.parseColor(playIconColor, ContextCompat.getColor(context, R.color.startPageAudioPlayableComponentItemButtonDefault))

@ColorInt
fun PodcastStartPageComponentParams.parsedQueueIconColor(context: Context) =
    ColorUtils.parseColor(queueIconColor, ContextCompat.getColor(context, R.color.startPageAudioPlayableComponentItemButtonDefault))

@ColorInt
fun TextStartPageComponentParams.getParsedTextColorHeader(context: Context): Int =
    ColorUtils.parseColor(textColorHeader, ContextCompat.getColor(context, R.color.startPageTextComponentHeaderDefault))

/**
 * The title background falls back to Color.BLACK, so no Context is needed.
 */
@ColorInt
fun StartPageTitle.parsedBackgroundColor() =
    ColorUtils.parseColor(backgroundColor, Color.BLACK)

@ColorInt
fun PodcastStartPageComponentParams.parsedDescriptionTextColor(context: Context) =
    ColorUtils.parseColor(descriptionTextColor, ContextCompat.getColor(context, R.color.startPageAudioPlayableComponentItemTextDefault))

/**
 * The article list background falls back to Color.WHITE, the same as the article card background.
 */
@ColorInt
fun ArticlesParams.parsedBackgroundColor() =
    ColorUtils.parseColor(backgroundColor, Color.WHITE)

/**
 * The podcast component background falls back to Color.WHITE, matching the podcast episode
 * background.
 */
@ColorInt
fun PodcastStartPageComponentParams.parsedBackgroundColor() =
    ColorUtils.parseColor(backgroundColor, Color.WHITE)
