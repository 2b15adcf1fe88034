/*
 * Working replacement for the tracker SDK's report class, which no registry serves: a report of
 * named values.
 */
package it.dorlatro.sdk.compress;

import java.util.Map;
import java.util.TreeMap;

public final class j {
	final Map<String, String> values = new TreeMap<String, String>();

	public j a(String name, String value) {
		values.put(name, value);
		return this;
	}
}
