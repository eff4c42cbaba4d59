/*
 * Binds the shared TimeConfigurationStep to SystemContext and supplies its destination from the
 * step.system.timeConfig.destination property, with collection behaviour inherited.
 */
package com.seldevel.ecx.log.collect.system.step.system;

import com.seldevel.ecx.log.collect.step.common.system.TimeConfigurationStep;
import com.seldevel.ecx.log.collect.system.SystemContext;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Custom implementation of the {@link TimeConfigurationStep}.
 */
@Component
public class SystemTimeConfigurationStep extends TimeConfigurationStep<SystemContext> {

	protected SystemTimeConfigurationStep(
			@Value("${step.system.timeConfig.destination}") String destination) {
		// The destination string is passed unconverted, so the parent step decides how it is
		// parsed.
		super(destination);
		
	}
}
