/*
 * Logs the calling method's name when a plugin volume response has a null or empty disk id list.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.validator;

import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginVolume;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PluginVolumeValidator {

	private static final Logger logger = LoggerFactory.getLogger(PluginVolumeValidator.class);

	public static void validate(String methodName, PluginVolume pluginVolume) {
		// Unlike the storage validator, nothing is thrown here, so callers carry on with the
		// volume even when it lists no disk ids.
		if (null == pluginVolume.getDiskIds() || pluginVolume.getDiskIds().isEmpty()) {
			logger.info("Validating response {} in method - {}", pluginVolume.toString(), methodName);
			logger.error("Disk Ids should not be null or empty");
		}
	}
}
