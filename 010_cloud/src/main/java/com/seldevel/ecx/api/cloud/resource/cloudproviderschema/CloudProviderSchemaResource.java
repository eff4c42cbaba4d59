package com.seldevel.ecx.api.cloud.resource.cloudproviderschema;

import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.List;

/**
 * The schema of a cloud type (and provider): its parameters, or links to the supported types or providers.
 */
public class CloudProviderSchemaResource extends BaseResourceSupport {
	private String type;
	private String provider;
	private List<CloudProviderParameterResource> parameters;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public List<CloudProviderParameterResource> getParameters() {
		return parameters;
	}

	public void setParameters(List<CloudProviderParameterResource> parameters) {
		this.parameters = parameters;
	}
}
