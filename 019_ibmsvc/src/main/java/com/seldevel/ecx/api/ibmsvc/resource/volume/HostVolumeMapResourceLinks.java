/*
 * Holds the links of host volume mappings, adding a related volume link to the base class's self,
 * up and site links. buildLinks chooses the list or single-mapping form by whether volumeId is
 * null; HostVolumeMapDetailResourceAssembler sets the site link separately after calling it.
 */
package com.seldevel.ecx.api.ibmsvc.resource.volume;

import com.seldevel.ecx.api.ibmsvc.controller.IBMSVCController;
import com.seldevel.ecx.api.ibmsvc.resource.IBMSVCBaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

/**
 * Links of a host's volume mappings: the mapping list is {ibmSvcId}/host/{hostId}/hostvolumemap,
 * one mapping adds ?volume={volume}; up is the host, volume the mapped volume.
 */
public class HostVolumeMapResourceLinks extends IBMSVCBaseResourceLinks {

	private static final String HOST = "host";
	private static final String HOSTVOLUMEMAP = "hostvolumemap";
	private static final String VOLUME = "volume";

	/**
	 * Stays null in the list form, so only single mappings carry it.
	 */
	private Link volume;

	public HostVolumeMapResourceLinks(String ibmSvcId) {
		super(ibmSvcId);
	}

	public Link getVolume() {
		return volume;
	}

	public void setVolume(Link volume) {
		this.volume = volume;
	}

	void buildLinks(String ibmSvcId, String hostId, String volumeId) {
		ControllerLinkBuilder controllerLink = ControllerLinkBuilder.linkTo(IBMSVCController.class);
		ControllerLinkBuilder maps = controllerLink.slash(ibmSvcId).slash(HOST).slash(hostId).slash(HOSTVOLUMEMAP);
		if (volumeId == null) {
			setSelf(maps.withSelfRel());
			setUp(controllerLink.slash(ibmSvcId).slash(HOST).slash(hostId).withRel("up"));
		} else {
			// Built by concatenation because the volume is a query parameter, not a path segment;
			// the value is appended as given, so volumeId vol1 gives
			// .../host/h1/hostvolumemap?volume=vol1.
			setSelf(new Link(maps.toUri().toString() + "?volume=" + volumeId));
			setUp(maps.withRel("up"));
			setVolume(controllerLink.slash(ibmSvcId).slash(VOLUME).slash(volumeId).withRel("related"));
		}
	}
}
