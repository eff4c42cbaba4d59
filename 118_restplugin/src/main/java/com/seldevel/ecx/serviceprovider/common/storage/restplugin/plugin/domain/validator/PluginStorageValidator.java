/*
 * Checks a storage response from a plugin and rejects it when it lists no server ids.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.validator;

import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginStorage;
import com.syncsort.dp.xsb.commons.XSBValidationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PluginStorageValidator {

	private static final Logger logger = LoggerFactory.getLogger(PluginStorageValidator.class);

	/**
	 * Returns quietly when the server id list is non-empty. Otherwise it logs the response
	 * together with the caller's method name and throws a validation exception. A null
	 * pluginStorage makes the first call throw NullPointerException.
	 */
	public static void validate(String methodName, PluginStorage pluginStorage) {
		if (null != pluginStorage.getServerIds() && !pluginStorage.getServerIds().isEmpty()) {
			return;
		}
		logger.info("Validating response {} in method - {}", pluginStorage.toString(), methodName);
		logger.error("Server Ids should not be null or empty");
		throw new XSBValidationException("Server Ids should not be null or empty");
	}
}
