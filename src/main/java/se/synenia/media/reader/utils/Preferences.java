/*
 * Static getters and setters over one private SharedPreferences file. It holds the app token, the
 * registered client, that client's refresh token and expiry, and the top bar color. Empty strings
 * and 0 mean absent, since every getter falls back to those.
 */
package se.synenia.media.reader.utils;

import android.content.Context;
import android.content.SharedPreferences;

import se.synenia.media.reader.activity.SyneniaReaderApplication;

public class Preferences {
	private static final String TOKEN = "token";
	private static final String CURITY_ID = "curity_id";
	private static final String CURITY_SECRET = "curity_secret";
	private static final String CURITY_REFRESH_TOKEN = "curity_refresh_token";
	private static final String CURITY_EXPIRE_TIMESTAMP_SEC = "curity_expire_timestamp_sec";
	private static final String TOPBAR_COLOR = "topbar_color";
	/**
	 * Returned by getTopbarColor when no color is stored.
	 */
	private static final int DEFAULT_TOPBAR_COLOR = 0xFF1E3A5F;

	private static SharedPreferences prefs() {
		// Needs SyneniaReaderApplication.onCreate to have run, since getInstance is null before
		// it.
		return SyneniaReaderApplication.getInstance().getSharedPreferences("reader", Context.MODE_PRIVATE);
	}

	public static String getToken() {
		return prefs().getString(TOKEN, "");
	}

	public static void setToken(String token) {
		// apply updates memory at once and writes to disk in the background, so a getToken right
		// after this sees the new value.
		prefs().edit().putString(TOKEN, token).apply();
	}

	public static String getCurityId() {
		return prefs().getString(CURITY_ID, "");
	}

	public static void setCurityId(String id) {
		prefs().edit().putString(CURITY_ID, id).apply();
	}

	public static String getCuritySecret() {
		return prefs().getString(CURITY_SECRET, "");
	}

	public static void setCuritySecret(String secret) {
		prefs().edit().putString(CURITY_SECRET, secret).apply();
	}

	public static String getCurityRefreshToken() {
		return prefs().getString(CURITY_REFRESH_TOKEN, "");
	}

	public static void setCurityRefreshToken(String refreshToken) {
		prefs().edit().putString(CURITY_REFRESH_TOKEN, refreshToken).apply();
	}

	public static long getCurityExpireTimestampSec() {
		// Seconds since the epoch; 0 is also the cleared value that UserManager.logout writes.
		return prefs().getLong(CURITY_EXPIRE_TIMESTAMP_SEC, 0);
	}

	public static void setCurityExpireTimestampSec(long timestampSec) {
		prefs().edit().putLong(CURITY_EXPIRE_TIMESTAMP_SEC, timestampSec).apply();
	}

	public static int getTopbarColor() {
		return prefs().getInt(TOPBAR_COLOR, DEFAULT_TOPBAR_COLOR);
	}
}
