/*
 * Keeps one unbounded task queue shared by every WorkerThread, plus a queue of idle workers that
 * is also handed to each worker. The constructor starts one worker and marks it idle. submit takes
 * an idle worker or starts a new one, keeps a weak reference to it keyed by hashCode, and then
 * puts the task on the shared queue rather than on that worker. shutdown sets stopped, so later
 * submit calls throw IllegalStateException. It then quits every idle worker, followed by any
 * referenced worker still reachable.
 */
package com.solravia.app.market.shell;

import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class ThreadPool {
	private LinkedBlockingQueue<ShellExecutor> taskQueue = new LinkedBlockingQueue<>();
	private ConcurrentLinkedQueue<WorkerThread> idleThreads = new ConcurrentLinkedQueue<WorkerThread>();
	private SparseArray<WeakReference<WorkerThread>> threadRefs = new SparseArray<>();
	private volatile boolean stopped = false;

	public ThreadPool() {
		WorkerThread executor = new WorkerThread(taskQueue, idleThreads);
		executor.start();
		idleThreads.offer(executor);
	}

	public synchronized void submit(ShellExecutor runnable) {
		if (stopped) {
			throw new IllegalStateException("ThreadPool is stopped");
		}
		WorkerThread executor = idleThreads.poll();
		if(executor == null) {
			executor = new WorkerThread(taskQueue, idleThreads);
			executor.start();
		}
		threadRefs.put(executor.hashCode(), new WeakReference<>(executor));
		try {
			taskQueue.put(runnable);
		} catch (InterruptedException e) {
			// put gives up on an interrupted caller; the unbounded queue takes the task anyway.
			e.printStackTrace();
			taskQueue.add(runnable);
		}
	}

	public synchronized void shutdown() {
		stopped = true;
		// stop idle threads first
		while (true) {
			WorkerThread executor = idleThreads.poll();
			if (executor == null)
				break;
			executor.quit();
		}

		// then every thread still referenced
		for (int i = 0; i < threadRefs.size(); i++) {
			WorkerThread executor = threadRefs.valueAt(i).get();
			if (executor != null) {
				executor.quit();
			}
		}
	}

}
