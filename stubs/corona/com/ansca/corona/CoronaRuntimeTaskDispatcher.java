// Stand-in for the Corona (Solar2D) host runtime, over the LuaJ VM; not the real engine.
package com.ansca.corona;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Queues tasks for the Lua thread, here the main thread; they run on its next frame.
 */
public class CoronaRuntimeTaskDispatcher {

	private final CoronaRuntime runtime;
	private final Queue<CoronaRuntimeTask> tasks = new ArrayDeque<CoronaRuntimeTask>();
	private final Handler luaThread = new Handler(Looper.getMainLooper());

	CoronaRuntimeTaskDispatcher(CoronaRuntime runtime) {
		this.runtime = runtime;
	}

	public synchronized void send(CoronaRuntimeTask task) {
		tasks.add(task);
		luaThread.post(new Runnable() {
			@Override
			public void run() {
				runQueuedTasks();
			}
		});
	}

	/** Runs the queued tasks, and those that they queue, until none is left. */
	void runQueuedTasks() {
		CoronaRuntimeTask task;
		while ((task = next()) != null) {
			task.executeUsing(runtime);
		}
	}

	private synchronized CoronaRuntimeTask next() {
		return tasks.poll();
	}
}
