/*
 * Flattens a ConnectionConfiguration into a map of string parameters with fixed key names for an
 * executor.
 */
package com.seldevel.ecx.vadp.remote.installer.executor;

import com.seldevel.ecx.vadp.remote.installer.ConnectionConfiguration;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExecutorConnectionConfigurationMapper {
	private static final Logger logger = LoggerFactory.getLogger(ExecutorConnectionConfigurationMapper.class);

	public Map<String, String> map(ConnectionConfiguration config) {
		Map<String, String> params = new HashMap<>();
		// A null configuration is logged as a warning and produces an empty HashMap instead of an
		// exception.
		if (config == null) {
			logger.warn("Could not map null connection configuration.");
		} else {
			// Unset configuration fields are stored as null values, which HashMap allows.
			params.put("GUEST_HOST", config.getHostAddress());
			params.put("GUEST_PASSWORD", config.getPassword());
			params.put("GUEST_USER", config.getUsername());
			// Log fetching is requested with the constant "true" whatever the configuration holds.
			params.put("FETCH_LOG_FILE", "true");
			params.put("DEPLOY_DIR", config.getDeployDirectory());
			params.put("GUEST_PUB_KEY_TYPE", config.getKeyType());
			params.put("GUEST_PUB_KEY_FINGERPRINT", config.getKeyFingerprint());
			params.put("GUEST_PUB_KEY", config.getKey());
		}
		return params;
	}
}
