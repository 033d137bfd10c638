/*
 * Checked error of updateAccessToken; the cause is null when the backend answered without a token.
 */
package se.synenia.media.reader.net;

/**
 * The app backend did not give a new app token for a refreshed access token.
 */
public class AuthUpdateException extends Exception {
	public AuthUpdateException(String message, Throwable cause) {
		super(message, cause);
	}
}
