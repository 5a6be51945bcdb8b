// Stand-in for the Corona (Solar2D) host runtime, over the LuaJ VM; not the real engine.
package com.ansca.corona;

import com.naef.jnlua.LuaState;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;

/**
 * Corona's Lua helpers: events, listeners and references to Lua values. Called on the Lua thread.
 */
public final class CoronaLua {

	private static final Map<LuaState, Map<Integer, LuaValue>> references = new WeakHashMap<LuaState, Map<Integer, LuaValue>>();
	private static int nextReference = 1;

	private CoronaLua() {
	}

	/** Pushes a new event table whose name is the given one. */
	public static void newEvent(LuaState L, String eventName) {
		LuaTable event = new LuaTable();
		event.set("name", eventName);
		L.push(event);
	}

	/** A function, or a table with a function under the event's name. */
	public static boolean isListener(LuaState L, int index, String eventName) {
		LuaValue value = L.get(index);
		return value.isfunction() || (value.istable() && value.get(eventName).isfunction());
	}

	/** Keeps the value at the index and returns the number that refers to it. */
	public static int newRef(LuaState L, int index) {
		int reference = nextReference++;
		referencesOf(L).put(reference, L.get(index));
		return reference;
	}

	public static void deleteRef(LuaState L, int reference) {
		if (reference != -1) {
			referencesOf(L).remove(reference);
		}
	}

	/**
	 * Pops the event and calls the referenced listener with it, pushing nresults of its results.
	 * A reference that is not held raises an error.
	 */
	public static void dispatchEvent(LuaState L, int listenerReference, int nresults) {
		LuaValue event = L.pop();
		LuaValue listener = referencesOf(L).get(listenerReference);
		if (listener == null) {
			throw new IllegalArgumentException("No listener for reference " + listenerReference);
		}
		Varargs results = listener.isfunction() ? listener.invoke(event)
				: listener.get(event.get("name")).invoke(listener, event);
		for (int i = 1; i <= nresults; i++) {
			L.push(results.arg(i));
		}
	}

	private static Map<Integer, LuaValue> referencesOf(LuaState L) {
		return references.computeIfAbsent(L, state -> new HashMap<Integer, LuaValue>());
	}
}
