/*
 * Holds the app's configuration as decoded from snake_case keyed data through
 * kotlinx.serialization, with nested types for auth, tab pages, in-app products, push
 * notifications, statistics, podcast and similar sections. Every property has a default, so a
 * payload can carry any subset of keys, and archiveDatepickerEarliestDate is read and written
 * through DateSerializer rather than a built-in Date serializer.
 */
package se.synenia.storage.model.appconfig

import java.util.Date
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AppConfigurationStorage(
    @SerialName("app_base_url")
    val appBaseUrl: String? = null,
    @SerialName("app_name")
    val appName: String? = null,
    @SerialName("archive_datepicker_earliest_date")
    @Serializable(with = DateSerializer::class)
    val archiveDatepickerEarliestDate: Date? = null,
    val auth: Auth? = null,
    val cmp: CmpStorageModel? = null,
    val favorites: Favorites? = null,
    @SerialName("app_has_issue_search")
    val isAppHasIssueSearch: Boolean = false,
    @SerialName("start_page_archive")
    val startPageArchive: String? = null,
    @SerialName("sharing_enabled")
    val isSharingEnabled: Boolean = false,
    @SerialName("top_bar_background_color")
    val topBarBackgroundColor: String? = null,
    @SerialName("top_bar_text_color")
    val topBarTextColor: String? = null,
    @SerialName("tab_bar_selected_text_color")
    val tabBarSelectedTextColor: String? = null,
    @SerialName("tab_bar_background_color")
    val tabBarBackgroundColor: String? = null,
    @SerialName("tab_pages")
    val tabPages: List<TabPage> = emptyList(),
    @SerialName("in_app_products")
    val inAppProducts: List<InAppProduct> = emptyList(),
    @SerialName("push_notifications")
    val pushNotification: PushNotification? = null,
    @SerialName("title_ids_with_ads")
    val titlesWithAds: List<Int> = emptyList(),
    @SerialName("start_page")
    val startPage: StartPageData? = null,
    val statistics: Statistics? = null,
    @SerialName("media_host")
    val mediaHost: String? = null,
    val settings: Settings = Settings(),
    @SerialName("archive_title_single_select")
    val archiveTitleSingleSelect: Boolean = false,
    @SerialName("app_rating")
    val appRating: String? = null,
    @SerialName("title_page")
    val titlePage: TitlePage? = null,
    @SerialName("collective_work_mode")
    val collectiveWorkMode: String? = null,
    @SerialName("context_token")
    val contextToken: ContextToken? = null,
    @SerialName("user_preferred_title")
    val userPreferredTitle: UserPreferredTitle? = null,
    @SerialName("force_login_configuration")
    val forceLoginConfiguration: ForceLoginConfiguration? = null,
    @SerialName("podcast")
    val podcastConfiguration: PodcastConfiguration? = null
)
