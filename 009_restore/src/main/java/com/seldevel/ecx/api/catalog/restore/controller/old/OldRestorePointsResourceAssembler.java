/*
 * Builds the paged JSON resource for the restore points of one source. Each restore point is
 * converted together with its source, and the list is paginated against
 * CatalogRestoreRestorePointController. The collection is then wrapped and given self, source and
 * up links followed by the page links. Every link is derived from the same source and request
 * parameters, and the collaborators are fixed at construction.
 */
package com.seldevel.ecx.api.catalog.restore.controller.old;

import com.seldevel.ecx.api.catalog.restore.controller.CatalogRestoreRestorePointController;
import com.seldevel.ecx.api.catalog.restore.resource.RequestParameters;
import com.seldevel.ecx.api.catalog.restore.resource.ResourceLink;
import com.seldevel.ecx.api.catalog.restore.resource.paging.PageLinks;
import com.seldevel.ecx.api.catalog.restore.resource.paging.PagedResource;
import com.seldevel.ecx.api.catalog.restore.resource.paging.Paginator;
import com.seldevel.ecx.api.catalog.restore.resource.restorepoint.RestorePointsResourceLinkFactory;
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
public class OldRestorePointsResourceAssembler {

    private final RestorePointsResourceLinkFactory linkFactory;
    private final OldRestorePointResourceAssembler assembler;
    private final Paginator paginator;

    @Autowired
    public OldRestorePointsResourceAssembler(RestorePointsResourceLinkFactory linkFactory,
            OldRestorePointResourceAssembler assembler,
            Paginator paginator) {
        this.linkFactory = Objects.requireNonNull(linkFactory);
        this.assembler = Objects.requireNonNull(assembler);
        this.paginator = Objects.requireNonNull(paginator);
    }

    /**
     * The source must be non-null, since its id and links are taken from it; a null restorePoints
     * list only yields an empty page.
     */
    public OldRestorePointsResource toResource(RestorePointSource source, List<RestorePoint> restorePoints, RequestParameters params) {
        List<OldRestorePointResource> resourceList = toResourceList(source, restorePoints, params);
        // The source id is passed as the controller path parameter, so the page links are built
        // for this source's restore point path.
        PagedResource<OldRestorePointResource> pagedResource = paginator.paginate(
                () -> linkFactory.self(source, params),
                resourceList,
                CatalogRestoreRestorePointController.class,
                params,
                source.getId());
        OldRestorePointsResource resource = new OldRestorePointsResource(pagedResource.getCollectionResource());
        resource.setLinks(createLinks(source, pagedResource.getLinks(), params));

        return resource;
    }

    private List<OldRestorePointResource> toResourceList(RestorePointSource source,
                                                         List<RestorePoint> restorePoints,
                                                         RequestParameters params) {
        // A null list becomes empty, so the paginator sees a total of zero rather than failing.
        if (restorePoints == null) {
            return new ArrayList<>();
        }
        return restorePoints.stream()
                .map(restorePoint -> assembler.toResource(source, restorePoint, params))
                .collect(Collectors.toList());
    }

    /**
     * Returns a LinkHash typed as Object. It adds self, source and up in that order and then the
     * first, next, previous and last page links.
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
