package com.seldevel.ecx.serviceprovider.common.hypervisor.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Runs a set of tasks at the same time, one thread each, and returns when all have ended.
 */
public class HypervisorAsync {

	private HypervisorAsync() {
	}

	/**
	 * Starts every runnable on its own thread and waits for all of them. An interrupt while
	 * waiting is passed on to the calling thread, which then stops waiting.
	 */
	public static void run(Collection<? extends Runnable> runnables) {
		List<Thread> threads = new ArrayList<>(runnables.size());
		for (Runnable runnable : runnables) {
			Thread thread = new Thread(runnable, "hypervisor-async-" + threads.size());
			thread.start();
			threads.add(thread);
		}
		for (Thread thread : threads) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}
}
