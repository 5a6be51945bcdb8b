// Stand-in for the Corona (Solar2D) host runtime, over the LuaJ VM; not the real engine.
package com.ansca.corona;

import com.naef.jnlua.LuaState;

/**
 * One running Lua app: its Lua state.
 */
public class CoronaRuntime {

	private final LuaState luaState = new LuaState();

	public LuaState getLuaState() {
		return luaState;
	}
}
