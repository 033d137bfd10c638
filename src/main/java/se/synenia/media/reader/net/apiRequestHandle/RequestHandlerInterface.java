/*
 * Callers hand over work; implementations decide when it actually runs.
 */
package se.synenia.media.reader.net.apiRequestHandle;

/**
 * Gate that API requests pass through before they run.
 */
public interface RequestHandlerInterface {
	void postRequest(Runnable runnable);
}
