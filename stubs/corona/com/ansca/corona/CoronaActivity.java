// Stand-in for the Corona (Solar2D) host runtime, over the LuaJ VM; not the real engine.
package com.ansca.corona;

import android.app.Activity;
import android.os.Bundle;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.OneArgFunction;

/**
 * The activity that runs a Corona app. onCreate makes the runtime, lets Lua's require load a
 * plugin's Java class X.LuaLoader, runs the Lua entry file (the system property corona.main,
 * default main.lua), then runs the queued tasks until none is left, as the engine does between
 * its frames.
 */
public class CoronaActivity extends Activity {

	private CoronaRuntime runtime;
	private CoronaRuntimeTaskDispatcher dispatcher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CoronaEnvironment.setCoronaActivity(this);
		runtime = new CoronaRuntime();
		dispatcher = new CoronaRuntimeTaskDispatcher(runtime);
		final LuaState L = runtime.getLuaState();
		LuaTable searchers = (LuaTable) L.getGlobals().get("package").get("searchers");
		searchers.insert(1, new OneArgFunction() {
			@Override
			public LuaValue call(LuaValue name) {
				try {
					Class<?> loader = Class.forName(name.checkjstring() + ".LuaLoader");
					return L.toLuaFunction((JavaFunction) loader.getDeclaredConstructor().newInstance());
				} catch (ClassNotFoundException e) {
					return LuaValue.valueOf("\n\tno class '" + name + ".LuaLoader'");
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			}
		});
		for (CoronaRuntimeListener listener : CoronaEnvironment.getRuntimeListeners()) {
			listener.onLoaded(runtime);
		}
		L.getGlobals().loadfile(System.getProperty("corona.main", "main.lua")).call();
		for (CoronaRuntimeListener listener : CoronaEnvironment.getRuntimeListeners()) {
			listener.onStarted(runtime);
		}
		dispatcher.runQueuedTasks();
	}

	@Override
	protected void onPause() {
		super.onPause();
		for (CoronaRuntimeListener listener : CoronaEnvironment.getRuntimeListeners()) {
			listener.onSuspended(runtime);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		for (CoronaRuntimeListener listener : CoronaEnvironment.getRuntimeListeners()) {
			listener.onResumed(runtime);
		}
	}

	@Override
	protected void onDestroy() {
		for (CoronaRuntimeListener listener : CoronaEnvironment.getRuntimeListeners()) {
			listener.onExiting(runtime);
		}
		CoronaEnvironment.removeRuntimeListeners();
		CoronaEnvironment.setCoronaActivity(null);
		super.onDestroy();
	}

	public CoronaRuntimeTaskDispatcher getRuntimeTaskDispatcher() {
		return dispatcher;
	}
}
