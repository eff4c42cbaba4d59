/*
 * Builds the paged listing of restore points for one source. The domain list is first mapped item
 * by item through RestorePointResourceAssembler. The Paginator then turns the resulting list into
 * a page and its paging links. Finally the page is wrapped in RestorePointsResource with the
 * collection's self, source and up links, plus the paging links.
 */
package com.seldevel.ecx.api.catalog.restore.resource.restorepoint;

import com.seldevel.ecx.api.catalog.restore.controller.CatalogRestoreRestorePointController;
import com.seldevel.ecx.api.catalog.restore.resource.RequestParameters;
import com.seldevel.ecx.api.catalog.restore.resource.ResourceLink;
import com.seldevel.ecx.api.catalog.restore.resource.paging.PageLinks;
import com.seldevel.ecx.api.catalog.restore.resource.paging.PagedResource;
import com.seldevel.ecx.api.catalog.restore.resource.paging.Paginator;
import com.seldevel.ecx.catalog.restore.domain.RestorePoint;
import com.seldevel.ecx.catalog.restore.domain.RestorePointSource;
import com.syncsort.dp.xsb.api.commons.util.LinkHash;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RestorePointsResourceAssembler {

    private final RestorePointsResourceLinkFactory linkFactory;
    private final RestorePointResourceAssembler assembler;
    private final Paginator paginator;

    @Autowired
    public RestorePointsResourceAssembler(RestorePointsResourceLinkFactory linkFactory, RestorePointResourceAssembler assembler, Paginator paginator) {
        this.linkFactory = Objects.requireNonNull(linkFactory);
        this.assembler = Objects.requireNonNull(assembler);
        this.paginator = Objects.requireNonNull(paginator);
    }

    public RestorePointsResource toResource(RestorePointSource source, List<RestorePoint> restorePoints, RequestParameters params) {

        List<RestorePointResource> resourceList = toResourceList(source, restorePoints, params);
        // The self link is passed as a supplier, so the paginator decides whether and when to
        // build it. The controller class, params and source id tell the paginator how to construct
        // page links.
        PagedResource<RestorePointResource> pagedResource = paginator.paginate(() -> linkFactory.self(source, params), resourceList,
                CatalogRestoreRestorePointController.class, params, source.getId());

        RestorePointsResource resource = new RestorePointsResource(pagedResource.getCollectionResource());
        // Collection-level links are combined with the page links the paginator produced for this
        // page.
        resource.setLinks(createLinks(source, pagedResource.getLinks(), params));
        return resource;

    }

    private List<RestorePointResource> toResourceList(RestorePointSource source, List<RestorePoint> restorePoints, RequestParameters params) {
        // A null list is treated as empty, so the paginator always receives a list.
        if (restorePoints == null) {
            return new ArrayList<>();
        }

        return restorePoints.stream().map(restorePoint -> assembler.toResource(source, restorePoint, params)).collect(Collectors.toList());
    }

    /**
     * Base links are added first, then pageLinks writes its own entries into the same LinkHash.
     */
    private Object createLinks(RestorePointSource source, PageLinks pageLinks, RequestParameters params) {

        LinkHash links = new LinkHash();

        links.add(ResourceLink.SELF.linkName(), linkFactory.self(source, params));
        links.add(ResourceLink.SOURCE.linkName(), linkFactory.source(source));
        links.add(ResourceLink.UP.linkName(), linkFactory.up(source));

        pageLinks.applyTo(links);

        return links;

    }

}
