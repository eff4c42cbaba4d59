/*
 * Builds the paged JSON resource for a list of restore point sources. Each source goes through the
 * single-source assembler, the paginator turns the list into a collection plus page links, and the
 * collection is wrapped in the outer resource. That resource gets a link hash holding the self
 * link and then the page links. The three collaborators are fixed at construction and shared by
 * all calls.
 */
package com.seldevel.ecx.api.catalog.restore.controller.old;

import com.seldevel.ecx.api.catalog.restore.controller.CatalogRestoreRestorePointSourceController;
import com.seldevel.ecx.api.catalog.restore.resource.RequestParameters;
import com.seldevel.ecx.api.catalog.restore.resource.ResourceLink;
import com.seldevel.ecx.api.catalog.restore.resource.paging.PageLinks;
import com.seldevel.ecx.api.catalog.restore.resource.paging.PagedResource;
import com.seldevel.ecx.api.catalog.restore.resource.paging.Paginator;
import com.seldevel.ecx.api.catalog.restore.resource.source.RestorePointSourcesResourceLinkFactory;
import com.seldevel.ecx.catalog.restore.domain.RestorePointSource;
import com.syncsort.dp.xsb.api.commons.util.LinkHash;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class OldRestorePointSourcesResourceAssembler {

    private final RestorePointSourcesResourceLinkFactory linkFactory;
    private final OldRestorePointSourceResourceAssembler assembler;
    private final Paginator paginator;

    @Autowired
    public OldRestorePointSourcesResourceAssembler(RestorePointSourcesResourceLinkFactory linkFactory,
            OldRestorePointSourceResourceAssembler assembler,
            Paginator paginator) {
        // requireNonNull makes a missing collaborator fail when the bean is built rather than on
        // the first request.
        this.linkFactory = Objects.requireNonNull(linkFactory);
        this.assembler = Objects.requireNonNull(assembler);
        this.paginator = Objects.requireNonNull(paginator);
    }

    /**
     * Paginates against CatalogRestoreRestorePointSourceController with no path parameters. The
     * page links come back beside the collection, so they are merged into the outer resource's
     * links here.
     */
    public OldRestorePointSourcesResource toResource(List<RestorePointSource> sources, RequestParameters params) {
        List<OldRestorePointSourceResource> resourceList = toResourceList(sources, params);
        // The self link is passed as a lambda, so the paginator builds it only when it asks for
        // it.
        PagedResource<OldRestorePointSourceResource> pagedResource = paginator.paginate(
                () -> linkFactory.self(params),
                resourceList,
                CatalogRestoreRestorePointSourceController.class,
                params);
        OldRestorePointSourcesResource resource = new OldRestorePointSourcesResource(pagedResource.getCollectionResource());
        resource.setLinks(createLinks(pagedResource.getLinks(), params));

        return resource;
    }

    private List<OldRestorePointSourceResource> toResourceList(List<RestorePointSource> sources, RequestParameters params) {
        // A null list maps to an empty list, so the paginator still gets a list with size zero
        // instead of null.
        if (sources == null) {
            return new ArrayList<>();
        }
        return sources.stream()
                .map(source -> assembler.toResource(source, params))
                .collect(Collectors.toList());
    }

    private LinkHash createLinks(PageLinks pageLinks, RequestParameters params) {
        LinkHash links = new LinkHash();
        // The self link is added before the page links are applied to the same hash.
        links.add(ResourceLink.SELF.linkName(), linkFactory.self(params));
        pageLinks.applyTo(links);
        return links;
    }

}
