/*
 * Runs a login flow as a chain of background network steps. login stores a callback and error
 * texts, then getAccessToken gets a client-credentials token, getClientIdAndSecret registers a
 * client and saves its id and secret, and getCode opens the authorize page in a custom tab. The
 * code that comes back through the redirect reaches handleCodeFromRedirect, which trades it for
 * access and refresh tokens. setTokenFromContent then turns the access token into the app token
 * and runs the callback. refreshAccessToken renews the tokens and reports the result to a
 * listener, and logout clears the stored session and opens the logout page. onSuccess is shared by
 * every step, and any failure in the chain clears it.
 */
package se.synenia.media.reader;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import se.synenia.media.reader.activity.SyneniaReaderApplication;
import se.synenia.media.reader.event.UserTokenUpdatedEvent;
import se.synenia.media.reader.net.AuthUpdateException;
import se.synenia.media.reader.net.AuthenticationApi;
import se.synenia.media.reader.net.TokenResponse;
import se.synenia.media.reader.net.authorization.AuthorityBase;
import se.synenia.media.reader.thread.Dispatch;
import se.synenia.media.reader.thread.EventBus;
import se.synenia.media.reader.usermanager.UserManager;
import se.synenia.media.reader.utils.DeviceUtils;
import se.synenia.media.reader.utils.Preferences;
import se.synenia.media.reader.utils.SnackBarHelper;

import unnamed.CustomTabsIntent;
import jodd.json.JsonSerializer;

public class ExpressenAuthority extends AuthorityBase {
	private static final String TAG = ExpressenAuthority.class.getSimpleName();
	private final ExpressenAuthoritySettings settings;
	private int topBarColor;
	/**
	 * Both strings stay empty until login runs; logout loads only errorString. While they are
	 * empty, failures are only logged, as in the instance CurityApiRequestHandler creates for
	 * refreshing.
	 */
	private String errorStringBrowser = "";
	private String errorString = "";
	/**
	 * Callback from login. setTokenFromContent runs it once and then clears it, and any failure in
	 * the chain clears it so that a later success cannot run it.
	 */
	private Runnable onSuccess = null;


	/**
	 * A settings string that fails to parse throws here, so settings is never null after
	 * construction.
	 */
	public ExpressenAuthority(String settingsJsonString) {
		super("expressen", new UserManager());

		ExpressenAuthoritySettings s = ExpressenAuthoritySettings.fromJson(settingsJsonString);
		if (s == null) throw new IllegalArgumentException("Parsed authority settings are null");
		settings = s;
	}

	/**
	 * An empty token ends the flow and drops the callback. Otherwise a client is registered by
	 * posting {"software_id": ...} as JSON with the token as bearer. The path is appended straight
	 * to getDcrBaseUrl(), so the base must end in a slash.
	 */
	private void getClientIdAndSecret(final Context context, String token){
		if (token.isEmpty()) {
			onSuccess = null;
			return;
		}
		Dispatch.async.bg(() -> {
			try {
				String url = settings.getDcrBaseUrl() + "client-registration";
				URL urlClientRegistration = new URL(url);
				HttpURLConnection con = (HttpURLConnection) urlClientRegistration.openConnection();
				con.setConnectTimeout(5000);
				con.setRequestMethod("POST");
				con.setRequestProperty("Authorization", "Bearer " + token);
				con.setRequestProperty("Content-Type", "application/javascript");
				con.setRequestProperty("Accept-Encoding", "gzip, deflate");
				con.setDoOutput(true);
				con.setDoInput(true);

				Map<String, Object> parameters = new HashMap<>();
				parameters.put("software_id", settings.getSoftwareId());
				OutputStream os = con.getOutputStream();
				BufferedWriter writer = new BufferedWriter(
						new OutputStreamWriter(os, StandardCharsets.UTF_8));
				writer.write(new JsonSerializer().serialize(parameters));
				writer.flush();
				writer.close();
				os.close();

				con.connect();
				InputStream is = con.getInputStream();
				BufferedReader rd = new BufferedReader(new InputStreamReader(is));
				StringBuilder result = new StringBuilder();
				String line;
				while ((line = rd.readLine()) != null) {
					result.append(line).append("\n");
				}

				JSONObject reader = new JSONObject(result.toString());
				String id = reader.getString("client_id");
				String secret = reader.getString("client_secret");
				// Saved before getCode, which reads the stored id to decide whether to go on;
				// handleCodeFromRedirect and refreshAccessToken read both later. A response
				// lacking either key throws, and the flow ends in the catch.
				Preferences.setCurityId(id);
				Preferences.setCuritySecret(secret);

				getCode(context, id);
			} catch (Exception e) {
				if (!errorString.isEmpty()) {
					SnackBarHelper.showSnackBar(errorString);
				}
				Log.e(TAG, e.getMessage(), e);
				onSuccess = null;
			}
		});
	}

