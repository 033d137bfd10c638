package se.synenia.media.reader.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The app config shipped in res/raw/app_config.json.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AppConfig {
	/** The app backend's base URL, ending in a slash. */
	@JsonProperty("app_base_url")
	public String appBaseUrl = null;
	/** JSON text read by ExpressenAuthoritySettings.fromJson. */
	@JsonProperty("authority_settings")
	public String authoritySettings = null;
}
