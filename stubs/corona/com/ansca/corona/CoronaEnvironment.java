// Stand-in for the Corona (Solar2D) host runtime, over the LuaJ VM; not the real engine.
package com.ansca.corona;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's process-wide state: the running activity and the runtime listeners.
 */
public final class CoronaEnvironment {

	private static final List<CoronaRuntimeListener> listeners = new ArrayList<CoronaRuntimeListener>();
	private static CoronaActivity activity;
	private static Context applicationContext;

	private CoronaEnvironment() {
	}

	public static synchronized void addRuntimeListener(CoronaRuntimeListener listener) {
		listeners.add(listener);
	}

	static synchronized List<CoronaRuntimeListener> getRuntimeListeners() {
		return new ArrayList<CoronaRuntimeListener>(listeners);
	}

	/** The runtime is gone: its plugins' listeners go with it. */
	static synchronized void removeRuntimeListeners() {
		listeners.clear();
	}

	public static CoronaActivity getCoronaActivity() {
		return activity;
	}

	static void setCoronaActivity(CoronaActivity coronaActivity) {
		activity = coronaActivity;
		if (coronaActivity != null) {
			applicationContext = coronaActivity.getApplicationContext();
		}
	}

	public static Context getApplicationContext() {
		return applicationContext;
	}
}
