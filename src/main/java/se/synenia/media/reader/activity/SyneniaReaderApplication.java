/*
 * Process-wide holder: onCreate stores the application, loads the bundled JSON config and builds
 * the one authority from its authority settings, while the lifecycle callbacks track the resumed
 * activity. Every field is static, so each getter gives null until onCreate has run.
 */
package se.synenia.media.reader.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;

import se.synenia.media.reader.ExpressenAuthority;
import se.synenia.media.reader.R;
import se.synenia.media.reader.model.AppConfig;
import se.synenia.media.reader.utils.JsonUtils;

public class SyneniaReaderApplication extends Application implements Application.ActivityLifecycleCallbacks {
	private static SyneniaReaderApplication instance;
	/**
	 * The resumed activity, or null between a pause and the next resume.
	 */
	private static Activity currentActivity;
	private static AppConfig appConfig;
	private static ExpressenAuthority authority;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first because Preferences reaches SharedPreferences through getInstance.
		instance = this;
		registerActivityLifecycleCallbacks(this);
		try (InputStream is = getResources().openRawResource(R.raw.app_config)) {
			appConfig = JsonUtils.getObjectMapper().readValue(is, AppConfig.class);
		} catch (IOException e) {
			// A missing or unreadable config stops startup here rather than leaving appConfig
			// null.
			throw new IllegalStateException("Cannot read the app config", e);
		}
		// Needs appConfig, so it must come after the read above.
		authority = new ExpressenAuthority(appConfig.authoritySettings);
	}

	public static SyneniaReaderApplication getInstance() {
		return instance;
	}

	public static Activity getCurrentActivity() {
		return currentActivity;
	}

	public static AppConfig getAppConfig() {
		return appConfig;
	}

	/** The app's one sign-in authority. Login and its redirect both reach it. */
	public static ExpressenAuthority getAuthority() {
		return authority;
	}

	@Override
	public void onActivityResumed(Activity activity) {
		currentActivity = activity;
	}

	@Override
	public void onActivityPaused(Activity activity) {
		// Clears only when the pausing activity is still the current one, so a pause that arrives
		// after another activity has resumed does not wipe the new one.
		if (currentActivity == activity) {
			currentActivity = null;
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
