// Stand-in for the Corona (Solar2D) host runtime, over the LuaJ VM; not the real engine.
package com.ansca.corona;

/**
 * Work that must run on the Lua thread, with the runtime.
 */
public interface CoronaRuntimeTask {
	void executeUsing(CoronaRuntime runtime);
}
