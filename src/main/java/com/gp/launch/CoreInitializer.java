package com.gp.launch;

import java.util.function.Consumer;

/**
 * A lifecycle listener that binds its actions in initial(), to be called before it is registered
 * with a Lifecycle.
 */
public abstract class CoreInitializer extends LifecycleListener {

	public CoreInitializer(String name, int priority) {
		super(name, priority);
	}

	public abstract void initial();

	protected void bindLifeEvent(Lifecycle.LifeState state, Consumer<Lifecycle.LifeState> action) {
		bind(state, action);
	}
}
