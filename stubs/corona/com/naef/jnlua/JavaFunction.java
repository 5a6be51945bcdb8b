// Stand-in for the Corona host's Lua binding (JNLua), over the LuaJ VM; not the real library.
package com.naef.jnlua;

/**
 * A Java function callable from Lua. It reads its arguments from the LuaState, pushes its results
 * and returns how many it pushed.
 */
public interface JavaFunction {
	int invoke(LuaState L);
}
