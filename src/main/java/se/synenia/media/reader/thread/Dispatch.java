/*
 * One shared instance, async, sends work either to a cached thread pool or to the main looper's
 * queue.
 */
package se.synenia.media.reader.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work on a background executor (bg) or on the main thread (main).
 */
public class Dispatch {
	public static final Dispatch async = new Dispatch();

	private final ExecutorService background = Executors.newCachedThreadPool();

	public void bg(Runnable runnable) {
		background.execute(runnable);
	}

	public void main(Runnable runnable) {
		// Posts even when called on the main thread, so the runnable never runs inline.
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
