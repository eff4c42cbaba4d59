/*
 * Wraps the cloud-provider collection in a bean whose JSON form is shaped by CollectionResource
 * and the name mix-in listed on it.
 */
package com.seldevel.ecx.api.cloud.resource.cloudproviderinfo;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

/**
* A CloudProviderInfosResource enables API clients to retrieve information about a collection of cloud providers.
*/
@ECDefaultVisibility
@ECMixIn(classes={
    CollectionResource.class,
    CloudProviderInfosResourceNameMixin.class
}) 
public class CloudProviderInfosResource {
	
	// Jackson writes the collection's own properties directly into this object rather than under a
	// cloudProviders key.
	@JsonUnwrapped
    private CollectionResource<CloudProviderInfoResource> cloudProviders;

    public CollectionResource<CloudProviderInfoResource> getCloudProviders() {
		return cloudProviders;
	}

	public void setCloudProviders(CollectionResource<CloudProviderInfoResource> cloudProviders) {
		this.cloudProviders = cloudProviders;
	}

}
