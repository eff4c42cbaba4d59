/*
 * Implements ResourceUtilizationService by passing each call unchanged to the matching
 * Spring-injected service, so each interface method returns exactly what that service builds.
 */
package com.seldevel.ecx.api.resourceutilization.service.impl;

import com.seldevel.ecx.api.resourceutilization.resource.application.ApplicationsUtilizationResource;
import com.seldevel.ecx.api.resourceutilization.resource.hypervisor.HypervisorsUtilizationResource;
import com.seldevel.ecx.api.resourceutilization.service.ResourceUtilizationService;

import org.springframework.beans.factory.annotation.Autowired;

public class ResourceUtilizationServiceImpl implements ResourceUtilizationService{
	/**
	 * With field injection, these fields stay null unless the Spring container creates the object.
	 */
	@Autowired
	HypervisorUtilizationService hypervisorUtilizationService;

	@Autowired
	ApplicationUtilizationService applicationUtilizationService;

	@Override
	public HypervisorsUtilizationResource getHypervisorsUtilization() {
		return hypervisorUtilizationService.getUtilization();

	}

	@Override
	public ApplicationsUtilizationResource getApplicationsUtilization(String sessionId) {
		return applicationUtilizationService.getUtilization(sessionId);

	}

}
