/*
 * Utilization queries: hypervisor figures take no argument, while application figures take a
 * session id that is forwarded to the outbound REST requests.
 */
package com.seldevel.ecx.api.resourceutilization.service;

import com.seldevel.ecx.api.resourceutilization.resource.application.ApplicationsUtilizationResource;
import com.seldevel.ecx.api.resourceutilization.resource.hypervisor.HypervisorsUtilizationResource;

public interface ResourceUtilizationService {

	HypervisorsUtilizationResource getHypervisorsUtilization();

	ApplicationsUtilizationResource getApplicationsUtilization(String sessionId);
}
