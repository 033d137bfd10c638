/*
 * Holds the authority settings that Jackson maps from snake_case JSON keys to public fields.
 * Unknown keys are ignored, and absent ones stay null, which login checks for.
 */
package se.synenia.media.reader;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import se.synenia.media.reader.utils.JsonUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ExpressenAuthoritySettings {
	private static final String TAG = ExpressenAuthoritySettings.class.getSimpleName();

	@JsonProperty("software_id")
	public String softwareId = null;
	@JsonProperty("dcr_static_client_secret")
	public String dcrStaticClientSecret = null;
	@JsonProperty("dcr_base_url")
	public String dcrBaseUrl = null;
	@JsonProperty("dcr_static_client_id")
	public String dcrStaticClientId = null;


	/**
	 * Logs any parse failure and returns null instead of throwing. The ExpressenAuthority
	 * constructor turns that null into an IllegalArgumentException.
	 */
	public static ExpressenAuthoritySettings fromJson(String json) {
		try {
			return JsonUtils.getObjectMapper().readValue(json, ExpressenAuthoritySettings.class);
		}
		catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			return null;
		}
	}

	public String getDcrBaseUrl() {
		return dcrBaseUrl;
	}

	public String getDcrStaticClientId() {
		return dcrStaticClientId;
	}

	public String getDcrStaticClientSecret() {
		return dcrStaticClientSecret;
	}

	public String getSoftwareId() {
		return softwareId;
	}
}
