/*
 * Logs an info line each time an ApplicationControllerInfo service is bound or unbound, naming its
 * application type; the properties map is ignored.
 */
package com.seldevel.ecx.api.application.controller;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApplicationControllerInfoListener {

	private static final Logger logger = LoggerFactory.getLogger(ApplicationControllerInfoListener.class);
	private static String BIND_MSG = "ApplicationControllerInfo for type %s Registered.";
	private static String UNBIND_MSG = "ApplicationControllerInfo for type %s Unregistered.";

	public ApplicationControllerInfoListener() {
	}

	@SuppressWarnings("rawtypes")
	public void bind(Object service, Map properties) {
		// A null service writes no log line and never reaches the cast.
		if (service == null) {
			return;
		}
		// A non-null service of any other type throws ClassCastException here.
		ApplicationControllerInfo info = (ApplicationControllerInfo) service;
		logger.info(String.format(BIND_MSG, info.getApplicationType()));
	}

	@SuppressWarnings("rawtypes")
	public void unbind(Object service, Map properties) {
		if (service == null) {
			return;
		}

		ApplicationControllerInfo info = (ApplicationControllerInfo) service;
		logger.info(String.format(UNBIND_MSG, info.getApplicationType()));

	}

}
