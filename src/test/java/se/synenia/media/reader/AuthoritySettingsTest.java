/*
 * Covers parsing of the authority settings JSON and how ExpressenAuthority treats text that does
 * not parse.
 */
package se.synenia.media.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuthoritySettingsTest {
	@Test
	public void fromJsonIgnoresUnknownKeysAndLeavesMissingNull() {
		ExpressenAuthoritySettings settings =
				ExpressenAuthoritySettings.fromJson("{\"software_id\":\"app\",\"dcr_base_url\":\"http://h/\",\"other\":1}");
		assertEquals("app", settings.getSoftwareId());
		assertEquals("http://h/", settings.getDcrBaseUrl());
		// Keys absent from the JSON stay null rather than becoming empty strings.
		assertNull(settings.getDcrStaticClientId());
		assertNull(settings.getDcrStaticClientSecret());
	}

	@Test
	public void unparsableSettingsGiveNullAndAuthorityRefusesThem() {
		assertNull(ExpressenAuthoritySettings.fromJson("not json"));
		// Unparsable text gives null from fromJson, while the String constructor rejects the same
		// text with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> new ExpressenAuthority("not json"));
	}
}
