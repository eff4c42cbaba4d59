/*
 * Builds the HATEOAS links for one host on a storage array: self and up links, related links to
 * the array, to the host's volumes and to its host group when it has one, and a link to the owning
 * site. The getters return null until buildLinks has run.
 */
package com.seldevel.ecx.api.purestorage.resource.host;

import com.seldevel.ecx.api.purestorage.domain.PureStorage;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;
import org.springframework.web.util.UriComponentsBuilder;

public class HostResourceLinks extends BaseResourceLinks {

	private Link pure;
	private Link hostgroup;
	private Link volumes;
    private Link site;
	
	public Link getPure() {
        return pure;
    }

    public Link getHostgroup() {
        return hostgroup;
    }

    public Link getVolumes() {
        return volumes;
    }

    public Link getSite() {
        return site;
    }
	
	public void buildLinks(String siteId, String siteName, String pureId,
			String id, String hgId) {
		
		// Self link.
		ControllerLinkBuilder builder = ControllerLinkBuilder.linkTo(PureStorage.class);
		// Every link starts from the PureStorage base path, e.g. pureId "p1" and id "h7" give
		// .../p1/host/h7 as self.
		Link self = builder.slash(pureId).slash("host").slash(id).withSelfRel();
		
		// Up link.
		Link up = builder.slash(pureId).slash("host").withRel("up");
		
		// Related pure link.
		pure = builder.slash(pureId).withRel("related");
		
		// Related hostgroup link.
		if(hgId != null) {
			// When hgId is null no link is built, so getHostgroup keeps returning null.
			hostgroup = builder.slash(pureId).slash("hgroup").slash(hgId)
					.withRel("related");
		}
		
		// Related volume link.
		volumes = builder.slash(pureId).slash("host").slash(id).slash("volume")
				.withRel("related");
		
		UriComponentsBuilder ucb = builder.toUriComponentsBuilder();
        // replacePath swaps the whole path but keeps the scheme, host and port of the base, so
        // siteId "s2" gives .../api/site/s2 on the same server.
        String siteHref = ucb.replacePath("/api/site/{siteId}").buildAndExpand(siteId).toString();
        site = new Link(siteHref, "related");
        if (siteName != null) {
            site = site.withTitle(siteName);
        }
		
		setSelf(self);
	    setUp(up);
	}
}
