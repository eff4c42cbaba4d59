/*
 * Result of pagination: page links kept apart from the collection, so callers can merge them into
 * their own outer resource's links.
 */
package com.seldevel.ecx.api.catalog.restore.resource.paging;

import com.syncsort.dp.xsb.api.commons.base.CollectionResource;

public class PagedResource<R> {

    private final PageLinks links;
    private final CollectionResource<R> collectionResource;

    public PagedResource(PageLinks links, CollectionResource<R> collectionResource) {
        this.links = links;
        this.collectionResource = collectionResource;
    }

    public PageLinks getLinks() {
        return links;
    }

    public CollectionResource<R> getCollectionResource() {
        return collectionResource;
    }

}
