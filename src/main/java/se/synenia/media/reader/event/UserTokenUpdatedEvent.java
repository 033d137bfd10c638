/*
 * Immutable payload carrying the newly saved app token to subscribers.
 */
package se.synenia.media.reader.event;

/**
 * Posted when a new app token is stored.
 */
public class UserTokenUpdatedEvent {
	public final String token;

	public UserTokenUpdatedEvent(String token) {
		this.token = token;
	}
}
