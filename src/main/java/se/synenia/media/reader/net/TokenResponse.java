/*
 * Immutable status-and-body pair from the token exchange, with a 2xx test and lenient extraction
 * of the body's result object.
 */
package se.synenia.media.reader.net;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app backend's answer to a token exchange: status code and body text.
 */
public class TokenResponse {
	private final int code;
	private final String body;

	public TokenResponse(int code, String body) {
		this.code = code;
		this.body = body;
	}

	public boolean isSuccessful() {
		// A 302 or a 401 counts as failure; only 200 through 299 pass.
		return code >= 200 && code < 300;
	}

	public String getBody() {
		return body;
	}

	/**
	 * The body's "result" object, or null when the body has none or is not JSON.
	 */
	public JSONObject getResult() {
		try {
			return new JSONObject(body).optJSONObject("result");
		} catch (JSONException e) {
			return null;
		}
	}
}
