/*
 * Checks that, under Robolectric, the manifest's application runs onCreate: it verifies the stored
 * instance, the shipped config, the authority and the tracking of the resumed activity.
 */
package se.synenia.media.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import se.synenia.media.reader.activity.SyneniaReaderApplication;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	@Test
	public void appStartsFromManifestWithConfigAuthorityAndResumedActivity() {
		assertSame(RuntimeEnvironment.getApplication(), SyneniaReaderApplication.getInstance());
		// The shipped config points both the backend and the identity server at the same local
		// host and port.
		assertEquals("http://127.0.0.1:18080/api/", SyneniaReaderApplication.getAppConfig().appBaseUrl);
		assertEquals("http://127.0.0.1:18080/",
				ExpressenAuthoritySettings.fromJson(SyneniaReaderApplication.getAppConfig().authoritySettings).getDcrBaseUrl());
		assertNotNull(SyneniaReaderApplication.getAuthority());

		// setup drives the activity to resumed, which fires onActivityResumed.
		ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
		assertSame(screen.get(), SyneniaReaderApplication.getCurrentActivity());
		// Pausing the current activity clears the tracked one.
		screen.pause();
		assertNull(SyneniaReaderApplication.getCurrentActivity());
	}
}
