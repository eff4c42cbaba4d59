/*
 * Receives plugin services as they are bound and unbound and writes each plugin's type to the info
 * log.
 */
package com.seldevel.ecx.serviceprovider.recovery.application;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Listener for plugin services. Logs when a plugin is bound or unbound.
 *
 */
public class PluginListener {

	private static final Logger logger = LoggerFactory.getLogger(PluginListener.class);
	/**
	 * Both format strings take the plugin type as their only argument.
	 */
	private static String BIND_MSG = "Plugin for type %s Registered.";
	private static String UNBIND_MSG = "Plugin for type %s Unregistered.";

	@SuppressWarnings("rawtypes")
	public void bind(Object service, Map properties) {

		// A null service is ignored; any other object is cast to Plugin, so a service of another
		// type throws ClassCastException.
		if (service == null) {
			return;
		}
		Plugin info = (Plugin) service;
		logger.info(String.format(BIND_MSG, info.getType()));

	}

	@SuppressWarnings("rawtypes")
	public void unbind(Object service, Map properties) {

		if (service == null) {
			return;
		}

		Plugin info = (Plugin) service;
		logger.info(String.format(UNBIND_MSG, info.getType()));

	}

}
