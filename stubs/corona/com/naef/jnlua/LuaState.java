// Stand-in for the Corona host's Lua binding (JNLua), over the LuaJ VM; not the real library.
package com.naef.jnlua;

import java.util.ArrayList;
import java.util.List;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaFunction;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

/**
 * A Lua VM with a value stack. Inside a call of a JavaFunction, indexes 1, 2, ... are that call's
 * arguments; negative indexes count from the top of the stack.
 */
public class LuaState {

	private final Globals globals = JsePlatform.standardGlobals();
	private final List<LuaValue> stack = new ArrayList<LuaValue>();
	private int base;

	/** The VM's global table, through which the host loads and runs Lua code. */
	public Globals getGlobals() {
		return globals;
	}

	/** Makes the function callable from Lua: each call gets its own frame on the stack. */
	public LuaFunction toLuaFunction(final JavaFunction function) {
		return new VarArgFunction() {
			@Override
			public Varargs invoke(Varargs args) {
				int savedBase = base;
				base = stack.size();
				try {
					for (int i = 1; i <= args.narg(); i++) {
						stack.add(args.arg(i));
					}
					int n = function.invoke(LuaState.this);
					List<LuaValue> results = stack.subList(stack.size() - n, stack.size());
					return LuaValue.varargsOf(results.toArray(new LuaValue[n]));
				} finally {
					stack.subList(base, stack.size()).clear();
					base = savedBase;
				}
			}
		};
	}

	public LuaValue get(int index) {
		int i = index > 0 ? base + index - 1 : stack.size() + index;
		return i >= base && i < stack.size() ? stack.get(i) : LuaValue.NIL;
	}

	public void push(LuaValue value) {
		stack.add(value);
	}

	public LuaValue pop() {
		return stack.remove(stack.size() - 1);
	}

	/** The string or number at the index as a string, else null. */
	public String toString(int index) {
		LuaValue value = get(index);
		return value.isstring() ? value.tojstring() : null;
	}

	/** The string at the index; a Lua error (bad argument) when it is not a string or number. */
	public String checkString(int index) {
		LuaValue value = get(index);
		if (!value.isstring()) {
			LuaValue.argerror(index, "string expected, got " + value.typename());
		}
		return value.tojstring();
	}

	public void pushString(String s) {
		push(s == null ? LuaValue.NIL : LuaValue.valueOf(s));
	}

	/** Pops the value on top of the stack into the table at the index, under the key. */
	public void setField(int index, String key) {
		LuaValue table = get(index);
		table.set(key, pop());
	}

	/**
	 * Makes a table of the functions, keeps it as the loaded module of that name and pushes it.
	 */
	public void register(String moduleName, NamedJavaFunction[] functions) {
		LuaTable module = new LuaTable();
		for (NamedJavaFunction function : functions) {
			module.set(function.getName(), toLuaFunction(function));
		}
		globals.get("package").get("loaded").set(moduleName, module);
		push(module);
	}
}
