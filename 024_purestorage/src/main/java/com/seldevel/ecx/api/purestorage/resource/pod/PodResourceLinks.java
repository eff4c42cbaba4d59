/*
 * Builds the HATEOAS links for a single pod. These are self, up to the array's pod list, the array
 * itself, the source pod when there is one, the pod's volumes and protection groups, and the
 * owning site. Every link except site extends the controller base path with the array id. The site
 * link replaces the whole path.
 */
package com.seldevel.ecx.api.purestorage.resource.pod;

import static org.springframework.hateoas.server.mvc.ControllerLinkBuilder.linkTo;

import com.seldevel.ecx.api.purestorage.domain.PureStorage;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;
import org.springframework.web.util.UriComponentsBuilder;

public class PodResourceLinks extends BaseResourceLinks {
	
	/**
	 * This and the other link fields stay null until buildLinks runs. sourcePod stays null when
	 * the pod has no source.
	 */
	private Link pure;
	private Link sourcePod;
	private Link volumes;
	private Link protectiongroups;
	private Link site;	
	
	public Link getPure() {
		return pure;
	}

	public Link getSourcePod() {
		return sourcePod;
	}

	public Link getVolumes() {
		return volumes;
	}
	
	public Link getProtectiongroups() {
		return protectiongroups;
	}
	
	public Link getSite() {
		return site;
	}

	public void buildLinks( String siteId, 
	                        String siteName, 
	                        String pureId, 
	                        String podId, 
	                        String sourceId ) {
		// Each link below starts again from clb and the array id. For example, pureId "3" and
		// podId "p1" give self .../3/pod/p1, up .../3/pod, volumes .../3/pod/p1/volume and
		// protection groups .../3/pod/p1/pgroup.
		ControllerLinkBuilder clb = linkTo(PureStorage.class);
		
		// self
		ControllerLinkBuilder selfBuilder = clb.slash(pureId).slash("pod").slash(podId);
		Link self = selfBuilder.withSelfRel();
		
		// up
		Link up = clb.slash(pureId).slash("pod").withRel("up");
		
		// PureStorage system
		pure = clb.slash(pureId).withRel("related");
		
		// source Pod
		if (sourceId != null) {
			// A null sourceId means the pod has no source pod, so this link is left unset and its
			// getter returns null.
			sourcePod = clb.slash(pureId).slash("pod").slash(sourceId).withRel("related");
		}
		
		// volumes
		volumes = clb.slash(pureId).slash("pod").slash(podId).slash("volume").withRel("related");
	
		// protectiongroup
		protectiongroups = clb.slash(pureId).slash("pod").slash(podId).slash("pgroup").withRel("related");
			

		// Now build site link
		
		// Need to get URI Components
		UriComponentsBuilder ucb = clb.toUriComponentsBuilder();
		
		// get template and add site Id
		String siteSuffixTemplate = "/api/site/{siteId}";
		// replace the current path with siteSuffixTemplate
		String hrefTemplate = ucb.replacePath(siteSuffixTemplate).buildAndExpand(siteId).toString();
		// create site link
		site = new Link(hrefTemplate, "related");
		// The site link gets a title only when the client knows the site name. Otherwise it
		// carries just the href.
		if (siteName != null) {
			site = site.withTitle(siteName);
		}

		// self and up are stored through the base class only after all the other links have been
		// built.
		setSelf(self);
		setUp(up);
	}
	

}
