package com.gp.launch;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * life cycle base, defines life states and dispatches life events to the
 * registered listeners.
 */
public abstract class Lifecycle {

	/**
	 * defined life states, include: unknown, startup, shutdown
	 * 
	 * 
	 */
	public static enum LifeState {
		UNKNOWN, STARTUP, SHUTDOWN
	}

	/**
	 * Reentrant, so a listener action may call registerHooker or unregisterHooker on the firing
	 * thread without deadlock.
	 */
	private ReentrantLock lock = new ReentrantLock();

	private List<LifecycleListener> hookers = new ArrayList<>();

	/**
	 * current life state, set by subclass
	 */
	protected LifeState state;

	public LifeState state() {
		return this.state;
	}

	/**
	 * registered a lifecycle listener, positioned as per its priority, listeners with
	 * a smaller priority value come first in the list.
	 * 
	 * @param hooker
	 */
	public void registerHooker(final LifecycleListener hooker) {
		if (hooker == null) {
			return;
		}
		try {
			lock.lock();

			// Equal priority goes right after the first equal entry, not the last: priorities [1,
			// 1, 3] plus a new 1 give [1, new, 1, 3]. Equal listeners are added again, not
			// replaced.
			int count = hookers.size() - 1;
			if (count >= 0) {

				for (int index = 0; index <= count; index++) {

					if (hookers.get(index).priority() == hooker.priority()) {
						hookers.add(index + 1, hooker);
						return;
					} else if (hookers.get(index).priority() > hooker.priority()) {
						// find first one with greater priority value, insert before it
						hookers.add(index, hooker);
						return;
					}
					if (count == index) {
						hookers.add(hooker);
						return;
					}
					// go on
				}

			} else {
				// empty
				hookers.add(hooker);
			}

		} finally {
			lock.unlock();
		}
	}

	/**
	 * remove listener from the list, based on equals result.
	 * 
	 * @param hooker
	 */
	public void unregisterHooker(final LifecycleListener hooker) {
		try {
			lock.lock();
			// Removes the first entry equal by name and priority, which may be another instance.
			hookers.remove(hooker);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * clear all registered listeners.
	 */
	public void clearHooker() {
		try {
			lock.lock();
			hookers.clear();
		} finally {
			lock.unlock();
		}
	}

	/**
	 * implement the sub-class start up logic, common logic can be implements in the abstract class
	 */
	public abstract void startup();

	/**
	 * implement the sub-class shutdown/destroy logic, common logic can be implements in the abstract
	 * class
	 */
	public abstract void shutdown();

	/**
	 * fire event to all registered listeners
	 * 
	 * @param state
	 *          life state
	 */
	public void fireEvent(LifeState state) {
		try {
			lock.lock();
			// A copy is walked, so an action may register or unregister listeners as it runs.
			List<LifecycleListener> fired = new ArrayList<>(hookers);
			int count = fired.size();
			for (int i = 0; i < count; i++) {
				// Called in list order, smallest priority first; an exception stops the remaining
				// listeners.
				fired.get(i).onEvent(state);
			}
		} finally {
			lock.unlock();
		}
	}
}
