/*
 * End-to-end login tests against the local sign-in server. They cover client registration and the
 * authorize page, redirect handling, incomplete settings, a missing Custom Tabs browser, an empty
 * registration token, bad redirects and logout. Each test drives the app's authority and then
 * checks server requests, preferences, toasts and started intents.
 */
package se.synenia.media.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import se.synenia.media.reader.activity.SyneniaReaderApplication;
import se.synenia.media.reader.event.UserTokenUpdatedEvent;
import se.synenia.media.reader.thread.EventBus;
import se.synenia.media.reader.utils.Preferences;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends SignInTestSupport {
	private static final String BASE = "http://127.0.0.1:18080/";

	/**
	 * Collects the tokens from each UserTokenUpdatedEvent, so a test can count how often the event
	 * was posted.
	 */
	public static class TokenListener {
		final List<String> tokens = new ArrayList<>();

		@Subscribe
		public void onTokenUpdated(UserTokenUpdatedEvent event) {
			tokens.add(event.token);
		}
	}

	@Test
	public void loginRegistersClientAndOpensAuthorizePage() throws Exception {
		// Without this call no browser offers Custom Tabs, and login takes the fallback path
		// tested further down.
		installCustomTabsBrowser();
		Activity screen = resumeScreen();

		Intent browser = loginUntilBrowserOpens(screen, () -> {});

		// The authorize URL carries the client id that was just registered and saved, so the
		// expected string reads it back from Preferences.
		assertEquals(BASE + "authorize?response_type=code&client_id=" + Preferences.getCurityId()
				+ "&redirect_uri=example.app://auth.example/login", browser.getDataString());
		assertFalse(Preferences.getCuritySecret().isEmpty());
		assertEquals(BROWSER, browser.getPackage());
		assertEquals(Preferences.getTopbarColor(), browser.getIntExtra("android.support.customtabs.extra.TOOLBAR_COLOR", 0));
		// The order is exact: a client_credentials token first, then registration using it. No
		// other request is sent before the browser opens.
		assertEquals(List.of("POST /token", "POST /client-registration"), server.requests);
	}

	@Test
	public void redirectCodeCompletesLoginOnce() throws Exception {
		Activity screen = resumeScreen();
		AtomicInteger callbacks = new AtomicInteger();
		TokenListener listener = new TokenListener();
		// Registered on the shared default bus; the finally block removes it even on failure, so
		// later tests are not affected.
		EventBus.getDefault().register(listener);
		try {
			deliverRedirect(loginUntilBrowserOpens(screen, callbacks::incrementAndGet));
			await(() -> callbacks.get() > 0);
		} finally {
			EventBus.getDefault().unregister(listener);
		}

		// Gives a second callback or event time to appear before counting.
		settle();
		assertEquals(1, callbacks.get());
		assertEquals(List.of(Preferences.getToken()), listener.tokens);
		assertFalse(Preferences.getCurityRefreshToken().isEmpty());
		// The server's expires_in is 3600, so the stored expiry minus now lies just at or below
		// 3600; the lower bound allows up to ten seconds of test time.
		long expiresIn = Preferences.getCurityExpireTimestampSec() - System.currentTimeMillis() / 1000;
		assertTrue(expiresIn > 3590 && expiresIn <= 3600);
		assertTrue(server.requests.contains("POST /api/auth/curity"));
	}

	@Test
	public void incompleteSettingsShowMessageAndStillStartChain() throws Exception {
		resumeScreen();
		// There is no software_id, so the server rejects registration with 400 after the token
		// request.
		new ExpressenAuthority("{\"dcr_base_url\":\"" + BASE + "\",\"dcr_static_client_id\":\"dcr-client\","
				+ "\"dcr_static_client_secret\":\"dcr-secret\"}").login(() -> {});

		await(() -> server.requests.size() == 2);
		assertEquals(SyneniaReaderApplication.getInstance().getString(R.string.login_failed_general),
				ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("POST /token", "POST /client-registration"), server.requests);
	}

	@Test
	public void withoutCustomTabsBrowserWarnsAndStillOpensPage() throws Exception {
		Activity screen = resumeScreen();

		Intent browser = loginUntilBrowserOpens(screen, () -> {});

		assertEquals(SyneniaReaderApplication.getInstance().getString(R.string.login_failed_no_browser),
				ShadowToast.getTextOfLatestToast());
		// With no Custom Tabs browser the intent has no package, so any browser may open the page.
		assertNull(browser.getPackage());
		assertTrue(browser.getDataString().startsWith(BASE + "authorize?"));
	}

	@Test
	public void emptyRegistrationTokenEndsChain() throws Exception {
		List<String> calls = new ArrayList<>();
		// A separate server on a free port that answers every path with an empty access token.
		HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		empty.createContext("/", ex -> {
			calls.add(ex.getRequestURI().getPath());
			byte[] body = "{\"access_token\":\"\"}".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		empty.start();
		try {
			Activity screen = resumeScreen();
			new ExpressenAuthority("{\"software_id\":\"reader-app\",\"dcr_base_url\":\"http://127.0.0.1:"
					+ empty.getAddress().getPort() + "/\",\"dcr_static_client_id\":\"a\",\"dcr_static_client_secret\":\"b\"}")
					.login(() -> {});
			await(() -> !calls.isEmpty());
			settle();
			// Only the token request is made: the empty token stops the chain before registration
			// and before any browser opens.
			assertEquals(List.of("/token"), calls);
			assertNull(shadowOf(screen).peekNextStartedActivity());
		} finally {
			empty.stop(0);
		}
	}

	@Test
	public void redirectWithoutCodeOrClientDoesNothing() throws Exception {
		// Three redirects, each missing one of code, client id or secret; none of them may reach
		// the server.
		Preferences.setCurityId("client");
		Preferences.setCuritySecret("secret");
		// An empty code value, which reaches the authority as an empty string.
		deliver(android.net.Uri.parse("example.app://auth.example/login?code="));
		Preferences.setCurityId("");
		deliver(android.net.Uri.parse("example.app://auth.example/login?code=abc"));
		Preferences.setCurityId("client");
		Preferences.setCuritySecret("");
		deliver(android.net.Uri.parse("example.app://auth.example/login?code=abc"));

		settle();
		assertTrue(server.requests.isEmpty());
	}

	@Test
	public void logoutClearsSessionAndOpensLogoutPage() throws Exception {
		Activity screen = resumeScreen();
		Preferences.setToken("app-token");
		Preferences.setCurityRefreshToken("refresh");
		Preferences.setCurityExpireTimestampSec(123);

		// The logout page is started from the resumed activity, and the session values asserted
		// below are cleared.
		SyneniaReaderApplication.getAuthority().logout();
		await(() -> shadowOf(screen).peekNextStartedActivity() != null);

		assertEquals(BASE + "authenticate/logout?redirect_uri=example.app://auth.example/logout",
				shadowOf(screen).getNextStartedActivity().getDataString());
		assertEquals("", Preferences.getCurityRefreshToken());
		assertEquals(0, Preferences.getCurityExpireTimestampSec());
		assertEquals("", Preferences.getToken());
	}
}