	/**
	 * Switches to the main thread to open the authorize page in a custom tab. The code comes back
	 * through this redirect URI, which handleCodeFromRedirect sends again when it trades the code.
	 */
	private void getCode(final Context context, String id){
		if (Preferences.getCurityId().equals("")) {
			return;
		}
		Dispatch.async.main(() -> {
			try {
				String url = settings.getDcrBaseUrl() + "authorize?response_type=code&client_id=" + id +
						"&redirect_uri=example.app://auth.example/login";
				CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
				builder.setToolbarColor(topBarColor);
				builder.applyDefaults();
				CustomTabsIntent customTabsIntent = builder.build();
				String packageName = DeviceUtils.getCustomTabsPackages(context);
				// Without a custom tabs package the user is warned, but the launch still goes
				// ahead with no package set.
				if (packageName != null) {
					customTabsIntent.intent.setPackage(packageName);
				} else if (!errorStringBrowser.isEmpty()) {
					SnackBarHelper.showSnackBar(errorStringBrowser);
				}

				customTabsIntent.launchUrl(context, Uri.parse(url));
			} catch (Exception e) {
				if (!errorString.isEmpty()) {
					SnackBarHelper.showSnackBar(errorString);
				}
				Log.e(TAG, e.getMessage(), e);
				onSuccess = null;
			}
		});
	}

	/**
	 * Form-encodes the map in its iteration order. For example, {"a": "x y", "b": "1"} gives
	 * "a=x+y&b=1" or the reverse, and an empty map gives "".
	 */
	private String getPostDataString(Map<String, String> params) throws UnsupportedEncodingException {
		StringBuilder result = new StringBuilder();
		boolean first = true;
		for(Map.Entry<String, String> entry : params.entrySet()){
			if (first){
				first = false;
			} else {
				result.append("&");
			}

			result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
			result.append("=");
			result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}

		return result.toString();
	}

	@Override
	public void onResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void handleCodeFromRedirect(final String code) {
		// An empty code or missing stored client credentials returns without clearing onSuccess,
		// so the login callback stays pending.
		if (code.equals("") || Preferences.getCurityId().equals("") || Preferences.getCuritySecret().equals("")) {
			return;
		}
		Dispatch.async.bg(() -> {
			try {
				String url = settings.getDcrBaseUrl() + "token";
				URL urlTokenRequest = new URL(url);
				HttpURLConnection con = (HttpURLConnection) urlTokenRequest.openConnection();
				con.setConnectTimeout(5000);
				con.setRequestMethod("POST");
				con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				con.setDoOutput(true);
				con.setDoInput(true);

				Map<String, String> parameters = new HashMap<>();
				parameters.put("code", code);
				parameters.put("client_id", Preferences.getCurityId());
				parameters.put("client_secret", Preferences.getCuritySecret());
				parameters.put("redirect_uri", "example.app://auth.example/login");
				parameters.put("respones_type", "token");
				parameters.put("grant_type", "authorization_code");
				OutputStream os = con.getOutputStream();
				BufferedWriter writer = new BufferedWriter(
						new OutputStreamWriter(os, StandardCharsets.UTF_8));
				writer.write(getPostDataString(parameters));
				writer.flush();
				writer.close();
				os.close();

				con.connect();
				InputStream is = con.getInputStream();
				BufferedReader rd = new BufferedReader(new InputStreamReader(is));
				StringBuilder result = new StringBuilder();
				String line;
				while ((line = rd.readLine()) != null) {
					result.append(line).append("\n");
				}

				JSONObject jsonObject = new JSONObject(result.toString());
				String accessToken = jsonObject.getString("access_token");
				String refreshToken = jsonObject.getString("refresh_token");
				// The refresh token is saved first, so it stays stored even if a later step
				// throws.
				Preferences.setCurityRefreshToken(refreshToken);
				long expiresIn = jsonObject.getInt("expires_in");
				// An expires_in of 3600 read at 1000000 seconds stores an expiry of 1003600. A
				// zero keeps the old expiry and also makes setTokenFromContent return at once, so
				// login does not finish.
				if (expiresIn != 0) {
					Preferences.setCurityExpireTimestampSec((System.currentTimeMillis() / 1000) + expiresIn);
				}
				setTokenFromContent(accessToken, expiresIn);
			} catch (Exception e) {
				if (!errorString.isEmpty()) {
					SnackBarHelper.showSnackBar(errorString);
				}
				Log.e(TAG, e.getMessage(), e);
				onSuccess = null;
			}
		});
	}

