/*
 * Refresh tests that start from a full login, then call refreshAccessToken directly and check both
 * its boolean result and the stored tokens.
 */
package se.synenia.media.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.synenia.media.reader.activity.SyneniaReaderApplication;
import se.synenia.media.reader.utils.Preferences;

@RunWith(RobolectricTestRunner.class)
public class RefreshTest extends SignInTestSupport {
	private String appToken;

	@Before
	public void logIn() throws Exception {
		deliverRedirect(loginUntilBrowserOpens(resumeScreen(), () -> {}));
		await(() -> !Preferences.getToken().isEmpty());
		appToken = Preferences.getToken();
	}

	private static boolean refresh() throws Exception {
		CompletableFuture<Boolean> done = new CompletableFuture<>();
		String settings = SyneniaReaderApplication.getAppConfig().authoritySettings;
		// done::complete receives the boolean outcome, and get bounds the wait to ten seconds.
		SyneniaReaderApplication.getAuthority().refreshAccessToken(ExpressenAuthoritySettings.fromJson(settings), done::complete);
		return done.get(10, TimeUnit.SECONDS);
	}

	@Test
	public void refreshStoresNewTokensAndReportsSuccess() throws Exception {
		String refreshToken = Preferences.getCurityRefreshToken();
		Preferences.setCurityExpireTimestampSec(1);

		assertEquals(true, refresh());
		// The server issues a new refresh token on each refresh, so a successful refresh must
		// store a different one.
		assertNotEquals(refreshToken, Preferences.getCurityRefreshToken());
		assertFalse(Preferences.getCurityExpireTimestampSec() < System.currentTimeMillis() / 1000 + 3590);
		// A changed app token shows that the backend exchange also ran.
		assertNotEquals(appToken, Preferences.getToken());
	}

	@Test
	public void refusedRefreshOrRefusingBackendReportsFailure() throws Exception {
		String refreshToken = Preferences.getCurityRefreshToken();
		// A refresh token the server never issued is refused with invalid_grant.
		Preferences.setCurityRefreshToken("unknown");
		assertEquals(false, refresh());

		// The real token is still valid, because the server only consumes refresh tokens it
		// accepts.
		Preferences.setCurityRefreshToken(refreshToken);
		// The backend path moves, so the server answers 404 and the exchange fails after a
		// successful refresh; the old app token must remain.
		SyneniaReaderApplication.getAppConfig().appBaseUrl = "http://127.0.0.1:18080/elsewhere/";
		assertEquals(false, refresh());
		assertEquals(appToken, Preferences.getToken());
	}
}
