/*
 * Pages resources using ResourceUtility. First it creates page links seeded with the self link
 * from the caller's factory. Then it adds the page links, with the list size as the total, and
 * builds the collection from the same query options, controller and path parameters. Finally it
 * clears the collection's own links and returns the page links and the collection together as a
 * PagedResource.
 */
package com.seldevel.ecx.api.catalog.restore.resource.paging;

import com.seldevel.ecx.api.catalog.restore.resource.RequestParameters;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class ResourceUtilityPaginator implements Paginator {

    @Override
    public <R extends BaseResourceSupport> PagedResource<R> paginate(SelfLinkFactory selfLinkFactory,
                                                                     List<R> resources,
                                                                     Class<?> controller,
                                                                     RequestParameters requestParams,
                                                                     Object... controllerPathParams) {
        // The self link is set before the page links are added, so they are built on links that
        // already hold it.
        PageLinks links = createLinks(selfLinkFactory);
        BaseQueryOptions queryOptions = requestParams.toQueryOptions();
        // The total is resources.size(), the number of items in the whole list passed in.
        ResourceUtility.addPageLinksWithTotal(links, controller, resources.size(), queryOptions, controllerPathParams);
        CollectionResource<R> collection = ResourceUtility.buildCollectionResource(
                resources,
                links,
                queryOptions,
                controller,
                controllerPathParams);
        // The page links are returned separately in the PagedResource
        collection.setLinks(null);

        // The links object returned here is the same one the collection was built with.
        return new PagedResource<>(links, collection);
    }

    private static PageLinks createLinks(Paginator.SelfLinkFactory selfLinkFactory) {
        PageLinks links = new PageLinks();
        links.setSelf(selfLinkFactory.createLink());
        return links;
    }

}
