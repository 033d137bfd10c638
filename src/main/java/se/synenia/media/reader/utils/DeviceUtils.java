/*
 * Finds a browser that supports Custom Tabs by checking each app that handles a web link for the
 * Custom Tabs service.
 */
package se.synenia.media.reader.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

public class DeviceUtils {
	private static final String ACTION_CUSTOM_TABS_CONNECTION = "android.support.customtabs.action.CustomTabsService";

	/**
	 * Returns the package of an installed browser that offers the Custom Tabs service, or null.
	 */
	public static String getCustomTabsPackages(Context context) {
		PackageManager pm = context.getPackageManager();
		// Any http URL works as a probe, since it only selects apps that open web links.
		Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));
		for (ResolveInfo info : pm.queryIntentActivities(browse, 0)) {
			Intent service = new Intent(ACTION_CUSTOM_TABS_CONNECTION).setPackage(info.activityInfo.packageName);
			if (pm.resolveService(service, 0) != null) {
				// The first match in the package manager's result order wins; null tells the
				// caller that none exists.
				return info.activityInfo.packageName;
			}
		}
		return null;
	}
}
