/*
 * Shared base for the sign-in tests. It runs a SignInServer on the config's port around each test.
 * Its helpers drive Robolectric's paused main looper, fake a Custom Tabs browser, start a login
 * and play the browser's part in the redirect.
 */
package se.synenia.media.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Looper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import se.synenia.media.reader.activity.LoginRedirectActivity;
import se.synenia.media.reader.activity.SyneniaReaderApplication;
import standin.SignInServer;

/**
 * Runs each test against the sign-in stand-in on the port of the shipped config.
 */
public abstract class SignInTestSupport {
	static final String BROWSER = "org.example.browser";
	SignInServer server;

	@Before
	public void startServer() throws Exception {
		// The port and static client come from the same settings the app reads, so the app reaches
		// this server unchanged.
		server = SignInServer.fromAuthoritySettings(SyneniaReaderApplication.getAppConfig().authoritySettings);
		server.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Idles the main looper until done holds, for at most 10 s. */
	static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		// Background threads run in real time, but main-looper posts run only when the looper is
		// idled, so each pass idles it and then sleeps briefly.
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) fail("Timed out");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// A final idle runs whatever the last background step posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets background work that should not happen have its chance. */
	static void settle() throws InterruptedException {
		// 500 ms is all the time unwanted work gets; anything slower passes unnoticed.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Activity resumeScreen() {
		// setup resumes the activity, which makes it the app's current activity.
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	static void installCustomTabsBrowser() {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = BROWSER;
		// Must match the probe intent that DeviceUtils builds, or the browser is not found.
		pm.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com")), browser);
		ResolveInfo tabs = new ResolveInfo();
		tabs.serviceInfo = new ServiceInfo();
		tabs.serviceInfo.packageName = BROWSER;
		// Answers the package-scoped Custom Tabs service lookup, which DeviceUtils checks next.
		pm.addResolveInfoForIntent(new Intent("android.support.customtabs.action.CustomTabsService").setPackage(BROWSER), tabs);
	}

	/** Logs in on the app's authority and returns the intent that opens the authorize page. */
	static Intent loginUntilBrowserOpens(Activity screen, Runnable onSuccess) throws InterruptedException {
		SyneniaReaderApplication.getAuthority().login(onSuccess);
		await(() -> shadowOf(screen).peekNextStartedActivity() != null);
		// getNextStartedActivity consumes the intent, so later peeks see only newer starts.
		return shadowOf(screen).getNextStartedActivity();
	}

	/** Plays the browser: follows the authorize redirect and delivers it to the app. */
	static void deliverRedirect(Intent browserIntent) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(browserIntent.getDataString()).openConnection();
		// Reads the 302 itself instead of following it, because the Location is an app link meant
		// for LoginRedirectActivity.
		con.setInstanceFollowRedirects(false);
		assertEquals(302, con.getResponseCode());
		deliver(Uri.parse(con.getHeaderField("Location")));
	}

	static void deliver(Uri redirect) {
		Intent intent = new Intent(Intent.ACTION_VIEW, redirect).addCategory(Intent.CATEGORY_BROWSABLE);
		// Resolves through the manifest's intent filters, which proves the redirect would reach
		// LoginRedirectActivity.
		ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		assertEquals(LoginRedirectActivity.class.getName(), target.activityInfo.name);
		// create alone runs onCreate, and onCreate must finish the activity.
		assertTrue(Robolectric.buildActivity(LoginRedirectActivity.class, intent).create().get().isFinishing());
	}
}
