/*
 * Forwards the login redirect's code, or an empty string when it is absent, to the app's
 * authority, then always finishes.
 */
package se.synenia.media.reader.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

/**
 * Receives example.app://auth.example/login?code=… from the browser and hands the code on.
 */
public class LoginRedirectActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri data = getIntent().getData();
		if (data != null && "/login".equals(data.getPath())) {
			String code = data.getQueryParameter("code");
			SyneniaReaderApplication.getAuthority().handleCodeFromRedirect(code != null ? code : "");
		}
		// Runs for non-login paths too, so the activity never stays open.
		finish();
	}
}