	/**
	 * Trades the access token for the app token through AuthenticationApi and reads it from
	 * result.data.token in the response body. The callback runs only while one is pending from
	 * login, but the update event is posted every time.
	 */
	private void setTokenFromContent(String accessToken, long expiresIn){
		if (accessToken.equals("") || expiresIn == 0) {
			return;
		}
		Dispatch.async.bg(() -> {
			try {
				TokenResponse tokenResponse = AuthenticationApi.getTokenByAccessToken(accessToken, expiresIn);
				if (!tokenResponse.isSuccessful() || tokenResponse.getResult() == null) {
					onSuccess = null;
					return;
				}

				String content = tokenResponse.getBody();
				JSONObject jsonObject = new JSONObject(content);
				String token = jsonObject.getJSONObject("result").getJSONObject("data").getString("token");
				Preferences.setToken(token);
				if (onSuccess != null) {
					loginSuccess(onSuccess);
					onSuccess = null;
				}
				EventBus.getDefault().post(new UserTokenUpdatedEvent(token));
			} catch (Exception e) {
				if (!errorString.isEmpty()) {
					SnackBarHelper.showSnackBar(errorString);
				}
				Log.e(TAG, e.getMessage(), e);
				onSuccess = null;
			}
		});
	}

	/**
	 * Starts the login chain with a client_credentials grant that uses the static client from
	 * settings. The returned access_token is used only to authorize the client registration.
	 */
	public void getAccessToken(final Context context){
		Dispatch.async.bg(() -> {
			try {
				String url = settings.getDcrBaseUrl() + "token";
				URL urlTokenRequest = new URL(url);
				HttpURLConnection con = (HttpURLConnection) urlTokenRequest.openConnection();
				con.setConnectTimeout(5000);
				con.setRequestMethod("POST");
				con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				con.setDoOutput(true);
				con.setDoInput(true);

				Map<String, String> parameters = new HashMap<>();
				parameters.put("grant_type", "client_credentials");
				parameters.put("scope", "dcr");
				parameters.put("client_id", settings.getDcrStaticClientId());
				parameters.put("client_secret", settings.getDcrStaticClientSecret());
				OutputStream os = con.getOutputStream();
				BufferedWriter writer = new BufferedWriter(
						new OutputStreamWriter(os, StandardCharsets.UTF_8));
				writer.write(getPostDataString(parameters));
				writer.flush();
				writer.close();
				os.close();

				con.connect();
				InputStream is = con.getInputStream();
				BufferedReader rd = new BufferedReader(new InputStreamReader(is));
				StringBuilder result = new StringBuilder();
				String line;
				while ((line = rd.readLine()) != null) {
					result.append(line).append("\n");
				}

				JSONObject jsonObject = new JSONObject(result.toString());
				String token = jsonObject.getString("access_token");
				getClientIdAndSecret(context, token);
			} catch (Exception e) {
				if (!errorString.isEmpty()) {
					SnackBarHelper.showSnackBar(errorString);
				}
				Log.e(TAG, e.getMessage(), e);
				onSuccess = null;
			}
		});
	}

	@Override
	public void login(Runnable onSuccess) {
		topBarColor = Preferences.getTopbarColor();
		this.onSuccess = onSuccess;
		errorString = SyneniaReaderApplication.getInstance().getString(R.string.login_failed_general);
		errorStringBrowser = SyneniaReaderApplication.getInstance().getString(R.string.login_failed_no_browser);
		// Incomplete settings only produce a warning and the flow still starts. With a null base
		// URL, new URL("nulltoken") throws in getAccessToken, and its catch clears the callback.
		if (settings != null && !errorString.isEmpty() && (settings.getDcrBaseUrl() == null ||
				settings.getDcrStaticClientSecret() == null || settings.getDcrStaticClientId() == null ||
				settings.getSoftwareId() == null)) {
			// Settings are incomplete, tell the user
			SnackBarHelper.showSnackBar(errorString);
		}
		getAccessToken(SyneniaReaderApplication.getCurrentActivity());
	}

