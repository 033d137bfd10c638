/*
 * Exchanges an identity-server access token for the app backend's token. getTokenByAccessToken
 * sends the form and returns status and body, and updateAccessToken parses them, stores the token
 * and posts the event. Any failure throws before anything is stored.
 */
package se.synenia.media.reader.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

import se.synenia.media.reader.activity.SyneniaReaderApplication;
import se.synenia.media.reader.event.UserTokenUpdatedEvent;
import se.synenia.media.reader.thread.EventBus;
import se.synenia.media.reader.utils.Preferences;

/**
 * Trades a Curity access token for the app backend's token.
 */
public class AuthenticationApi {
	/**
	 * Appended to appBaseUrl, which must end in a slash: a base ending in /api/ gives
	 * /api/auth/curity.
	 */
	private static final String TOKEN_PATH = "auth/curity";

	public static TokenResponse getTokenByAccessToken(String accessToken, long expiresIn) throws IOException {
		URL url = new URL(SyneniaReaderApplication.getAppConfig().appBaseUrl + TOKEN_PATH);
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		con.setConnectTimeout(5000);
		con.setReadTimeout(30000);
		con.setRequestMethod("POST");
		con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		con.setDoOutput(true);
		// Only the token needs encoding, because expiresIn is a long whose digits and sign are
		// form-safe.
		String form = "access_token=" + URLEncoder.encode(accessToken, "UTF-8") + "&expires_in=" + expiresIn;
		try (OutputStream os = con.getOutputStream()) {
			os.write(form.getBytes(StandardCharsets.UTF_8));
		}
		int code = con.getResponseCode();
		// Error statuses are returned, not thrown; getErrorStream may be null when there is no
		// body, and that leaves an empty body string.
		InputStream is = code < 400 ? con.getInputStream() : con.getErrorStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (is != null) {
			try (InputStream in = is) {
				in.transferTo(body);
			}
		}
		return new TokenResponse(code, body.toString("UTF-8"));
	}

	/**
	 * Exchanges a refreshed access token, stores the new app token and posts UserTokenUpdatedEvent.
	 */
	public static void updateAccessToken(String accessToken, long expiresIn) throws AuthUpdateException {
		String token;
		try {
			TokenResponse response = getTokenByAccessToken(accessToken, expiresIn);
			JSONObject result = response.getResult();
			// A 2xx body whose result.data.token is t gives t. A non-2xx status or a missing
			// result gives an empty string, and a result without data throws JSONException.
			token = response.isSuccessful() && result != null ? result.getJSONObject("data").optString("token") : "";
		} catch (IOException | JSONException e) {
			throw new AuthUpdateException("Token exchange failed", e);
		}
		// An empty token is refused here, so nothing is stored or posted.
		if (token.isEmpty()) {
			throw new AuthUpdateException("The backend gave no token", null);
		}
		Preferences.setToken(token);
		EventBus.getDefault().post(new UserTokenUpdatedEvent(token));
	}
}
