/*
 * Builds the collection response for the database groups of one application type, in two forms: a
 * regular listing and a recovery-catalog listing. Each form fetches DatabaseGroupInfo records from
 * ApplicationDataProvider using the query filters and turns each record into a single-group
 * resource through DatabaseGroupResourceAssembler. It then adds a self link under the type's
 * controller endpoint and hands the list, links and query options to ResourceUtility to build the
 * paged collection. Both methods rewrite the sort properties of the passed query options in place
 * before that last step.
 */
package com.seldevel.ecx.api.application.resource.dbgroup;

import com.seldevel.ecx.api.application.controller.AppControllerInfos;
import com.seldevel.ecx.api.application.controller.ApplicationController;
import com.seldevel.ecx.api.application.provider.ApplicationDataProvider;
import com.seldevel.ecx.api.application.util.ApplicationUtil;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseGroupInfo;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.api.commons.base.Sorter;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class DatabaseGroupsResourceAssembler {
    @Autowired
    private ApplicationDataProvider applicationDataProvider;
    
    @Autowired
    private DatabaseGroupResourceAssembler databaseGroupResourceAssembler;
    
    @Autowired
    private AppControllerInfos appControllerInfos;
    
    /**
     * Passes true as the last argument to getDbGroups and hands the catalog request parameters to
     * each element, whereas toCatalogResource passes false and no parameters; the third argument
     * is null in both.
     */
    public DatabaseGroupsResource toResource(BaseQueryOptions queryOptions, String applicationType) {
        List<DatabaseGroupInfo> groups = applicationDataProvider.getDbGroups(applicationType,
                                                                            queryOptions.getFilters(),
                                                                            null,
                                                                            true);
        List<DatabaseGroupResource> resources = new ArrayList<DatabaseGroupResource>();
        // Computed once from the query options and shared by the links of every element.
        String fromParam = ApplicationUtil.getCatalogRelatedRequestParams(queryOptions);
        for (DatabaseGroupInfo group : groups) {
            resources.add(databaseGroupResourceAssembler.toResource(group, applicationType, fromParam));
        }
        
        BaseResourceLinks links = new BaseResourceLinks();
        // The endpoint segment comes from AppControllerInfos for the given type, so the path is
        // ApplicationController's base path, then that segment, then databasegroup.
        Link self = WebMvcLinkBuilder.linkTo(ApplicationController.class).slash(appControllerInfos.getEndpoint(applicationType))
                .slash("databasegroup").withSelfRel();
        links.setSelf(self);
        
        if (queryOptions.getSorters() != null) {
            // change the orderBy url
            for (Sorter sortItem: queryOptions.getSorters().getSorters()) {
                // Prefixes each sort property in place, so name becomes dbGroup.name. This runs
                // after the groups are fetched, so it only affects what buildCollectionResource
                // sees. Passing the same query options to a second call would prefix again, giving
                // dbGroup.dbGroup.name.
                sortItem.setProperty("dbGroup." + sortItem.getProperty());
            }
        }
        
        CollectionResource<DatabaseGroupResource> resource = 
                ResourceUtility.buildCollectionResource(resources, links, queryOptions, ApplicationController.class);
        
        return new DatabaseGroupsResource(resource);
    }
    
    public DatabaseGroupsResource toCatalogResource(BaseQueryOptions queryOptions, String applicationType) {
        List<DatabaseGroupInfo> groups = 
                applicationDataProvider.getDbGroups(applicationType, queryOptions.getFilters(), null, false);

        List<DatabaseGroupResource> resources = new ArrayList<>();
        for (DatabaseGroupInfo group : groups) {
            resources.add(databaseGroupResourceAssembler.toCatalogResource(group, applicationType));
        }
        
        BaseResourceLinks links = new BaseResourceLinks();
        // Same path as the regular listing, with from=recovery appended as a final segment.
        Link self = WebMvcLinkBuilder.linkTo(ApplicationController.class).slash(appControllerInfos.getEndpoint(applicationType))
                .slash("databasegroup").slash("?from=recovery").withSelfRel();
        links.setSelf(self);
        
        if (queryOptions.getSorters() != null) {
            // change the orderBy url
            for (Sorter sortItem: queryOptions.getSorters().getSorters()) {
                sortItem.setProperty("dbGroup." + sortItem.getProperty());
            }
        }
        
        CollectionResource<DatabaseGroupResource> resource = 
                ResourceUtility.buildCollectionResource(resources, links, queryOptions, ApplicationController.class);
        
        return new DatabaseGroupsResource(resource);
    }
}
