/*
 * Working replacement for the tracker SDK's state class, which no registry serves.
 */
package it.dorlatro.sdk.compress;

import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

final class d {
	/** The app's status on the server: 1 active, 0 inactive. */
	static volatile int a_6 = 0;
	/** Whether requests use SSL. */
	static volatile boolean a_8 = true;
	/** The device's identifiers that the server asked for, by name. */
	static final Map<String, String> a_9 = new ConcurrentSkipListMap<String, String>();

	private d() {
	}
}
