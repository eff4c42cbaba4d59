/*
 * Builds the filtered, sorted list of offload targets for one array. It fetches every target
 * through the session client for pureId and keeps those whose primary keys pass the query filters.
 * Each survivor is converted by OffloadTargetResourceAssembler using the client's shared site id
 * and name. It then builds the collection links, prefixes the sort properties and lets
 * ResourceUtility build the collection, which is wrapped in OffloadTargetsResource.
 */
package com.seldevel.ecx.api.purestorage.resource.offload;

import com.seldevel.ecx.api.purestorage.controller.PureStorageController;
import com.seldevel.ecx.api.purestorage.domain.PureStorageSession;
import com.seldevel.ecx.api.purestorage.util.PureStorageProviderHelper;
import com.seldevel.ecx.purestorageprovider.type.PureClient;
import com.seldevel.ecx.purestorageprovider.type.PureOffloadTarget;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.base.Sorter;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class OffloadTargetsResourceAssembler {

    @Autowired private PureStorageSession pureStorageSession;

    @Autowired private OffloadTargetResourceAssembler offloadTargetResourceAssembler;

    public OffloadTargetsResource toResource( final String pureId, BaseQueryOptions queryOptions ) {
        PureClient pureClient = pureStorageSession.getClient( pureId );
        String siteId = pureClient.getSiteId();
        String siteName = pureClient.getSiteName();
        List<PureOffloadTarget> offloads = pureClient.getPureStorageProvider().getOffloadTargets( pureClient );

        Filters filters = queryOptions.getFilters();
        // Filtering runs before conversion, so only targets that pass are assembled and counted.
        List<PureOffloadTarget> filteredOffloadTargets = PureStorageProviderHelper.filterByPkList( offloads,
                filters );

        List<OffloadTargetResource> resources = new ArrayList<OffloadTargetResource>();
        for ( PureOffloadTarget target : filteredOffloadTargets ) {
            resources.add( offloadTargetResourceAssembler.toResource( siteId, siteName, pureId, target ) );
        }

        // The collection links take pureId first, then siteId and siteName.
        OffloadTargetsResourceLinks links = new OffloadTargetsResourceLinks();
        links.buildLinks( pureId, siteId, siteName );

        // Sort elements[]
        if ( queryOptions.getSorters() != null ) {
            for ( Sorter sortItem : queryOptions.getSorters().getSorters() ) {
                // Rewrites the caller's Sorter objects in place to match the offloads JSON key, so
                // a sort on name becomes offloads.name. Reusing the same queryOptions for a second
                // call would prefix again.
                sortItem.setProperty( "offloads." + sortItem.getProperty() );
            }
        }

        // The rewritten sorters and the controller class are passed through queryOptions and the
        // last argument.
        CollectionResource<OffloadTargetResource> resp = ResourceUtility.buildCollectionResource( resources,
                links,
                queryOptions,
                PureStorageController.class );
        return new OffloadTargetsResource( resp );
    }
}
