/*
 * Queues a long Toast on the main thread using the application context, so it works from any
 * thread and needs no activity.
 */
package se.synenia.media.reader.utils;

import android.widget.Toast;

import se.synenia.media.reader.activity.SyneniaReaderApplication;
import se.synenia.media.reader.thread.Dispatch;

/**
 * Shows a short message to the user on the main thread, as a Toast.
 */
public class SnackBarHelper {
	public static void showSnackBar(String message) {
		Dispatch.async.main(() ->
				Toast.makeText(SyneniaReaderApplication.getInstance(), message, Toast.LENGTH_LONG).show());
	}
}
