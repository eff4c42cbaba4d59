/*
 * Binds the shared EnvironmentVariablesStep to SystemContext and supplies its destination from the
 * step.system.envvars.destination property, with collection behaviour inherited.
 */
package com.seldevel.ecx.log.collect.system.step.system;

import com.seldevel.ecx.log.collect.step.common.system.EnvironmentVariablesStep;
import com.seldevel.ecx.log.collect.system.SystemContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class SystemEnvironmentVariablesStep extends EnvironmentVariablesStep<SystemContext> {

	@Autowired
	public SystemEnvironmentVariablesStep(
			@Value("${step.system.envvars.destination}") String destination) {
		// The destination string is passed unconverted, so the parent step decides how it is
		// parsed.
		super(destination);
	}
}
