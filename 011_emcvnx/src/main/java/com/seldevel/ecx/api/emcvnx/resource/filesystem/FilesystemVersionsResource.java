/*
 * Wraps a collection of filesystem version resources as a response body. The collection is
 * unwrapped so its fields sit at the top level. The name mix-in listed with it maps getElements to
 * the name versions.
 */
package com.seldevel.ecx.api.emcvnx.resource.filesystem;

import com.seldevel.ecx.api.emcvnx.resource.DTOProviderBaseIgnoreMixin;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXFileSystem;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

@ECDefaultVisibility
@ECMixIn(classes = { CollectionResource.class, FilesystemVersionsResourceNameMixin.class,
		EMCVNXFileSystem.class, DTOProviderBaseIgnoreMixin.class })
public class FilesystemVersionsResource {

	@JsonUnwrapped
	private CollectionResource<FilesystemResource> versions;

	public CollectionResource<FilesystemResource> getVersions() {
		return versions;
	}

	public void setVersions(CollectionResource<FilesystemResource> versions) {
		this.versions = versions;
	}
}
