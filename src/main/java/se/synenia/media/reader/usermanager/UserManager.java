/*
 * Session state kept in Preferences: an empty app token means logged out.
 */
package se.synenia.media.reader.usermanager;

import se.synenia.media.reader.utils.Preferences;

public class UserManager {
	public boolean isLoggedIn() {
		return !Preferences.getToken().isEmpty();
	}

	/**
	 * Clears the app token. With clearCurity, the Curity client and its tokens go too.
	 */
	public void logout(boolean clearCurity) {
		Preferences.setToken("");
		// Without clearCurity, the client id, secret, refresh token and expiry all stay stored.
		if (clearCurity) {
			Preferences.setCurityId("");
			Preferences.setCuritySecret("");
			Preferences.setCurityRefreshToken("");
			Preferences.setCurityExpireTimestampSec(0);
		}
	}
}
