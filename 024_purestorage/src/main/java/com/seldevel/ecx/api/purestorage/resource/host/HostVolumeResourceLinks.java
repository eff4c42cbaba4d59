/*
 * Builds links for one volume mapped to a host: a related link to the volume, which is also used
 * as self, and a related host-group link when the mapping has a group.
 */
package com.seldevel.ecx.api.purestorage.resource.host;

import com.seldevel.ecx.api.purestorage.domain.PureStorage;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

public class HostVolumeResourceLinks extends BaseResourceLinks {

	private Link volume;
	private Link hostgroup;
	
	public Link getVolume() {
		return volume;
	}

	public Link getHostgroup() {
		return hostgroup;
	}

	public void buildLinks(String pureId, String volId, String hgId) {
		
		ControllerLinkBuilder builder = ControllerLinkBuilder.linkTo(PureStorage.class);
		// The ids are added as path segments on the base, e.g. pureId "p1" and volId "v3" give
		// .../p1/volume/v3.
		String volumeHref = builder.toUriComponentsBuilder()
				.pathSegment(pureId)
				.pathSegment("volume")
				.pathSegment(volId)
				.build()
				.toString();
		volume = new Link(volumeHref, "related");
		
		// Related hostgroup link.
		if(hgId != null) {
			hostgroup = builder.slash(pureId).slash("hgroup").slash(hgId)
					.withRel("related");
		}
		
		// Self uses the same href as the volume link.
		setSelf(new Link(volumeHref));
	}
}
