/*
 * Wraps a list of application instances. ignoreUnknown lets Jackson read input that carries extra
 * fields without failing, keeping only the instances list.
 */
package com.seldevel.ecx.api.resourceutilization.resource;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.syncsort.dp.xsb.api.commons.base.BaseResourcesSupport;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ApplicationInstancesResource extends BaseResourcesSupport {
	List<ApplicationInstanceResource> instances;

	public List<ApplicationInstanceResource> getInstances() {
		return instances;
	}

	public void setInstances(List<ApplicationInstanceResource> instances) {
		this.instances = instances;
	}
}
