// Stand-in for the Corona (Solar2D) host runtime, over the LuaJ VM; not the real engine.
package com.ansca.corona;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Queues tasks for the Lua thread; the host runs them between its frames.
 */
public class CoronaRuntimeTaskDispatcher {

	private final CoronaRuntime runtime;
	private final Queue<CoronaRuntimeTask> tasks = new ArrayDeque<CoronaRuntimeTask>();

	CoronaRuntimeTaskDispatcher(CoronaRuntime runtime) {
		this.runtime = runtime;
	}

	public synchronized void send(CoronaRuntimeTask task) {
		tasks.add(task);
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
