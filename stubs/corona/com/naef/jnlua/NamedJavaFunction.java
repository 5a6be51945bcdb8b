// Stand-in for the Corona host's Lua binding (JNLua), over the LuaJ VM; not the real library.
package com.naef.jnlua;

/**
 * A JavaFunction with the name under which LuaState.register puts it in its module's table.
 */
public interface NamedJavaFunction extends JavaFunction {
	String getName();
}
