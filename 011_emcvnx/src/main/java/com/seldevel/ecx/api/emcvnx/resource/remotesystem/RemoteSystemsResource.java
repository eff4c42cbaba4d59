/*
 * Response wrapper holding a paged collection of RemoteSystemResource objects, returned by the
 * catalog path of RemoteSystemsResourceAssembler; its annotation lists the mixins for the
 * collection and remote-system types.
 */
package com.seldevel.ecx.api.emcvnx.resource.remotesystem;

import com.seldevel.ecx.api.emcvnx.resource.DTOProviderBaseIgnoreMixin;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXRemoteSystem;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

@ECDefaultVisibility
@ECMixIn(classes={CollectionResource.class,RemoteSystemsResourceNameMixin.class, EMCVNXRemoteSystem.class, DTOProviderBaseIgnoreMixin.class})
public class RemoteSystemsResource {
	// @JsonUnwrapped places the collection's properties directly in this object's JSON instead of
	// under a remoteSystems key.
	@JsonUnwrapped
	private CollectionResource<RemoteSystemResource> remoteSystems;

	public CollectionResource<RemoteSystemResource> getRemoteSystems() {
		return remoteSystems;
	}

	public void setRemoteSystems(CollectionResource<RemoteSystemResource> remoteSystems) {
		this.remoteSystems = remoteSystems;
	}
}
