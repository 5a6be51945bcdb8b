// Stand-in for the Corona (Solar2D) host runtime, over the LuaJ VM; not the real engine.
package com.ansca.corona;

/**
 * Told by the host of each stage of a runtime's life.
 */
public interface CoronaRuntimeListener {
	void onLoaded(CoronaRuntime runtime);

	void onStarted(CoronaRuntime runtime);

	void onSuspended(CoronaRuntime runtime);

	void onResumed(CoronaRuntime runtime);

	void onExiting(CoronaRuntime runtime);
}
