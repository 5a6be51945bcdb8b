/*
 * Registers a one-function Lua module whose record call appends its first three arguments to
 * records, and keeps the loading LuaState in state.
 */
package probe;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A test module for Lua's require "probe": probe.record(...) keeps its string arguments.
 */
public class LuaLoader implements JavaFunction {

	public static final List<List<String>> records = new ArrayList<List<String>>();
	public static LuaState state;

	@Override
	public int invoke(LuaState L) {
		state = L;
		L.register(L.toString(1), new NamedJavaFunction[] { new NamedJavaFunction() {
			@Override
			public String getName() {
				return "record";
			}

			@Override
			public int invoke(LuaState L) {
				// Always three entries; later arguments are dropped.
				records.add(Arrays.asList(L.toString(1), L.toString(2), L.toString(3)));
				return 0;
			}
		} });
		// The one result is the module table that register pushed.
		return 1;
	}
}
