/*
 * One ObjectMapper shared by all callers, so it is built only once.
 */
package se.synenia.media.reader.utils;

import com.fasterxml.jackson.databind.ObjectMapper;

public class JsonUtils {
	private static final ObjectMapper objectMapper = new ObjectMapper();

	public static ObjectMapper getObjectMapper() {
		return objectMapper;
	}
}
