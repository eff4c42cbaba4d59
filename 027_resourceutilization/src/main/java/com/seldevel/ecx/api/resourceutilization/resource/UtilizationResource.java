/*
 * The response body of the utilization endpoint, holding the hypervisor part and the application
 * part side by side. The controller fills both only for native admins, so a 403 reply carries this
 * object with both still null. The same object is passed whole to metric event creation. No
 * JsonInclude rule is set here, so the mapper's own settings decide how null parts are written.
 */
package com.seldevel.ecx.api.resourceutilization.resource;

import com.seldevel.ecx.api.resourceutilization.resource.application.ApplicationsUtilizationResource;
import com.seldevel.ecx.api.resourceutilization.resource.hypervisor.HypervisorsUtilizationResource;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

public class UtilizationResource extends BaseResourceSupport {
	
	private HypervisorsUtilizationResource hypervisorsUtilizationResource;
	private ApplicationsUtilizationResource applicationsUtilizationResource;
	
	public HypervisorsUtilizationResource getHypervisorsUtilizationResource() {
		return hypervisorsUtilizationResource;
	}
	public void setHypervisorsUtilizationResource(
			HypervisorsUtilizationResource hypervisorsUtilizationResource) {
		this.hypervisorsUtilizationResource = hypervisorsUtilizationResource;
	}
	public ApplicationsUtilizationResource getApplicationsUtilizationResource() {
		return applicationsUtilizationResource;
	}
	public void setApplicationsUtilizationResource(
			ApplicationsUtilizationResource applicationsUtilizationResource) {
		this.applicationsUtilizationResource = applicationsUtilizationResource;
	}
}
