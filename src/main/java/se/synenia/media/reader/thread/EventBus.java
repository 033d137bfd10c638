/*
 * Thin static accessor; every caller gets the same library default bus.
 */
package se.synenia.media.reader.thread;

/**
 * The app's event bus, greenrobot's default instance, so listeners subscribe there.
 */
public class EventBus {
	public static org.greenrobot.eventbus.EventBus getDefault() {
		return org.greenrobot.eventbus.EventBus.getDefault();
	}
}
