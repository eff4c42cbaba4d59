/*
 * Turns a list of restore point sources into the paged list response. Each element is converted
 * with RestorePointSourceResourceAssembler, and the Paginator is handed the whole converted list
 * and returns the collection along with the paging links. The final link set is a self link
 * followed by those paging links.
 */
package com.seldevel.ecx.api.catalog.restore.resource.source;

import com.seldevel.ecx.api.catalog.restore.controller.CatalogRestoreRestorePointSourceController;
import com.seldevel.ecx.api.catalog.restore.resource.RequestParameters;
import com.seldevel.ecx.api.catalog.restore.resource.ResourceLink;
import com.seldevel.ecx.api.catalog.restore.resource.paging.PageLinks;
import com.seldevel.ecx.api.catalog.restore.resource.paging.PagedResource;
import com.seldevel.ecx.api.catalog.restore.resource.paging.Paginator;
import com.seldevel.ecx.catalog.restore.domain.RestorePointSource;
import com.syncsort.dp.xsb.api.commons.util.LinkHash;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Converts List of {@link RestorePointSource} objects into {@link RestorePointSourcesResource} resource
 */
@Component
public class RestorePointSourcesResourceAssembler {

    private final RestorePointSourcesResourceLinkFactory linkFactory;
    private final RestorePointSourceResourceAssembler assembler;
    private final Paginator paginator;

    @Autowired
    public RestorePointSourcesResourceAssembler(RestorePointSourcesResourceLinkFactory linkFactory,
                                                RestorePointSourceResourceAssembler assembler, Paginator paginator) {
        this.linkFactory = Objects.requireNonNull(linkFactory);
        this.assembler = Objects.requireNonNull(assembler);
        this.paginator = Objects.requireNonNull(paginator);
    }

    public RestorePointSourcesResource toResource(List<RestorePointSource> sources, RequestParameters params) {

        // Conversion, including site name lookups, runs for every element of the input list before
        // the paginator is called.
        List<RestorePointSourceResource> resourceList = toResourceList(sources, params);

        PagedResource<RestorePointSourceResource> pagedResource =
                paginator.paginate(() -> linkFactory.self(params), resourceList,
                        CatalogRestoreRestorePointSourceController.class, params);

        RestorePointSourcesResource resource = new RestorePointSourcesResource(pagedResource.getCollectionResource());
        resource.setLinks(createLinks(pagedResource.getLinks(), params));
        return resource;
    }

    private List<RestorePointSourceResource> toResourceList(List<RestorePointSource> sources, RequestParameters params) {
        // A null list is treated like an empty one, giving an empty collection rather than an
        // exception.
        if(sources == null) {
            return new ArrayList<>();
        }
        return sources.stream()
                .map(source -> assembler.toResource(source, params))
                .collect(Collectors.toList());
    }

    private LinkHash createLinks(PageLinks pageLinks, RequestParameters params) {
        LinkHash links = new LinkHash();
        // Self is added first, and the page links are then applied to the same hash.
        links.add(ResourceLink.SELF.linkName(), linkFactory.self(params));

        pageLinks.applyTo(links);

        return links;
    }
}
