package com.gp.launch;

import com.google.common.base.Objects;
import com.google.common.collect.Maps;
import com.gp.launch.Lifecycle.LifeState;

import java.util.Map;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * life cycle listener, which can register to specified lifecycle, and respond accordingly.
 */
public class LifecycleListener {

	static Logger LOGGER = LoggerFactory.getLogger(LifecycleListener.class);

	// hooker name, used to logging purpose
	private String name = "listener";
	// hooker priority, smaller number executes earlier
	private int priority = 0;
	Map<LifeState, Consumer<LifeState>> actionMap;

	/**
	 * Name stays "listener", so such listeners with equal priority are equal and unregisterHooker
	 * can remove any of them.
	 */
	public LifecycleListener(int priority) {
		actionMap = Maps.newHashMap();
		this.priority = priority;
	}

	public LifecycleListener(String name, int priority) {
		actionMap = Maps.newHashMap();
		this.name = name;
		this.priority = priority;
	}

	public int priority() {
		return this.priority;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * called by lifecycle, to send life event to this receipt, which would call consumer to do it's
	 * job
	 * 
	 * @param event
	 *          to trigger consumer
	 */
	public void onEvent(LifeState event) {
		// States without a bound action are only logged.
		Consumer<LifeState> func = actionMap.get(event);
		if (func == null) {
			LOGGER.debug("Not found action for event-[{}] in {} [p={}]", event, name, priority);
			return;
		}
		// run job
		func.accept(event);
		LOGGER.info("Success process life event-[{}] in {} [p={}]", event, name, priority);
	}

	/**
	 * bind invoke to lifecycle events, to invoke consumer when event triggered.
	 * 
	 * @param state
	 * @param func
	 */
	public void bind(LifeState state, Consumer<LifeState> func) {
		// One action per state; binding again replaces the earlier one.
		actionMap.put(state, func);
	}

	/**
	 * listener equals based on name and priority
	 */
	@Override
	public boolean equals(final Object other) {
		if (other == this) {
			return true;
		}
		if (!(other instanceof LifecycleListener)) {
			return false;
		}
		LifecycleListener that = (LifecycleListener) other;
		// Actions play no part in equality; setName changes both equality and hash code.
		return Objects.equal(priority, that.priority) && Objects.equal(this.name, that.name);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(this.priority, this.name);
	}
}
