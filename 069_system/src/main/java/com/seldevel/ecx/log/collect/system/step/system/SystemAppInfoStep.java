/*
 * Binds the shared AppInfoStep to SystemContext and supplies its destination from the
 * step.system.appInfo.destination property, with all collection behaviour inherited.
 */
package com.seldevel.ecx.log.collect.system.step.system;

import com.seldevel.ecx.log.collect.step.common.system.AppInfoStep;
import com.seldevel.ecx.log.collect.system.SystemContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Custom implementation of the {@link AppInfoStep}.
 */
@Component
public class SystemAppInfoStep extends AppInfoStep<SystemContext> {

	@Autowired
	public SystemAppInfoStep(
			@Value("${step.system.appInfo.destination}") String destination) {
		// The destination string is passed unconverted, so AppInfoStep decides how it is parsed.
		super(destination);
	}
}
