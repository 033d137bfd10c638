/*
 * Keeps a provider's name and its UserManager; subclasses do the sign-in work and finish through
 * the two protected helpers below.
 */
package se.synenia.media.reader.net.authorization;

import android.content.Intent;

import se.synenia.media.reader.thread.Dispatch;
import se.synenia.media.reader.usermanager.UserManager;

/**
 * A sign-in provider. Subclasses run the login and call loginSuccess or logoutSuccess when done.
 */
public abstract class AuthorityBase {
	protected final String name;
	protected final UserManager userManager;

	public AuthorityBase(String name, UserManager userManager) {
		this.name = name;
		this.userManager = userManager;
	}

	public abstract void login(Runnable onSuccess);

	public abstract void logout();

	public abstract void onResult(int requestCode, int resultCode, Intent data);

	public abstract void handleCodeFromRedirect(String code);

	protected void loginSuccess(Runnable onSuccess) {
		// Posts to the main looper, so onSuccess runs later on the main thread even when this is
		// called from a background thread.
		Dispatch.async.main(onSuccess);
	}

	protected void logoutSuccess() {
		// Passing false clears only the app token and keeps the registered client and its tokens.
		userManager.logout(false);
	}
}
