/*
 * Holds background requests while a token that is close to expiry is renewed. postRequest sends
 * every caller to one shared handler, created on first use. Its doRequest either dispatches the
 * Runnable at once or, when the stored expiry is under 300 seconds away, sets blocking, queues the
 * request and starts refreshToken. Requests that arrive while blocking is set are queued as well.
 * The refresh callback clears blocking and dispatches the whole queue whether or not the renewal
 * succeeded.
 */
package se.synenia.media.reader;

import java.util.ArrayList;
import java.util.List;

import se.synenia.media.reader.activity.SyneniaReaderApplication;
import se.synenia.media.reader.net.apiRequestHandle.RequestHandlerInterface;
import se.synenia.media.reader.thread.Dispatch;
import se.synenia.media.reader.usermanager.UserManager;
import se.synenia.media.reader.utils.Preferences;

public class CurityApiRequestHandler implements RequestHandlerInterface {
	private static CurityApiRequestHandler instance = null;
	private static List<Runnable> requestQueue = new ArrayList<>();
	private boolean blocking = false;
	private long timeout = 0L;
	private UserManager userManager = new UserManager();

	private synchronized void doRequest(Runnable runnable) {
		if (blocking) {
			requestQueue.add(runnable);
		} else {
			if (userManager.isLoggedIn() && (Preferences.getCurityId().isEmpty() ||
					Preferences.getCuritySecret().isEmpty() ||
					Preferences.getCurityExpireTimestampSec() == 0)) {
				// Logged in, but missing curity parameter, user needs to login again
				userManager.logout(true);
				Dispatch.async.bg(runnable);
			} else if (Preferences.getCurityExpireTimestampSec() < (System.currentTimeMillis() / 1000) + 300 && SyneniaReaderApplication.getAppConfig() != null
					&& System.currentTimeMillis() > timeout) {  // Expires within 5 minutes
				// Setting blocking before refreshToken makes requests that arrive before the
				// callback wait in the queue instead of starting a second refresh.
				blocking = true;
				requestQueue.add(runnable);
				refreshToken();
			} else {
				Dispatch.async.bg(runnable);
			}
		}
	}

	private void refreshToken() {
		String authoritySettings = SyneniaReaderApplication.getAppConfig().authoritySettings;
		ExpressenAuthority expressenAuthority = new ExpressenAuthority(authoritySettings);
		expressenAuthority.refreshAccessToken(ExpressenAuthoritySettings.fromJson(authoritySettings), success -> {
			// The callback runs on a background thread, so it takes the same lock as doRequest. A
			// failure at 100000 ms sets timeout to 130000, and until then requests are dispatched
			// directly with no new refresh.
			synchronized (this) {
				if (!success) {
					timeout = System.currentTimeMillis() + 30000L;
				}
				blocking = false;
				runRequestsInQueue();
			}
		});
	}

	private void runRequestsInQueue() {
		for(Runnable r : requestQueue){
			Dispatch.async.bg(r);
		}
		requestQueue.clear();
	}

	@Override
	public void postRequest(Runnable runnable) {
		synchronized (CurityApiRequestHandler.class) {
			if(instance == null){
				instance = new CurityApiRequestHandler();
			}
		}
		instance.doRequest(runnable);
	}
}
