/*
 * Stand-in for androidx.browser's CustomTabsIntent, which is served only as an AAR. It builds a
 * plain ACTION_VIEW intent with the Custom Tabs extras and starts it.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class CustomTabsIntent {
	public static final String EXTRA_SESSION = "android.support.customtabs.extra.SESSION";
	public static final String EXTRA_TOOLBAR_COLOR = "android.support.customtabs.extra.TOOLBAR_COLOR";

	public final Intent intent;

	private CustomTabsIntent(Intent intent) {
		this.intent = intent;
	}

	public void launchUrl(Context context, Uri url) {
		intent.setData(url);
		context.startActivity(intent);
	}

	public static class Builder {
		private final Intent intent = new Intent(Intent.ACTION_VIEW);

		public Builder setToolbarColor(int color) {
			intent.putExtra(EXTRA_TOOLBAR_COLOR, color);
			return this;
		}

		/** Marks the intent as a Custom Tab without a session, so a browser opens it as one. */
		public Builder applyDefaults() {
			Bundle extras = new Bundle();
			extras.putBinder(EXTRA_SESSION, null);
			intent.putExtras(extras);
			return this;
		}

		/**
		 * Unlike androidx, whose build always adds the session extra, this stub adds it only after
		 * applyDefaults.
		 */
		public CustomTabsIntent build() {
			return new CustomTabsIntent(intent);
		}
	}
}
