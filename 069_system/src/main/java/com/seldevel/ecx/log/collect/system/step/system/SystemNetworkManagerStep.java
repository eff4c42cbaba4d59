/*
 * Binds the shared NetworkManagerStep to SystemContext and supplies its destination from the
 * step.system.networkManager.destination property, with all collection behaviour inherited.
 */
package com.seldevel.ecx.log.collect.system.step.system;

import com.seldevel.ecx.log.collect.step.common.system.NetworkManagerStep;
import com.seldevel.ecx.log.collect.system.SystemContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Custom implementation of the {@link NetworkManagerStep}.
 */
@Component
public class SystemNetworkManagerStep extends NetworkManagerStep<SystemContext> {

	@Autowired
	public SystemNetworkManagerStep(
			@Value("${step.system.networkManager.destination}") String destination) {
		// The destination string is passed unconverted, so NetworkManagerStep decides how it is
		// parsed.
		super(destination);
	}
}
