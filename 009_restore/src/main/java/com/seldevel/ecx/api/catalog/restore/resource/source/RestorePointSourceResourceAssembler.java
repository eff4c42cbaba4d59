/*
 * Builds the REST representation of one restore point source. It copies the id, name and type, and
 * only when the source has a site id does it add a nested site object with that id and its
 * looked-up name, plus a site link. Links come from RestorePointSourceResourceLinkFactory, which
 * receives the same request parameters so that the up and restore-points links carry the caller's
 * query along.
 */
package com.seldevel.ecx.api.catalog.restore.resource.source;

import com.seldevel.ecx.api.catalog.restore.resource.RequestParameters;
import com.seldevel.ecx.api.catalog.restore.resource.ResourceLink;
import com.seldevel.ecx.api.catalog.restore.resource.site.SiteService;
import com.seldevel.ecx.catalog.restore.domain.RestorePointSource;
import com.syncsort.dp.xsb.api.commons.util.LinkHash;

import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Converts {@link RestorePointSource} object into {@link RestorePointSourceResource}
 */
@Component
public class RestorePointSourceResourceAssembler {

    private final SiteService siteService;

    private final RestorePointSourceResourceLinkFactory linkFactory;

    @Autowired
    public RestorePointSourceResourceAssembler(SiteService siteService, RestorePointSourceResourceLinkFactory linkFactory) {
        this.siteService = Objects.requireNonNull(siteService);
        this.linkFactory = Objects.requireNonNull(linkFactory);
    }

    public RestorePointSourceResource toResource(RestorePointSource source, RequestParameters params) {
        RestorePointSourceResource resource = new RestorePointSourceResource();
        resource.setId(source.getId());
        resource.setName(source.getName());
        resource.setType(source.getType());
        // A source without a site id leaves the site field unset rather than filling it with a
        // placeholder.
        source.getSiteId().ifPresent(siteId -> resource.setSite(toSiteResource(siteId)));
        resource.setLinks(createLinks(source, params));
        return resource;
    }

    private RestorePointSourceResource.SiteResource toSiteResource(long siteId) {
        RestorePointSourceResource.SiteResource resource = new RestorePointSourceResource.SiteResource();
        resource.setId(siteId);
        // The name comes from SiteService, so a site with no record gets the translated unnamed
        // text. The site link built in createLinks looks the name up again for its title.
        resource.setName(siteService.findName(siteId));
        return resource;
    }

    private LinkHash createLinks(RestorePointSource source, RequestParameters params) {
        LinkHash links = new LinkHash();
        // Self, up and restore-points links are always added; the site link is added only when a
        // site id is present, matching the site field above.
        links.add(ResourceLink.SELF.linkName(), linkFactory.self(source));
        links.add(ResourceLink.UP.linkName(), linkFactory.up(params));
        links.add(ResourceLink.RESTORE_POINTS.linkName(), linkFactory.restorePoints(source, params));

        source.getSiteId().ifPresent(siteId -> links.add(ResourceLink.SITE.linkName(), linkFactory.site(siteId, params)));

        return links;
    }
}
