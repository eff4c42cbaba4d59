package com.seldevel.ecx.api.purestorage.resource.volume;

import static org.springframework.hateoas.server.mvc.ControllerLinkBuilder.linkTo;

import com.seldevel.ecx.api.purestorage.domain.PureStorage;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Holds the navigation links for one volume resource: the array, the source volume, the volume's
 * hosts and host groups, and the site. buildLinks fills them and also sets self and up.
 */
public class VolumeResourceLinks extends BaseResourceLinks {
	private Link pure;
    private Link sourceVolume;
    private Link hosts;
    private Link hostgroups;
    private Link site;

    public Link getPure() {
        return pure;
    }

    public Link getSourceVolume() {
        return sourceVolume;
    }

    public Link getHosts() {
        return hosts;
    }

    public Link getHostgroups() {
        return hostgroups;
    }
    
    public Link getSite() {
        return site;
    }

    public void buildLinks(String siteId, String siteName, String pureId, String id, String sourceId) {
        ControllerLinkBuilder builder = linkTo(PureStorage.class);
        UriComponentsBuilder ucb = builder.toUriComponentsBuilder();
        
        // ucb is mutable, and this call appends the volume path to it. The hosts link below relies
        // on that path still being in place.
        String selfHref = ucb.path("/{pureId}/volume/{id}").buildAndExpand(pureId, id).toString();
        Link self = new Link(selfHref, "self");
        // Each slash call returns a new builder, so the base builder stays unchanged for the links
        // that follow.
        Link up = builder.slash(pureId).slash("volume").withRel("up");

        pure = builder.slash(pureId).withRel("related");
        
        // pathSegment appends to the same ucb, which already holds the volume path. For pureId
        // "p1" and id "v2", this gives ".../p1/volume/v2/host". Moving this line after replacePath
        // would change the result.
        String hostsHref = ucb.pathSegment("host").buildAndExpand(pureId, id).toString();
        hosts = new Link(hostsHref, "related");
        
        // A fresh UriComponentsBuilder is used here, so this path does not depend on the state of
        // ucb.
        String hostgroupsHref = builder.toUriComponentsBuilder()
                .pathSegment(pureId).pathSegment("volume").pathSegment(id).pathSegment("hgroup").build().toString();
        hostgroups = new Link(hostgroupsHref, "related");
        	
        // sourceVolume stays null for a volume with no source, and getSourceVolume then returns
        // null.
        if (sourceId != null) {
            String srcVolHref = builder.toUriComponentsBuilder().path("/{pureId}/volume/{id}").buildAndExpand(pureId, sourceId)
                    .toString();
            sourceVolume = new Link(srcVolHref, "related");
        }

        // replacePath swaps out the whole path on ucb but keeps the scheme and host. This is why
        // it runs after every link that needs the volume path.
        String siteHref = ucb.replacePath("/api/site/{siteId}").buildAndExpand(siteId).toString();
        site = new Link(siteHref, "related");
        // The site title is added only when a site name is known.
        if (siteName != null) {
            site = site.withTitle(siteName);
        }
        
        setSelf(self);
        setUp(up);

    }
}
