/*
 * Wraps a page of filesystem resources for JSON output by copying an already built collection and
 * exposing its element list under its own key, filesystems.
 */
package com.seldevel.ecx.api.emcvnx.resource.filesystem;

import com.seldevel.ecx.api.emcvnx.resource.DTOProviderBaseIgnoreMixin;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXFileSystem;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

import java.util.List;

@ECDefaultVisibility
@ECMixIn(classes={EMCVNXFileSystem.class,
		DTOProviderBaseIgnoreMixin.class
		})
public class FilesystemsResource extends CollectionResource<FilesystemResource> {

	// Copies the elements, links, page and total from the given collection. The argument itself is
	// not kept.
	public FilesystemsResource(CollectionResource<FilesystemResource> resources) {
		this.setElements(resources.getElements());
		this.setLinks(resources.getLinks());
		this.setPage(resources.getPage());
		this.setTotal(resources.getTotal());
	}

	@Override
	@JsonProperty("filesystems")
	public List<FilesystemResource> getElements() {
		return super.getElements();
	}
	
}