	@Override
	public void logout() {
		// errorStringBrowser is not loaded here, so on an instance that never ran login a missing
		// browser goes unreported.
		final Context context = SyneniaReaderApplication.getCurrentActivity();
		errorString = context.getString(R.string.login_failed_general);
		if (settings.getDcrBaseUrl() == null && !errorString.isEmpty()) {
			SnackBarHelper.showSnackBar(errorString);
		}

		Dispatch.async.main(() -> {
			try {
				// Both are cleared before the browser opens, so the stored session ends even if
				// the launch fails. A zero expiry makes CurityApiRequestHandler call logout on the
				// next request while the user still holds an app token.
				Preferences.setCurityRefreshToken("");
				Preferences.setCurityExpireTimestampSec(0);
				String url = settings.getDcrBaseUrl() + "authenticate/logout?redirect_uri=example.app://auth.example/logout";
				CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
				builder.setToolbarColor(topBarColor);
				builder.applyDefaults();
				CustomTabsIntent customTabsIntent = builder.build();
				String packageName = DeviceUtils.getCustomTabsPackages(context);
				if (packageName != null) {
					customTabsIntent.intent.setPackage(packageName);
				} else if (!errorStringBrowser.isEmpty()) {
					SnackBarHelper.showSnackBar(errorStringBrowser);
				}

				customTabsIntent.launchUrl(context, Uri.parse(url));
				// Runs only when launchUrl returns normally; a failed launch skips it.
				logoutSuccess();
			} catch (Exception e) {
				if (!errorString.isEmpty()) {
					SnackBarHelper.showSnackBar(errorString);
				}
				Log.e(TAG, e.getMessage(), e);
			}
		});
	}

	/**
	 * Renews with a refresh_token grant that uses the stored client id, secret and refresh token,
	 * and the settings argument in place of the field. Unlike the other requests it sets a
	 * 30-second read timeout. The listener is called on the background thread.
	 */
	public void refreshAccessToken(ExpressenAuthoritySettings settings, OnCompleteListener listener){
		Dispatch.async.bg(() -> {
			try {
				String url = settings.getDcrBaseUrl() + "token";
				URL urlRefreshTokenRequest = new URL(url);
				HttpURLConnection con = (HttpURLConnection) urlRefreshTokenRequest.openConnection();
				con.setConnectTimeout(5000);
				con.setReadTimeout(30000);
				con.setRequestMethod("POST");
				con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				con.setDoOutput(true);
				con.setDoInput(true);

				Map<String, String> parameters = new HashMap<>();
				parameters.put("grant_type", "refresh_token");
				parameters.put("client_id", Preferences.getCurityId());
				parameters.put("client_secret", Preferences.getCuritySecret());
				parameters.put("refresh_token", Preferences.getCurityRefreshToken());
				OutputStream os = con.getOutputStream();
				BufferedWriter writer = new BufferedWriter(
						new OutputStreamWriter(os, StandardCharsets.UTF_8));
				writer.write(getPostDataString(parameters));
				writer.flush();
				writer.close();
				os.close();

				con.connect();
				InputStream is = con.getInputStream();
				BufferedReader rd = new BufferedReader(new InputStreamReader(is));
				StringBuilder result = new StringBuilder();
				String line;
				while ((line = rd.readLine()) != null) {
					result.append(line).append("\n");
				}

				JSONObject jsonObject = new JSONObject(result.toString());
				String token = jsonObject.getString("access_token");
				String refreshToken = jsonObject.getString("refresh_token");
				// The new refresh token and expiry are stored before the access token update, so
				// they stay saved even when that update fails and the listener receives false.
				Preferences.setCurityRefreshToken(refreshToken);
				long expiresIn = jsonObject.getInt("expires_in");
				if (expiresIn != 0) {
					Preferences.setCurityExpireTimestampSec((System.currentTimeMillis() / 1000) + expiresIn);
				}
				// An AuthUpdateException reports failure and returns. An Error reports failure
				// first and is then rethrown. Other exceptions are reported by the outer catch.
				try {
					AuthenticationApi.updateAccessToken(token, expiresIn);
				} catch (AuthUpdateException e) {
					Log.d(TAG, "Could not update access token", e);
					listener.onComplete(false);
					return;
				} catch (Error e) {
					// Report the failure before passing the error on
					listener.onComplete(false);
					throw e;
				}
				listener.onComplete(true);
			} catch (Exception e) {
				listener.onComplete(false);
				if (!errorString.isEmpty()) {
					SnackBarHelper.showSnackBar(errorString);
				}
				Log.e(TAG, e.getMessage(), e);
			}
		});
	}

	/**
	 * Receives true only after the new access token has been passed to AuthenticationApi without
	 * an exception or error.
	 */
	public interface OnCompleteListener {
		void onComplete(boolean success);
	}
}
