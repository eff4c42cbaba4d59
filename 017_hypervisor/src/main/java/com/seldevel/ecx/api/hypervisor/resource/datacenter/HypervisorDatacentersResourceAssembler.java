/*
 * Builds datacenter collection resources along two paths. The live path takes datacenters from a
 * hypervisor client, converts each one to a DTO and keeps only those the caller may read at the
 * DTO's RBAC path. The catalog path takes DTOs, passes the request's from parameter to each
 * element, and filters by storage profile. Both paths then prefix every sort property with
 * "datacenter." so that sorting targets the resource's nested datacenter field. Both then build
 * the collection's self link and hand the list to the shared collection builder.
 */
package com.seldevel.ecx.api.hypervisor.resource.datacenter;

import com.seldevel.ecx.api.hypervisor.controller.HypervisorController;
import com.seldevel.ecx.api.hypervisor.rbac.Authorize;
import com.seldevel.ecx.api.hypervisor.rbac.Permission;
import com.seldevel.ecx.api.hypervisor.util.HypervisorHelper;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualDatacenter;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualDatacenterDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.util.HypervisorPathBuilder;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.api.commons.base.Sorter;
import com.syncsort.dp.xsb.api.commons.base.Sorters;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class HypervisorDatacentersResourceAssembler {
    @Autowired
    private Authorize authorize;
    @Autowired
    private HypervisorDatacenterResourceAssembler hypervisorDatacenterResourceAssembler;
    
    /**
     * Shortcut for a collection that is not nested under a parent, so its self link is the flat
     * datacenter path.
     */
    public HypervisorDatacentersResource toResource(HypervisorClient client, HypervisorPathBuilder builder, String hypervisorId, Collection<HypervisorVirtualDatacenter> datacenters, BaseQueryOptions queryOptions) 
    {
        return toResource(client, builder, hypervisorId, null, null, datacenters, queryOptions);
    }
    
    /**
     * Each element is built with a null fromParam, so every live datacenter gets the plain links.
     */
    public HypervisorDatacentersResource toResource(HypervisorClient client, HypervisorPathBuilder builder, String hypervisorId, String parentType,  String parentId,  Collection<HypervisorVirtualDatacenter> datacenters, BaseQueryOptions queryOptions) 
    {
        List<HypervisorDatacenterResource> resources = new ArrayList<HypervisorDatacenterResource>();
        
        for ( HypervisorVirtualDatacenter datacenter : datacenters ) {
            HypervisorVirtualDatacenterDTO catalogDatacenter = HypervisorVirtualDatacenterDTO.from( datacenter, client.getHypervisor(), client.getServer(), builder );
            HypervisorDatacenterResource resource = hypervisorDatacenterResourceAssembler.toResource(hypervisorId, catalogDatacenter, null);
            
            // The resource is built before the check, and any datacenter without READ permission
            // is simply left out, so the total reflects only the visible items.
            if (authorize.hasPermission(catalogDatacenter.getRbacPath(), Permission.READ)) {                
                resources.add(resource);              
            }
        }

        //Replace sort property name with qualified name in query options
        Sorters sorters = queryOptions.getSorters();
        // Changes the caller's sorters in place, so "name" becomes "datacenter.name"; a second
        // pass over the same options would give "datacenter.datacenter.name".
        if ( sorters != null)
        {
            for ( Sorter sorter : sorters.getSorters()){
                    sorter.setProperty("datacenter."+sorter.getProperty());
            }
        }
        
        HypervisorDatacentersResourceLinks links = new HypervisorDatacentersResourceLinks();
        links.buildLinks( hypervisorId, parentType, parentId );
        
        // The builder receives only the datacenters that passed the permission check.
        CollectionResource<HypervisorDatacenterResource> cRes = ResourceUtility.buildCollectionResource( resources, links, queryOptions, HypervisorController.class );
        return new HypervisorDatacentersResource( cRes );
    }
    
    /**
     * Shortcut for a catalog collection with no parent; noStorageProfile keeps only datacenters
     * that have no storage profiles.
     */
    public HypervisorDatacentersResource toResource( String hypervisorId, Collection<HypervisorVirtualDatacenterDTO> datacenters, BaseQueryOptions queryOptions, boolean noStorageProfile) 
    {
        return toResource(hypervisorId, null, null, datacenters, queryOptions, noStorageProfile);
    }
    
    public HypervisorDatacentersResource toResource( String hypervisorId, String parentType,  String parentId,  Collection<HypervisorVirtualDatacenterDTO> datacenters, BaseQueryOptions queryOptions, boolean noStorageProfile) 
    {
        List<HypervisorDatacenterResource> resources = new ArrayList<HypervisorDatacenterResource>();
        
        // A null result means the request has no storage profile name filter.
        String storageProfileName = HypervisorHelper.getFilterPropertyFromQueryOptions(queryOptions, "storageProfileName");
        
        for ( HypervisorVirtualDatacenterDTO datacenter : datacenters ) 
        {
            // The from parameter comes from the query options, so when the request carries one,
            // every element gets catalog links.
            HypervisorDatacenterResource resource = hypervisorDatacenterResourceAssembler.toResource(hypervisorId, datacenter, HypervisorHelper.getFromParam(queryOptions));
            
            // A datacenter is skipped when noStorageProfile is set and it has profiles (for
            // example ["gold"]). It is also skipped when a name filter such as "gold" is present
            // and its profiles are null or lack that name (for example ["silver"]).
            if ((noStorageProfile && resource.getStorageProfiles().size() > 0) || (storageProfileName != null && (resource.getStorageProfiles() == null || !resource.getStorageProfiles().contains(storageProfileName)))) 
            {
                continue;
            }
            
            resources.add(resource);              
            
        }

        // Same in-place prefixing of sort properties as the live path.
        Sorters sorters = queryOptions.getSorters();
        if ( sorters != null)
        {
            for ( Sorter sorter : sorters.getSorters()){
                    sorter.setProperty("datacenter."+sorter.getProperty());
            }
        }
        
        HypervisorDatacentersResourceLinks links = new HypervisorDatacentersResourceLinks();
        // The non-pagination query parameters become the last segment of the self link, so the
        // link keeps the request's filters but not its paging.
        links.buildCatalogLinks( hypervisorId, parentType, parentId, queryOptions.getNonPaginationParamsStr() );
        
        CollectionResource<HypervisorDatacenterResource> cRes = ResourceUtility.buildCollectionResource( resources, links, queryOptions, HypervisorController.class );
        
        return new HypervisorDatacentersResource( cRes );
    }
}
