/*
 * Base for a launcher that routes command flags through one CoreMonitor. Subclasses call
 * initialize, which maps the start flag to engineOn, and may register more commands. tryDaemonOn
 * must be called before tryPerform or tryDaemonOff, which otherwise fail their null check.
 */
package com.gp.launch;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * core launcher
 */
public abstract class CoreLauncher {

	static Logger LOGGER = LoggerFactory.getLogger(CoreLauncher.class);

	private CoreMonitor coreMonitor;

	private Map<String, CoreMonitor.CoreCommand> commandMap;

	protected void initialize() {
		registerCommand(OptionParser.FLAG_START, (arg) -> {
			engineOn();
			return "core engine start";
		});
	}

	public void registerCommand(final String cmd, CoreMonitor.CoreCommand func) {
		if (null == commandMap) {
			commandMap = Maps.newHashMap();
		}
		commandMap.put(cmd, func);
	}

	public void unregisterCommand(final String cmd) {
		if (null != commandMap) {
			commandMap.remove(cmd);
		}
	}

	public boolean tryDaemonOn() {
		if (null == coreMonitor) {
			// The lambda reads commandMap when each command arrives, so commands registered after
			// this call are still found.
			coreMonitor = new CoreMonitor((cmd) -> commandMap.get(cmd));
		}
		// False means another process holds the lock, and perform then forwards arguments to that
		// daemon.
		return coreMonitor.turnOn();
	}

	public String tryPerform(final OptionParser.CoreArgument arg) {
		Preconditions.checkNotNull(coreMonitor, "core monitor not turn on yet.");
		return coreMonitor.perform(arg);
	}

	public void tryDaemonOff() {
		Preconditions.checkNotNull(coreMonitor, "core monitor not turn on yet.");
		coreMonitor.turnOff();
	}

	public abstract void engineOn();

	public abstract void engineOff();
}
