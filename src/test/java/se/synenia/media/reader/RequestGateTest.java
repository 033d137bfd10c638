/*
 * Tests of CurityApiRequestHandler holding requests while the identity-server token is refreshed.
 * Each request records the refresh token it sees, and the server's request list shows how many
 * refreshes ran.
 */
package se.synenia.media.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import se.synenia.media.reader.usermanager.UserManager;
import se.synenia.media.reader.utils.Preferences;

@RunWith(RobolectricTestRunner.class)
public class RequestGateTest extends SignInTestSupport {
	private final List<String> ran = Collections.synchronizedList(new ArrayList<>());

	@Before
	public void newGate() {
		// Clears the handler's static instance, so no gate state carries over between tests.
		ReflectionHelpers.setStaticField(CurityApiRequestHandler.class, "instance", null);
	}

	/** Posts a request that records the refresh token it sees when it runs. */
	private void post() {
		new CurityApiRequestHandler().postRequest(() -> ran.add(Preferences.getCurityRefreshToken()));
	}

	private long tokenRequests() {
		return server.requests.stream().filter("POST /token"::equals).count();
	}

	/**
	 * Stores a session the server does not know, so any refresh of it fails with invalid_grant.
	 */
	private static void storeSession(long expiresInSec) {
		Preferences.setToken("app-token");
		Preferences.setCurityId("client");
		Preferences.setCuritySecret("secret");
		Preferences.setCurityRefreshToken("refresh");
		Preferences.setCurityExpireTimestampSec(System.currentTimeMillis() / 1000 + expiresInSec);
	}

	@Test
	public void validTokenRunsRequestAtOnce() throws Exception {
		storeSession(3600);
		post();
		await(() -> ran.size() == 1);
		settle();
		// An expiry one hour ahead needs no refresh.
		assertEquals(0, tokenRequests());
	}

	@Test
	public void expiringTokenHoldsRequestsUntilOneRefreshEnds() throws Exception {
		deliverRedirect(loginUntilBrowserOpens(resumeScreen(), () -> {}));
		await(() -> !Preferences.getToken().isEmpty());
		String oldRefreshToken = Preferences.getCurityRefreshToken();
		long before = tokenRequests();
		// An expiry sixty seconds ahead is already treated as due for refresh.
		Preferences.setCurityExpireTimestampSec(System.currentTimeMillis() / 1000 + 60);

		post();
		post();
		post();
		await(() -> ran.size() == 3);

		// The three requests share a single refresh, and each runs only after the new refresh
		// token is stored.
		assertEquals(before + 1, tokenRequests());
		for (String seen : ran) {
			assertNotEquals(oldRefreshToken, seen);
		}
	}

	@Test
	public void failedRefreshHoldsOffFurtherRefreshes() throws Exception {
		storeSession(60);
		post();
		await(() -> ran.size() == 1);
		post();
		await(() -> ran.size() == 2);
		settle();
		// The second request comes after the failed refresh and runs without a new refresh
		// attempt.
		assertEquals(1, tokenRequests());
	}

	@Test
	public void loggedInUserWithoutCurityDataIsLoggedOutAndRequestRuns() throws Exception {
		storeSession(3600);
		Preferences.setCurityId("");
		post();
		await(() -> ran.size() == 1);
		// An app token without client data logs the user out instead of refreshing.
		assertFalse(new UserManager().isLoggedIn());
		assertEquals(0, tokenRequests());
	}

	@Test
	public void requestDuringLoginKeepsTheRegisteredClient() throws Exception {
		// Login has registered a client; the request must leave it in place so that the redirect
		// below still finishes the login.
		Intent browser = loginUntilBrowserOpens(resumeScreen(), () -> {});
		post();
		await(() -> ran.size() == 1);
		deliverRedirect(browser);
		await(() -> !Preferences.getToken().isEmpty());
	}
}
